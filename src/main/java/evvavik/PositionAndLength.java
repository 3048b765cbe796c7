package evvavik;

/**
 * A field of a tag's memory: its first byte and its length. destination is the end, exclusive,
 * as copyOfRange takes it.
 */
public class PositionAndLength {
    private final int position;
    private final int size;

    public PositionAndLength(int position, int size) {
        this.position = position;
        this.size = size;
    }

    public int getPosition() {
        return position;
    }

    public int getSize() {
        return size;
    }

    public int getDestination() {
        return position + size;
    }
}

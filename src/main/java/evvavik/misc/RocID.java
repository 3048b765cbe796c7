package evvavik.misc;

/**
 * A national ID number (e.g. "A123456789") for display with the 4th to 7th characters hidden:
 * "A12****789".
 */
public class RocID {
    private final String id;

    public RocID(String id) {
        this.id = id;
    }

    public String MaskString() {
        if (id == null)
            return "";
        StringBuilder sb = new StringBuilder(id);
        for (int i = 3; i < 7 && i < id.length(); i++)
            sb.setCharAt(i, '*');
        return sb.toString();
    }
}

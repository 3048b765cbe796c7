package evvavik.misc;

/**
 * A person's name for display with its middle hidden: "Alice" gives "A***e", a two-letter name
 * keeps its first letter ("Li" gives "L*").
 */
public class NameMask {
    private final String name;

    public NameMask(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        if (name == null || name.length() < 2)
            return name == null ? "" : name;
        StringBuilder sb = new StringBuilder();
        sb.append(name.charAt(0));
        int last = name.length() == 2 ? 2 : name.length() - 1;
        for (int i = 1; i < last; i++)
            sb.append('*');
        if (last < name.length())
            sb.append(name.charAt(last));
        return sb.toString();
    }
}

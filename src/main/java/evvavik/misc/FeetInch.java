package evvavik.misc;

/**
 * A height in feet and whole inches, from centimetres: 170 cm gives 5'7".
 */
public class FeetInch {
    private final int feet;
    private final int inch;

    public FeetInch(float cm) {
        int inches = Math.round(cm / 2.54f);
        feet = inches / 12;
        inch = inches % 12;
    }

    @Override
    public String toString() {
        return feet + "'" + inch + "\"";
    }
}

package evvavik.hospital;

/**
 * The hospital (DCC card) mode: the card's format version, the version of the data shown from
 * history, the card type, and whether the app was started to measure for the DCC system.
 */
public class HospitalRef {
    private static int version = 0;
    private static int dataVersion = 0;
    private static int cardType = 0;
    private static boolean dccMeasureMode = false;

    public static void init() {
        version = 0;
        dataVersion = 0;
        cardType = 0;
    }

    /** Keeps what a card read gives. */
    public static void setCard(int cardVersion, int type) {
        version = cardVersion;
        cardType = type;
    }

    public static void setDataVersion(int v) {
        dataVersion = v;
    }

    public static int getVersion() {
        return version;
    }

    public static int getDataVersion() {
        return dataVersion;
    }

    public static int getCardType() {
        return cardType;
    }

    public static void setDccMeasureMode(boolean on) {
        dccMeasureMode = on;
    }

    public static boolean isDccMeasureMode() {
        return dccMeasureMode;
    }
}

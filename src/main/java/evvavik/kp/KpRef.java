package evvavik.kp;

/**
 * The KP blood pressure monitor's reading state: the selected mode, its users and the memory
 * count that the read-back progress shows.
 */
public class KpRef {
    /** 0 reads the device's memory over NFC; other modes read it through the headset link. */
    public static int SelectMode = 0;
    public static int max_user = 2;
    /** The user id of each user slot of the device. */
    public static int[] beReadID = {1, 2};
    /** Index into beReadID of the user whose memory is read. */
    public static byte be_read_user = 0;
    /** Records a user slot holds. */
    public static int maxDataSize = 60;
    /** Records still to read; counts down from maxDataSize (0xFF: not started). */
    public static int bmpDataTatalData = 0xFF;
}

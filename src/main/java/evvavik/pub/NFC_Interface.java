package evvavik.pub;

/**
 * Constants of the NFC link with the blood pressure monitor. A command buffer holds the command
 * code in byte 0 and its parameter in byte 1 (for SET_USER_ID, the user). NFC_STATUS is the step
 * in progress, kept as an ordinal in ProductRef.nfcCmdStatus (0, IDEL, when nothing is pending).
 */
public interface NFC_Interface {
    byte[] START_NFC_BMP = {0x01, 0x00};
    byte[] STOP_NFC_BMP = {0x02, 0x00};
    byte[] SET_USER_ID = {0x03, 0x00};

    enum NFC_STATUS {
        IDEL,
        SET_UID,
        WRITE_UID_TO_DEVICE
    }
}

package evvavik.com.nfc;

import evvavik.ou21010518.DataDevice;

/**
 * The answer to the ISO 15693 Get System Info command and its decoding.
 */
public class ST {
    public static byte[] GetSystemInfoAnswer;

    /**
     * Decodes GetSystemInfoAnswer: response flags, info flags, the 8-byte UID, then the fields
     * that the info flags announce (0x01 DSFID, 0x02 AFI, 0x04 memory size: number of blocks - 1
     * and block size - 1, 0x08 IC reference). Puts the memory size into the DataDevice; false when
     * the answer is an error or has no memory size.
     */
    public static boolean DecodeGetSystemInfoResponse(DataDevice dataDevice) {
        byte[] answer = GetSystemInfoAnswer;
        if (answer == null || answer.length < 10 || answer[0] != 0x00 || (answer[1] & 0x04) == 0) {
            return false;
        }
        int i = 10;
        if ((answer[1] & 0x01) != 0) i++;
        if ((answer[1] & 0x02) != 0) i++;
        if (answer.length < i + 2) {
            return false;
        }
        dataDevice.setMemorySize((answer[i] & 0xFF) + 1);
        dataDevice.setBlockSize((answer[i + 1] & 0x1F) + 1);
        return true;
    }
}

package evvavik.com.nfc;

/**
 * Byte helpers for tag and device data.
 */
public class Helper {
    /** Upper-case hex, two digits a byte, e.g. {0x0A, (byte) 0xFF} gives "0AFF"; "" for null. */
    public static String getHexStr(byte[] data) {
        if (data == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : data)
            sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }
}

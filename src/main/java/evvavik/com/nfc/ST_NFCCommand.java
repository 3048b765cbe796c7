package evvavik.com.nfc;

import android.nfc.Tag;
import android.nfc.tech.NfcV;

import evvavik.com.mainpage.ProductRef;
import evvavik.com.usb.UsbReader;
import evvavik.ou21010518.DataDevice;

/**
 * ISO 15693 commands (high data rate flag 0x02) sent to an NfcV tag, or through the USB reader
 * while ProductRef.isUsbReadMode is set. A command that fails answers {0x01}, an error flag.
 */
public class ST_NFCCommand {
    public static byte[] SendGetSystemInfoCommandCustom(Tag tag, DataDevice dataDevice) {
        return transceive(tag, new byte[]{0x02, 0x2B});
    }

    /** Reads count blocks from firstBlock: the flags byte, then the blocks. */
    public static byte[] SendReadMultipleBlockCommandCustom(Tag tag, int firstBlock, int count) {
        return transceive(tag, new byte[]{0x02, 0x23, (byte) firstBlock, (byte) (count - 1)});
    }

    private static byte[] transceive(Tag tag, byte[] command) {
        try {
            if (ProductRef.isUsbReadMode) {
                return UsbReader.getInstance().transceive(command);
            }
            NfcV nfcV = NfcV.get(tag);
            nfcV.connect();
            try {
                return nfcV.transceive(command);
            } finally {
                nfcV.close();
            }
        } catch (Exception e) {
            return new byte[]{0x01};
        }
    }
}

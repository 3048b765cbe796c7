package evvavik.com.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Arrays;

/**
 * A USB NFC reader that passes ISO 15693 commands to the tag in front of it: a command goes out
 * on the bulk OUT endpoint and the tag's answer (flags byte first) comes back on the bulk IN
 * endpoint. A reader that is not open, or a command that fails, answers {0x01}, an error flag.
 */
public class UsbReader {
    private static final UsbReader instance = new UsbReader();
    private static final int TIMEOUT = 1000;

    private UsbDeviceConnection connection;
    private UsbEndpoint in;
    private UsbEndpoint out;

    public static UsbReader getInstance() {
        return instance;
    }

    public boolean open(UsbManager usbManager, UsbDevice device) {
        UsbInterface usbInterface = device.getInterface(0);
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else {
                    out = endpoint;
                }
            }
        }
        connection = usbManager.openDevice(device);
        return connection != null && in != null && out != null && connection.claimInterface(usbInterface, true);
    }

    public byte[] transceive(byte[] command) {
        if (connection == null || connection.bulkTransfer(out, command, command.length, TIMEOUT) < 0) {
            return new byte[]{0x01};
        }
        byte[] buffer = new byte[1024];
        int length = connection.bulkTransfer(in, buffer, buffer.length, TIMEOUT);
        return length > 0 ? Arrays.copyOf(buffer, length) : new byte[]{0x01};
    }
}

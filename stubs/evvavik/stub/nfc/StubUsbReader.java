package evvavik.stub.nfc;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a USB NFC reader, for runs under Robolectric where none can be had: a USB device
 * with one interface that has a bulk OUT and a bulk IN endpoint. Each bulk OUT transfer is an ISO
 * 15693 command for the tag lying on the reader (a StubTag, which answers it from its memory), and
 * the next bulk IN transfer takes the answer, flags byte first; with no tag on the reader, or no
 * answer from the tag, the answer is the error flag 0x01. Under Robolectric the app's bulk
 * transfers reach it through the test shadow of UsbDeviceConnection, as Robolectric's own shadow
 * answers no bulk IN transfer by itself.
 */
public class StubUsbReader {
    private static final Map<String, StubUsbReader> readers = new HashMap<>();

    private final UsbDevice device;
    private StubTag tag;
    private byte[] answer = {0x01};

    public StubUsbReader(String deviceName) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "NFC reader", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(UsbConstants.USB_DIR_OUT | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(UsbConstants.USB_DIR_IN | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "NFC reader", 0x80, 50);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        device = new UsbDevice.Builder(deviceName, 0x1234, 0x5678, UsbConstants.USB_CLASS_PER_INTERFACE, 0, 0,
                null, "NFC reader", "1.0", new UsbConfiguration[]{configuration}, null,
                false, false, false, false, false).build(new IUsbSerialReader.Default());
        readers.put(deviceName, this);
    }

    /** The stand-in that is the given device. */
    public static StubUsbReader of(UsbDevice device) {
        return readers.get(device.getDeviceName());
    }

    public UsbDevice getDevice() {
        return device;
    }

    /** Lays the tag on the reader (null takes it off). */
    public void lay(StubTag tag) {
        this.tag = tag;
    }

    /** The host's bulk transfer: a command on OUT, the answer to the last command on IN. */
    public int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            byte[] tagAnswer = tag == null ? null : tag.nfcV(Arrays.copyOf(buffer, length));
            answer = tagAnswer == null ? new byte[]{0x01} : tagAnswer;
            return length;
        }
        int count = Math.min(length, answer.length);
        System.arraycopy(answer, 0, buffer, 0, count);
        return count;
    }
}

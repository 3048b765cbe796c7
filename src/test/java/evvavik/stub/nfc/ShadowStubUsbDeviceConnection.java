package evvavik.stub.nfc;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's UsbDeviceConnection shadow writes every bulk transfer, IN ones too, into one pipe
 * and answers nothing; this one hands the app's bulk transfers to the device that the connection
 * was opened on (StubUsbReader), as the real connection does.
 * Tests of the USB reader run with @Config(shadows = ShadowStubUsbDeviceConnection.class).
 */
@Implements(UsbDeviceConnection.class)
public class ShadowStubUsbDeviceConnection extends ShadowUsbDeviceConnection {
    @RealObject
    private UsbDeviceConnection connection;

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        UsbDevice device = ReflectionHelpers.getField(connection, "mDevice");
        return StubUsbReader.of(device).bulkTransfer(endpoint, buffer, length);
    }
}

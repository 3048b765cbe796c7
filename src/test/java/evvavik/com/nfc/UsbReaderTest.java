/*
 * Reads a tag through a USB reader instead of the phone's own NFC. The stub reader is registered
 * with the UsbManager before the app starts, so the app's first pass finds it and asks for
 * permission. Each later frame() starts another pass, and the permission reply broadcast after it
 * decides whether that pass reads the tag. A denied reply saves nothing, so the tag is read only
 * on the next granted one.
 */
package evvavik.com.nfc;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.evvavik.dev.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.stub.nfc.ShadowStubUsbDeviceConnection;
import evvavik.stub.nfc.StubTag;
import evvavik.stub.nfc.StubUsbReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * USB device connections opened during the test are handled by ShadowStubUsbDeviceConnection.
 */
@Config(shadows = ShadowStubUsbDeviceConnection.class)
public class UsbReaderTest extends NfcTestBase {

    @Test
    public void aTagLaidOnTheUsbReaderIsReadOnTheNextTry() {
        StubUsbReader reader = new StubUsbReader("/dev/bus/usb/001/002");
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(reader.getDevice(), false);
        startWithNfc();
        // the first pass asked for leave to use the reader: given, with no tag on it
        answer(true);
        assertEquals(Collections.emptyList(), rows("result_data_db_"));
        // A granted reply with no tag on the reader leaves no dialog open.
        assertTrue(MyDialog.dialog == null || !MyDialog.dialog.isShowing());

        reader.lay(StubTag.m24lr04(StubTag.image(3, "KP-6525", 30, new int[]{2024, 6, 4, 7, 50, 125, 82, 66})));
        frame();
        answer(false);
        assertEquals(Collections.emptyList(), rows("result_data_db_"));

        frame();
        answer(true);
        assertEquals(Collections.singletonList("125/82/66"), rows("result_data_db_"));
        assertEquals(PID.KP.ordinal(), ProductRef.select_type);
        assertEquals(SCREEN_TYPE.RESULT.ordinal(), ProductRef.screen_type);
        assertEquals("2024-06-04 07:50", ProductRef.resultDate + " " + ProductRef.resultTime);
        assertEquals(activity.getString(R.string.SUCCESS), ShadowToast.getTextOfLatestToast());
    }

    /** The user's answer to the system's question for leave to use the reader. */
    private void answer(boolean granted) {
        // The broadcast carries the app's package and the granted flag under
        // UsbManager.EXTRA_PERMISSION_GRANTED, in the form of the system's permission reply;
        // idle() then runs whatever the receiver started.
        activity.sendBroadcast(new Intent("evvavik.com.usb.USB_PERMISSION").setPackage(activity.getPackageName())
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        idle();
    }
}

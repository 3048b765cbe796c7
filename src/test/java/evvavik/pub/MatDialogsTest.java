package evvavik.pub;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.View;

import org.junit.Test;

import java.time.Duration;

import evvavik.PID;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.ou21010518.SharedPrefsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mat's alarm (MAT_ERR), by the flags its readings set, and a lost device (UNPLUG). */
public class MatDialogsTest extends DialogTestBase {

    /** Raises the alarm as the activity does for a mat reading, closes it, and gives its text. */
    private String alarm(boolean scan, boolean temperature, boolean movement, boolean high, boolean low, boolean wet) {
        ProductRef.isBleScan = scan;
        SharedPrefsUtil.AFT_ON = temperature;
        SharedPrefsUtil.AFM_ON = movement;
        SharedPrefsUtil.AFT_H_ON = high;
        SharedPrefsUtil.AFT_L_ON = low;
        SharedPrefsUtil.AFH_ON = wet;
        activity.notifyDialog();
        idle();
        assertTrue(EvvaVikActivity.isDpAlarm);
        String shown = message();
        MyDialog.btnCancel.performClick();
        assertFalse(EvvaVikActivity.isDpAlarm);
        return shown;
    }

    private void thirtySeconds() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    @Test
    public void matAlarmsAndALostDevice() {
        startApp();
        assertEquals("Temperature is too high\nMovement is too small.", alarm(false, true, true, true, false, false));
        assertEquals("Temperature is too low\nMovement is too small.", alarm(false, true, true, false, true, false));
        assertEquals("Temperature is too low", alarm(false, true, false, false, true, false));
        assertEquals("Movement is too small.", alarm(false, false, true, false, false, false));
        assertEquals("You should renew the diaper.", alarm(false, true, true, true, false, true));
        assertEquals("You should renew the diaper.", SharedPrefsUtil.MATPreviousMsg[0]);
        assertEquals("Temperature is too high", alarm(true, false, false, true, false, false));

        // only a scanned device is reported lost
        ProductRef.isBleScan = false;
        activity.errDialog(POP.UNPLUG.ordinal());
        assertNull(MyDialog.dialog);
        ProductRef.isBleScan = true;
        BluetoothDevice beacon = MyServiceWithBle.mBluetoothAdapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(beacon).setName("KD-3160");
        ProductRef.bleDevice = beacon;
        shadowOf(MyServiceWithBle.mBluetoothAdapter).setEnabled(true);
        activity.errDialog(POP.UNPLUG.ordinal());
        assertEquals(PID.NULL, ProductRef.curPID);
        assertEquals(View.GONE, MyDialog.btnCancel.getVisibility());
        assertFalse(shadowOf(MyDialog.dialog).isCancelable());
        thirtySeconds();
        assertTrue(SharedPrefsUtil.BLE_RECONNECTING_FAILED);
        assertTrue(MyDialog.dialog.isShowing());
        // with Bluetooth turned off meanwhile, it only closes
        shadowOf(MyServiceWithBle.mBluetoothAdapter).setEnabled(false);
        activity.errDialog(POP.UNPLUG.ordinal());
        thirtySeconds();
        assertNull(MyDialog.dialog);
    }
}

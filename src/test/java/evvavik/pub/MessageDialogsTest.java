/*
 * Checks the dialogs raised through errDialog and notifyDialog: their texts, where their close
 * button sends the screen, the mat alarm's text for each set of flags, and the lost-device dialog.
 * Their state lives in statics on ProductRef, SharedPrefsUtil, MyDialog and EvvaVikActivity. So
 * each step sets the fields it needs before raising a dialog, and the single test's steps depend
 * on their order.
 */
package evvavik.pub;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.evvavik.dev.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.ou21010518.SharedPrefsUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The messages that the other jobs raise: their texts and where their close button leads; the
 * mat's alarm; a lost device.
 */
public class MessageDialogsTest extends DialogTestBase {

    /**
     * Raises the alarm as the activity does for a mat reading whose flags are set (s: scanning,
     * T: temperature, M: movement, H: high, L: low, W: wet), closes it, and gives its text.
     */
    private String alarm(String flags) {
        ProductRef.isBleScan = flags.contains("s");
        SharedPrefsUtil.AFT_ON = flags.contains("T");
        SharedPrefsUtil.AFM_ON = flags.contains("M");
        SharedPrefsUtil.AFT_H_ON = flags.contains("H");
        SharedPrefsUtil.AFT_L_ON = flags.contains("L");
        SharedPrefsUtil.AFH_ON = flags.contains("W");
        activity.notifyDialog();
        idle();
        // isDpAlarm is true while the alarm shows and false once its cancel button is pressed; the
        // text is read in between.
        assertTrue(EvvaVikActivity.isDpAlarm);
        String shown = message();
        MyDialog.btnCancel.performClick();
        assertFalse(EvvaVikActivity.isDpAlarm);
        return shown;
    }

    private void thirtySeconds() {
        // Moves the main looper's clock on 30 seconds, running every task due by then, such as the
        // reconnect timeout below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    @Test
    public void messagesShowTheirTextsAndCloseWhereTheySay() throws Exception {
        // a phone with NFC turned off: the app asks to turn it on
        Application app = RuntimeEnvironment.getApplication();
        // Both are set before startApp, so the launch finds NFC present but off and shows its
        // message.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
        startApp();
        assertEquals(activity.getString(R.string.TURN_ON_NFC), message());
        MyDialog.btnOK.performClick();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // With isLiteVersion false, the same message carries the English text asserted next.
        ProductRef.isLiteVersion = false;
        activity.errDialog(POP.TURN_ON_NFC.ordinal());
        assertEquals("NFC is off.\nPlease turn on NFC in the settings to read the device.", message());

        // a language chosen with no network
        show(SCREEN_TYPE.PRODUCT);
        settingsOf(0);
        tap("Language");
        // The network is removed after the list opens and before the language is chosen, so only
        // the choice meets it.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap("Deutsch");
        assertEquals(activity.getString(R.string.CHECK_NET), message());

        // as the server's answer and the monitor's low battery leave them
        ProductRef.modelName_str = "KD-2070";
        ProductRef.lowBettary = true;
        // Each row holds the message, its expected text (a string resource id or a literal, "" for
        // LOW_BETTERY) and the screen its cancel button leaves.
        Object[][] messages = {
                {POP.CHECK_EMAIL, R.string.EMAIL_COMFIRM, SCREEN_TYPE.LANGUAGE},
                {POP.CHECK_EVVAVIK, R.string.CHECK_EVVAVIK, SCREEN_TYPE.LANGUAGE},
                {POP.UPDATA_OK, R.string.UPDATA_OK, SCREEN_TYPE.RESULT},
                {POP.DEVICE_MODEL, "KD-2070", SCREEN_TYPE.RESULT},
                {POP.NFC_PROGRESS_BAR, R.string.NEAR_PHONE, SCREEN_TYPE.RESULT},
                {POP.BAT_ERR, "Low Battery", SCREEN_TYPE.RESULT},
                {POP.LOW_BETTERY, "", SCREEN_TYPE.MAIN},
                {POP.LL_ERR, R.string.LL_ERR, SCREEN_TYPE.MAIN},
                {POP.UU_ERR, R.string.UU_ERR, SCREEN_TYPE.MAIN},
                {POP.P_ERR, R.string.P_ERR, SCREEN_TYPE.MAIN},
                {POP.RR_ERR, R.string.RR_ERR, SCREEN_TYPE.MAIN},
                {POP.HI_ERR, R.string.HI_ERR, SCREEN_TYPE.MAIN},
        };
        for (Object[] m : messages) {
            // Every message starts from RESULT, so RESULT in the table means the close leaves the
            // screen where it was.
            ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
            activity.errDialog(((POP) m[0]).ordinal());
            // The message's name is the assertion label, so a failure names its row.
            assertEquals(m[0].toString(), m[1] instanceof Integer ? activity.getString((Integer) m[1]) : m[1], message());
            MyDialog.btnCancel.performClick();
            assertEquals(m[0].toString(), ((SCREEN_TYPE) m[2]).ordinal(), ProductRef.screen_type);
        }
        // closing the recording-denied message asks for the microphone again
        activity.errDialog(POP.RECORD_AUDIO_DENIED.ordinal());
        MyDialog.btnCancel.performClick();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // By now lowBettary, set true above, reads false; LL_ERR's type line shows the ERROR_LL
        // text.
        activity.errDialog(POP.LL_ERR.ordinal());
        assertEquals(activity.getString(R.string.ERROR_LL), MyDialog.typeTxt.getText().toString());
        assertFalse(ProductRef.lowBettary);

        // the mat's alarm, by the flags its readings set
        assertEquals("Temperature is too high\nMovement is too small.", alarm("TMH"));
        assertEquals("Temperature is too low\nMovement is too small.", alarm("TML"));
        assertEquals("Temperature is too low", alarm("TL"));
        assertEquals("Movement is too small.", alarm("M"));
        assertEquals("You should renew the diaper.", alarm("TMHW"));
        assertEquals("You should renew the diaper.", SharedPrefsUtil.MATPreviousMsg[0]);
        // Scanning with H alone, and T off, still gives the high-temperature line.
        assertEquals("Temperature is too high", alarm("sH"));

        // only a scanned device is reported lost
        ProductRef.isBleScan = false;
        // Not scanning: no dialog is made, so the static stays null.
        activity.errDialog(POP.UNPLUG.ordinal());
        assertNull(MyDialog.dialog);
        ProductRef.isBleScan = true;
        BluetoothDevice beacon = MyServiceWithBle.mBluetoothAdapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(beacon).setName("KD-3160");
        ProductRef.bleDevice = beacon;
        // Adapter on: the dialog has no cancel button and can't be cancelled. After 30 seconds the
        // reconnect is marked failed while the dialog stays open.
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

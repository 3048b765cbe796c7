/*
 * Walks the activity through resume, pause and destroy with NFC present. With NFC off, start-up
 * asks once to turn it on. With NFC on, each resume enables foreground dispatch for the activity
 * and each pause disables it. A resume with the DCC measure intent opens the hospital result, and
 * destroy must cancel every timer and unregister the activity's receivers.
 */
package evvavik.com.mainpage;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import com.evvavik.dev.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.Timer;
import java.util.TimerTask;

import evvavik.AppTestBase;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.ou21010518.SharedPrefsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class LifecycleTest extends AppTestBase {

    /** Resume asks to turn NFC on, or takes the tags; pause lets them go; a DCC call opens the hospital result; destroy stops it all. */
    @Test
    public void resumePauseAndDestroy() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app));
        nfc.setEnabled(false);
        startApp();
        assertTrue(MyDialog.dialog.isShowing());
        assertEquals(activity.getString(R.string.TURN_ON_NFC), MyDialog.msgTxt.getText().toString());
        MyDialog.cancel();
        controller.pause();
        assertTrue(SharedPrefsUtil.isBackground);
        controller.resume();
        assertEquals(null, MyDialog.dialog);   // asked once

        nfc.setEnabled(true);
        controller.pause().resume();
        assertEquals(activity, nfc.getEnabledActivity());
        controller.pause();
        assertEquals(activity, nfc.getDisabledActivity());

        // The intent is set before the resume so that the resume reads it.
        activity.setIntent(new Intent("com.evvavik.dcc.MEASURE"));
        controller.resume();
        assertEquals(PID.HOSPITAL.ordinal(), ProductRef.select_type);
        assertEquals(SCREEN_TYPE.RESULT.ordinal(), ProductRef.screen_type);

        controller.pause().stop().destroy();
        controller = null;
        // java.util.Timer.schedule throws IllegalStateException once a timer is cancelled, so a
        // schedule that succeeds means that timer was left running.
        for (Timer timer : new Timer[]{EvvaVikActivity.BLETimer, EvvaVikActivity.DeviceListenerTimer, EvvaVikActivity.connectTimer,
                EvvaVikActivity.DiaperTimer, EvvaVikActivity.DebugTimer, EvvaVikActivity.activityTimer,
                EvvaVikActivity.showTextTimer, EvvaVikActivity.DeviceNameChecker}) {
            try {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                    }
                }, 60000);
                fail("a timer still runs");
            } catch (IllegalStateException cancelled) {
            }
        }
        // The same actions that ActivityStartTest finds registered must no longer reach any
        // receiver of the activity.
        for (String action : ActivityStartTest.RECEIVED) {
            assertFalse(action, ActivityStartTest.activityReceives(action));
        }
    }
}

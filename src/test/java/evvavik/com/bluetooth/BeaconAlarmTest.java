package evvavik.com.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import evvavik.AppTestBase;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.stub.ble.BeaconStandIn;

import static evvavik.com.bluetooth.BleScanListTest.box;
import static evvavik.com.bluetooth.BleScanListTest.device;
import static evvavik.com.bluetooth.BleScanListTest.scan;
import static evvavik.com.bluetooth.BleScanListTest.second;
import static evvavik.com.bluetooth.MatAlarmTest.drawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BeaconAlarmTest extends AppTestBase {

    @Test
    public void beaconTemperatureReachesMeasureScreenAndRaisesAlarm() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice beacon = device("KD-3160", "00:11:22:33:31:60");
        BeaconStandIn stand = new BeaconStandIn(beacon, "KD-3160");
        startApp();
        BleScanListTest.stopTimers();
        BleScanListTest.Ticks everySecond = new BleScanListTest.Ticks();
        BleScanListTest.Ticks everyFiveSeconds = new BleScanListTest.Ticks();
        EvvaVikActivity.BLETimer = everySecond;
        EvvaVikActivity.setDrawLineTask();
        EvvaVikActivity.showTextTimer = everyFiveSeconds;
        EvvaVikActivity.setshowTextTimer();
        // the phone is offline: the alarm's push message is kept for later
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);

        second();
        scan(stand.temperature(365, 80));
        show(SCREEN_TYPE.BLE_SCAN_LIST);
        box(activity, 0).performClick();
        idle();
        frame();
        frame();
        assertEquals(SCREEN_TYPE.MEASURE.ordinal(), ProductRef.screen_type);

        // under the alarm threshold (37.0 °C): shown, no alarm
        scan(stand.temperature(365, 80));
        everySecond.tick();
        everyFiveSeconds.tick();
        assertTrue(drawn(activity, surface).contains("36.5"));
        assertFalse(SharedPrefsUtil.AFT_ON);

        scan(stand.temperature(385, 80));
        everySecond.tick();
        everyFiveSeconds.tick();
        EvvaVikActivity.fcmTimer.cancel();
        idle();
        assertTrue(drawn(activity, surface).contains("38.5"));
        assertTrue(MyDialog.dialog.isShowing());
        assertEquals("Temperature is too high", MyDialog.msgTxt.getText().toString());
        assertTrue(activity.mediaPlayer.isPlaying());
        // 15 s later the alarm goes out as a push message
        BleScanListTest.Ticks fcm = new BleScanListTest.Ticks();
        EvvaVikActivity.fcmTimer = fcm;
        EvvaVikActivity.setPillFCMTimer();
        fcm.tick();
        assertEquals("Temperature is too high", SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET - 1]);
    }
}

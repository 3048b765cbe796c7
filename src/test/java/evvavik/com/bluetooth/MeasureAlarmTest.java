/*
 * Runs a diaper mat and a temperature beacon through the app from the product page to their
 * alarms. The app's periodic timers are swapped for Ticks, so the test runs each periodic task by
 * hand in a fixed order. The mat is linked over a shadowed GATT connection and fed readings from
 * MatStandIn, and the beacon's readings come through the scanner. The texts that a frame draws,
 * the dialog, the media player and the stored push message are then checked after each step.
 */
package evvavik.com.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evvavik.dev.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowMediaPlayer;

import evvavik.AppTestBase;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.stub.ble.BeaconStandIn;
import evvavik.stub.ble.MatStandIn;

import static evvavik.com.bluetooth.BleScanListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MeasureAlarmTest extends AppTestBase {

    /** The texts that one frame draws. */
    private String screen() {
        // Only this drawText overload is captured. Each text is followed by '|', so an assertion
        // can match neighbouring texts such as "20.0|%|".
        StringBuilder texts = new StringBuilder();
        activity.doDraw(new Canvas(surface) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.append(text).append('|');
            }
        });
        return texts.toString();
    }

    private String dialog() {
        // Runs the posted UI messages first, so a dialog raised by a tick is shown before it is
        // checked. When no dialog is showing, the result is "".
        idle();
        return MyDialog.dialog.isShowing() ? MyDialog.msgTxt.getText().toString() : "";
    }

    @Test
    public void matAndBeaconReadingsReachMeasureScreenAndRaiseAlarms() {
        // Every media source reports a duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice mat = device("KS-4310", "00:11:22:33:43:10");
        BeaconStandIn thermometer = new BeaconStandIn(device("KD-3160", "00:11:22:33:31:60"), "KD-3160");
        // Because the mat's address is saved, it is connected on an idle second without a tap.
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "save_address", mat.getAddress());
        startApp();
        stopTimers();
        // Each field is set before its scheduling call, so the task is captured in a Ticks and
        // runs only when the test calls task.run().
        Ticks diaper = new Ticks(), line = new Ticks(), text = new Ticks(), push = new Ticks();
        EvvaVikActivity.DiaperTimer = diaper;
        EvvaVikActivity.DiaperListener();
        EvvaVikActivity.BLETimer = line;
        EvvaVikActivity.setDrawLineTask();
        EvvaVikActivity.showTextTimer = text;
        EvvaVikActivity.setshowTextTimer();
        // offline, the push messages are kept for later
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // the mats belong to the first product of the product page
        long now = SystemClock.uptimeMillis();
        // Design coordinates are scaled to the screen: (270, 400) falls on the first product's
        // icon.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 270 * activity.scaleX, 400 * activity.scaleY, 0));
        second();
        scan(new ScanResult(mat, null, -60, 0));
        second();
        // This is the link that the saved-address connect opened on the last idle second.
        BluetoothGatt gatt = shadowOf(mat).getBluetoothGatts().get(0);
        ShadowBluetoothGatt link = shadowOf(gatt);
        MatStandIn stand = new MatStandIn();
        link.addDiscoverableService(stand.service());
        link.notifyConnection(mat.getAddress());
        // The values are 2000 hundredths (20.0 %), 340 tenths (34.0 °C) and battery 26, drawn as
        // "20.0", "%", "KS-4310  Dry  34.0°C  Battery 26%".
        assertTrue(stand.send(gatt, link.getGattCallback(), 2000, 340, 26));
        frame();
        frame();
        assertTrue(screen().contains("20.0|%|KS-4310  Dry  34.0°C  Battery 26%"));

        // dry, then wet: the diaper check raises the alarm
        diaper.task.run();
        diaper.task.run();
        stand.send(gatt, link.getGattCallback(), 3000, 340, 26);
        diaper.task.run();
        // Stops the push timer that the alarm started; otherwise its task would run on a thread of
        // its own.
        EvvaVikActivity.fcmTimer.cancel();
        assertEquals("You should renew the diaper.", dialog());
        assertTrue(activity.mediaPlayer.isPlaying());
        MediaPlayer diaperAlarm = activity.mediaPlayer;
        assertTrue(screen().contains("KS-4310  Wet"));
        // the battery at its limit: its dialog, and its push message
        stand.send(gatt, link.getGattCallback(), 3000, 340, 25);
        frame();
        assertEquals("Low Battery", dialog());
        // With no active network, the message is kept in MAT_MSG at index UNNET - 1.
        assertEquals("Low Battery", SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET - 1]);
        // the main screen stops the alarm
        show(SCREEN_TYPE.MAIN);
        assertFalse(activity.mediaPlayer.isPlaying());

        // the beacon, linked from the scan list: under the threshold (37.0 °C) no alarm
        scan(thermometer.temperature(365, 80));
        show(SCREEN_TYPE.BLE_SCAN_LIST);
        assertEquals(2, BluetoothScan.bluetoothScan.getItemCount());
        row(activity, 1).findViewById(R.id.isCheck).performClick();
        frame();
        frame();
        // After linking, a new reading is needed, and the line and text ticks carry it to the
        // screen: 365 is drawn as 36.5.
        scan(thermometer.temperature(365, 80));
        line.task.run();
        text.task.run();
        assertTrue(screen().contains("36.5|"));
        assertFalse(SharedPrefsUtil.AFT_ON);
        // 385 (38.5 °C) is over the 37.0 threshold.
        scan(thermometer.temperature(385, 80));
        line.task.run();
        text.task.run();
        EvvaVikActivity.fcmTimer.cancel();
        assertTrue(screen().contains("38.5|"));
        assertEquals("Temperature is too high", dialog());
        assertTrue(activity.mediaPlayer.isPlaying());
        // the diaper alarm's player is let go for the new one
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(diaperAlarm).getState());
        // 15 s later its push message
        EvvaVikActivity.fcmTimer = push;
        EvvaVikActivity.setPillFCMTimer();
        push.task.run();
        assertEquals("Temperature is too high", SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET - 1]);
    }
}

package evvavik.com.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanResult;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import evvavik.AppTestBase;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.stub.ble.MatStandIn;

import static evvavik.com.bluetooth.BleScanListTest.device;
import static evvavik.com.bluetooth.BleScanListTest.scan;
import static evvavik.com.bluetooth.BleScanListTest.second;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MatAlarmTest extends AppTestBase {

    /** The texts that one frame draws. */
    static List<String> drawn(EvvaVikActivity activity, Bitmap surface) {
        List<String> texts = new ArrayList<>();
        activity.doDraw(new Canvas(surface) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void matReadingsReachMeasureScreenAndRaiseAlarms() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice mat = device("KS-4310", "00:11:22:33:43:10");
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "save_address", mat.getAddress());
        startApp();
        BleScanListTest.stopTimers();
        BleScanListTest.Ticks diaperTimer = new BleScanListTest.Ticks();
        EvvaVikActivity.DiaperTimer = diaperTimer;
        EvvaVikActivity.DiaperListener();

        // the mats belong to the first product of the product page
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                270 * activity.scaleX, 400 * activity.scaleY, 0));
        assertEquals(PID.KP.ordinal(), ProductRef.select_type);
        second();
        scan(new ScanResult(mat, null, -60, 0));
        second();
        BluetoothGatt gatt = shadowOf(mat).getBluetoothGatts().get(0);
        ShadowBluetoothGatt link = shadowOf(gatt);
        MatStandIn stand = new MatStandIn();
        link.addDiscoverableService(stand.service());
        link.notifyConnection(mat.getAddress());
        assertTrue(stand.send(gatt, link.getGattCallback(), 2000, 340, 80));
        frame();
        frame();
        List<String> texts = drawn(activity, surface);
        assertEquals(SCREEN_TYPE.MEASURE.ordinal(), ProductRef.screen_type);
        assertTrue(texts.toString(), texts.contains("20.0"));
        assertTrue(texts.toString(), String.join("|", texts).contains("KS-4310  Dry  34.0"));

        // a second dry reading, then a wet one: the diaper check raises the alarm
        diaperTimer.tick();
        diaperTimer.tick();
        stand.send(gatt, link.getGattCallback(), 3000, 340, 80);
        diaperTimer.tick();
        EvvaVikActivity.fcmTimer.cancel();
        idle();
        assertTrue(MyDialog.dialog.isShowing());
        assertEquals("You should renew the diaper.", MyDialog.msgTxt.getText().toString());
        assertTrue(activity.mediaPlayer.isPlaying());
        assertTrue(String.join("|", drawn(activity, surface)).contains("KS-4310  Wet"));

        // the battery runs low: the measure screen shows its dialog
        MyDialog.cancel();
        stand.send(gatt, link.getGattCallback(), 3000, 340, 20);
        frame();
        assertEquals("Low Battery", MyDialog.msgTxt.getText().toString());
        assertTrue(MyDialog.dialog.isShowing());
    }
}

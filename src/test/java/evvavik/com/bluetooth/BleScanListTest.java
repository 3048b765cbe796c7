package evvavik.com.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvavik.dev.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import evvavik.AppTestBase;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.stub.ble.BeaconStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BleScanListTest extends AppTestBase {

    /** A Timer whose tasks the test runs itself, one tick per run(). */
    static class Ticks extends Timer {
        final List<TimerTask> tasks = new ArrayList<>();

        Ticks() {
            super(true);
        }

        @Override
        public void schedule(TimerTask task, long delay, long period) {
            tasks.add(task);
        }

        void tick() {
            for (TimerTask task : tasks) task.run();
        }
    }

    /**
     * The activity's device timers and the scan list's ageing task are real threads: stopped, so
     * that only the test ticks them.
     */
    static void stopTimers() {
        for (Timer timer : new Timer[]{EvvaVikActivity.DeviceListenerTimer, EvvaVikActivity.DiaperTimer,
                EvvaVikActivity.showTextTimer, EvvaVikActivity.BLETimer}) {
            timer.cancel();
        }
        BluetoothScan.bluetoothScan.stopChecking();
    }

    static BluetoothDevice device(String name, String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** The service's idle second: the activity asks it to scan and connects what is due. */
    static void second() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void scan(ScanResult result) {
        for (ScanCallback cb : shadowOf(MyServiceWithBle.mBluetoothLeScanner).getScanCallbacks()) {
            cb.onScanResult(1, result);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView list(EvvaVikActivity activity) {
        for (int i = 0; i < activity.layoutFrame.getChildCount(); i++) {
            View view = activity.layoutFrame.getChildAt(i);
            if (view instanceof RecyclerView) {
                view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, 720, 1000);
                return (RecyclerView) view;
            }
        }
        throw new AssertionError("no scan list");
    }

    /** The tick box of a row of the scan list. */
    static View box(EvvaVikActivity activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.isCheck);
    }

    private String name(int position) {
        View row = list(activity).findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void scanListConnectsTappedAndSavedDevices() {
        BluetoothDevice mat = device("KS-4310", "00:11:22:33:43:10");
        BluetoothDevice beacon = device("KD-3160", "00:11:22:33:31:60");
        // Bluetooth is on; the mat was chosen in an earlier session
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "save_address", mat.getAddress());
        startApp();
        stopTimers();
        second();

        scan(new BeaconStandIn(beacon, "KD-3160").temperature(365, 80));
        scan(new ScanResult(mat, null, -60, 0));
        // a device found opens the scan list (DeviceListenerTimer)
        assertTrue(EvvaVikActivity.isFindDevice);
        // the saved mat is connected on the next idle second, without a tap
        second();
        assertEquals(1, shadowOf(mat).getBluetoothGatts().size());
        assertSame(mat, ProductRef.bleDevice);

        show(SCREEN_TYPE.BLE_SCAN_LIST);
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals("KD-3160", name(0));
        assertEquals("KS-4310", name(1));

        // the mat's box, ticked, is tapped: the service drops its link and it is no longer saved
        box(activity, 1).performClick();
        idle();
        assertEquals("", SharedPrefsUtil.getValue(activity, "save_address", "x"));
        assertTrue(shadowOf(shadowOf(mat).getBluetoothGatts().get(0)).isClosed());
        assertFalse(BluetoothScan.isAutoConnect);
        assertEquals(SCREEN_TYPE.BLE_SCAN_LIST.ordinal(), ProductRef.screen_type);

        // a tap on the beacon's box links it: it moves to the top and the measure screen opens
        box(activity, 0).performClick();
        idle();
        assertSame(beacon, BluetoothScan.beaconDevice);
        assertTrue(ProductRef.isBleScan);
        assertEquals(SCREEN_TYPE.MEASURE.ordinal(), ProductRef.screen_type);
    }
}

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
import java.util.Timer;
import java.util.TimerTask;

import evvavik.AppTestBase;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.stub.ble.BeaconStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BleScanListTest extends AppTestBase {

    /** A Timer whose task the test runs itself, a tick at a time. */
    static class Ticks extends Timer {
        TimerTask task;

        @Override
        public void schedule(TimerTask task, long delay, long period) {
            this.task = task;
        }
    }

    /** The activity's device timers and the scan list's ageing are real threads: only the test ticks them. */
    public static void stopTimers() {
        EvvaVikActivity.DeviceListenerTimer.cancel();
        EvvaVikActivity.DiaperTimer.cancel();
        EvvaVikActivity.showTextTimer.cancel();
        EvvaVikActivity.BLETimer.cancel();
        BluetoothScan.bluetoothScan.stopChecking();
    }

    public static BluetoothDevice device(String name, String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** The service's idle second: the activity has it scan, and connects what is due. */
    public static void second() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static void scan(ScanResult result) {
        for (ScanCallback cb : shadowOf(MyServiceWithBle.mBluetoothLeScanner).getScanCallbacks()) {
            cb.onScanResult(1, result);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A row of the scan list, laid out. */
    static View row(EvvaVikActivity activity, int position) {
        for (int i = 0; i < activity.layoutFrame.getChildCount(); i++) {
            if (activity.layoutFrame.getChildAt(i) instanceof RecyclerView) {
                RecyclerView list = (RecyclerView) activity.layoutFrame.getChildAt(i);
                list.forceLayout();
                list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 720, 1000);
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
                return holder == null ? null : holder.itemView;
            }
        }
        return null;
    }

    private String name(int position) {
        return ((TextView) row(activity, position).findViewById(R.id.name)).getText().toString();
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
        assertTrue(EvvaVikActivity.isFindDevice);
        // the saved mat is connected on the next idle second, without a tap
        second();
        assertEquals(1, shadowOf(mat).getBluetoothGatts().size());
        assertSame(mat, ProductRef.bleDevice);

        show(SCREEN_TYPE.BLE_SCAN_LIST);
        assertEquals("KD-3160", name(0));
        assertEquals("KS-4310", name(1));
        assertNull(row(activity, 2));

        // the mat's box, ticked, is tapped: the service drops its link and it is no longer saved
        row(activity, 1).findViewById(R.id.isCheck).performClick();
        idle();
        assertEquals("", SharedPrefsUtil.getValue(activity, "save_address", "x"));
        assertTrue(shadowOf(shadowOf(mat).getBluetoothGatts().get(0)).isClosed());
        assertEquals(SCREEN_TYPE.BLE_SCAN_LIST.ordinal(), ProductRef.screen_type);

        // a tap on the beacon's box links it, and the measure screen opens
        row(activity, 0).findViewById(R.id.isCheck).performClick();
        idle();
        assertSame(beacon, BluetoothScan.beaconDevice);
        assertEquals(SCREEN_TYPE.MEASURE.ordinal(), ProductRef.screen_type);
    }
}

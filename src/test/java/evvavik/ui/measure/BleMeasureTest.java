/*
 * Drives the measure screens of a Bluetooth beacon and of a mat through Robolectric's Bluetooth
 * shadows, then reads what one drawn frame shows. The app starts with the adapter enabled, and the
 * activity's timers and the scan-list checks are stopped. The test then makes by hand the calls
 * those timers make, so each frame depends only on the data the test feeds in. The beacon sends
 * its data through the scan callbacks that the service registered on its scanner. The mat sends
 * its data through the GATT link that the service opens on a connect message. Devices, units and
 * the selected screen are passed through static fields of ProductRef and BluetoothScan, so those
 * fields are set before each screen is opened.
 */
package evvavik.ui.measure;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanCallback;
import android.os.Looper;
import android.os.Message;

import com.evvavik.dev.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;

import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.bluetooth.BluetoothScan;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.stub.ble.BeaconStandIn;
import evvavik.stub.ble.MatStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BleMeasureTest extends ScreenTestBase {

    /**
     * Gets the device for the address from the default adapter and sets its name on the shadow,
     * because the screens print that name after the reading, as the asserted texts show.
     */
    private static BluetoothDevice device(String name, String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** The beacon's and the mat's measure screens show what the devices last sent; a tap on the pill marks it taken. */
    @Test
    public void beaconAndMatMeasureScreens() throws Exception {
        // Enabled before startApp, so the app starts with Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        startApp();
        // the timers that feed the pages and age the scan list are real threads: the test calls what they call
        EvvaVikActivity.BLETimer.cancel();
        EvvaVikActivity.DiaperTimer.cancel();
        EvvaVikActivity.DeviceListenerTimer.cancel();
        EvvaVikActivity.showTextTimer.cancel();
        // Stops the scan list's aging as well, so the test's device is not dropped between steps.
        BluetoothScan.bluetoothScan.stopChecking();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the service starts scanning

        // the KD-3160, linked from the scan list
        BluetoothDevice beacon = device("KD-3160", "00:11:22:33:31:60");
        // The beacon is set as the linked device, and isBleScan true selects the scan-fed path
        // rather than GATT.
        BluetoothScan.beaconDevice = beacon;
        ProductRef.isBleScan = true;
        selectProduct(R.string.kp);
        press(R.drawable.view_measure);
        assertEquals(SCREEN_TYPE.MEASURE.ordinal(), ProductRef.screen_type);
        // Every callback the scanner holds gets the result: 365 tenths shows as 36.5 and 80 as
        // "Battery 80%".
        for (ScanCallback callback : shadowOf(MyServiceWithBle.mBluetoothLeScanner).getScanCallbacks()) {
            callback.onScanResult(1, new BeaconStandIn(beacon, "KD-3160").temperature(365, 80));
        }
        // These take the stored reading into the page, as the cancelled timer would, before the
        // frame is drawn.
        BeaconMeasure.setiTemp(ProductRef.Systolic);
        BeaconMeasure.drawTempLine(ProductRef.Systolic);
        assertEquals("[36.5, °C, KD-3160  Battery 80%]", texts());
        ProductRef.Scale = false;
        // With Scale false the same reading is drawn in °F: 36.5 × 9/5 + 32 = 97.7.
        assertEquals("[97.7, °F, KD-3160  Battery 80%]", texts());
        ProductRef.Scale = true;
        // Taps the middle of the pill's rectangle, which Pill_XY holds as left, top, right,
        // bottom.
        tap((BeaconMeasure.Pill_XY[0] + BeaconMeasure.Pill_XY[2]) / 2f, (BeaconMeasure.Pill_XY[1] + BeaconMeasure.Pill_XY[3]) / 2f);
        assertEquals(255, BeaconMeasure.PillAlpha);
        assertTrue(BeaconMeasure.isPillTouch);

        // the KS-4310 mat, linked over GATT
        BluetoothDevice mat = device("KS-4310", "00:11:22:33:43:10");
        ProductRef.bleDevice = mat;
        // isBleScan false turns the screens to the GATT-linked device.
        ProductRef.isBleScan = false;
        EvvaVikActivity.mServiceMessenger.send(Message.obtain(null, STATUS.BLE_CONNECT.ordinal(), mat));
        idle();
        // Takes the first GATT opened for the mat, so this fails if the connect message opened
        // none.
        BluetoothGatt gatt = shadowOf(mat).getBluetoothGatts().get(0);
        ShadowBluetoothGatt link = shadowOf(gatt);
        MatStandIn stand = new MatStandIn();
        // The service is added before the connection is announced, so discovery can find it.
        link.addDiscoverableService(stand.service());
        link.notifyConnection(mat.getAddress());
        show(SCREEN_TYPE.MAIN);
        press(R.drawable.view_measure);
        assertTrue(stand.send(gatt, link.getGattCallback(), 2000, 340, 26));
        // Only the start is compared, because a use time follows.
        assertTrue(texts(), texts().startsWith("[20.0, %, KS-4310  Dry  34.0°C  Battery 26%, Use time "));
    }
}

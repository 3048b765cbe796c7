package evvavik.com.bluetooth;

import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.stub.ble.BeaconStandIn;

import static evvavik.com.bluetooth.BleScanListTest.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BluetoothListTest {
    private final BluetoothList list = new BluetoothList(null);

    @Test
    public void beaconsReadingsBatteryLimitAndOtherDevices() {
        BluetoothDevice kd = device("KD-3160", "00:11:22:33:31:60");
        BeaconStandIn thermometer = new BeaconStandIn(kd, "KD-3160");
        list.readAdvertisement(kd, thermometer.temperature(365, 26).getScanRecord());
        assertEquals(3650, ProductRef.Systolic);
        assertEquals(9770, ProductRef.Diastolic);
        assertFalse(SharedPrefsUtil.LOWBAT);
        list.readAdvertisement(kd, thermometer.temperature(372, 25).getScanRecord());
        assertEquals(3720, ProductRef.Systolic);
        assertTrue(SharedPrefsUtil.LOWBAT);

        BluetoothDevice mat = device("KS-4390", "00:11:22:33:43:90");
        list.readAdvertisement(mat, new BeaconStandIn(mat, "KS-4390").mat(4500, 341, 90).getScanRecord());
        assertEquals(4500, ProductRef.Humidity);
        assertEquals(3410, ProductRef.temperature);
        assertEquals(341, BluetoothList.ks4390Format.getTemperature());
        assertFalse(SharedPrefsUtil.LOWBAT);

        // a device that is no beacon, and a mat reading cut short, change nothing
        BluetoothDevice other = device("KS-4310", "00:11:22:33:43:10");
        list.readAdvertisement(other, new BeaconStandIn(other, "KS-4310").temperature(400, 10).getScanRecord());
        list.readMat(mat, new byte[8]);
        assertEquals(3720, ProductRef.Systolic);
        assertEquals(4500, ProductRef.Humidity);
        assertFalse(SharedPrefsUtil.LOWBAT);
    }
}

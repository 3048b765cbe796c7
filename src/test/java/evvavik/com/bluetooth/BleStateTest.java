package evvavik.com.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ImageView;

import com.evvavik.dev.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import evvavik.AppTestBase;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.MyServiceWithBle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BleStateTest extends AppTestBase {
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /** The adapter goes on or off, and the system says so. */
    private void bluetooth(boolean on) {
        shadowOf(adapter).setEnabled(on);
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        idle();
    }

    /** The shadow broadcasts PROVIDERS_CHANGED as the system does. */
    private void location(boolean on) {
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        idle();
    }

    /** The BLE switch's picture, and whether the service scans. */
    private String state() {
        ImageView box = activity.findViewById(R.id.checkBoxAC);
        boolean scanning = MyServiceWithBle.mBluetoothLeScanner != null
                && !shadowOf(MyServiceWithBle.mBluetoothLeScanner).getScanCallbacks().isEmpty();
        return (shadowOf(box.getDrawable()).getCreatedFromResId() == R.drawable.slide_on ? "on" : "off")
                + (scanning ? " scanning" : "") + (ProductRef.bleStatus ? " ble" : "");
    }

    @Test
    public void bluetoothAndLocationSwitchesReachStateAndScreen() {
        startApp();
        BleScanListTest.stopTimers();
        show(SCREEN_TYPE.BLE_SETTING);
        assertEquals("off", state());

        // switched on in the app without the scan permissions: the app's settings page opens first
        activity.findViewById(R.id.checkBoxAC).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertFalse(adapter.isEnabled());
        // back with the permissions granted: Bluetooth is turned on
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(adapter.isEnabled());
        bluetooth(true);
        assertEquals("on scanning ble", state());

        bluetooth(false);
        assertEquals("off", state());
        // with Bluetooth off, location coming and going leaves the switch off
        location(false);
        location(true);
        assertEquals("off", state());
        // from Android 12 on a BLE scan needs no location
        bluetooth(true);
        location(false);
        assertEquals("on scanning ble", state());
        assertTrue(ProductRef.refashScreen);
    }
}

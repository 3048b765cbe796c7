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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BleStateTest extends AppTestBase {
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /** What the system broadcasts when the adapter goes on or off. */
    private void bluetooth(boolean on) {
        shadowOf(adapter).setEnabled(on);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        idle();
    }

    private void location(boolean on) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // the shadow broadcasts PROVIDERS_CHANGED as the system does
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        idle();
    }

    private int bleSwitch() {
        ImageView box = activity.findViewById(R.id.checkBoxAC);
        return shadowOf(box.getDrawable()).getCreatedFromResId();
    }

    private boolean scanning() {
        return MyServiceWithBle.mBluetoothLeScanner != null
                && !shadowOf(MyServiceWithBle.mBluetoothLeScanner).getScanCallbacks().isEmpty();
    }

    @Test
    public void bluetoothAndLocationSwitchesReachStateAndScreen() {
        startApp();
        BleScanListTest.stopTimers();
        show(SCREEN_TYPE.BLE_SETTING);
        assertEquals(R.drawable.slide_off, bleSwitch());

        // switched on in the app without the scan permissions: the app's settings page opens first
        activity.findViewById(R.id.checkBoxAC).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertFalse(adapter.isEnabled());
        // back with the permissions granted: Bluetooth is turned on, and the system says so
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(adapter.isEnabled());
        bluetooth(true);
        assertTrue(ProductRef.bleStatus);
        assertEquals(R.drawable.slide_on, bleSwitch());
        assertTrue(scanning());

        bluetooth(false);
        assertFalse(ProductRef.bleStatus);
        assertEquals(R.drawable.slide_off, bleSwitch());
        assertFalse(scanning());
        // location comes and goes: with Bluetooth off the switch stays off
        location(false);
        location(true);
        assertEquals(R.drawable.slide_off, bleSwitch());

        bluetooth(true);
        // from Android 12 on a BLE scan needs no location: the switch stays on
        location(false);
        assertEquals(R.drawable.slide_on, bleSwitch());
        assertTrue(scanning());
        assertTrue(ProductRef.refashScreen);
    }
}

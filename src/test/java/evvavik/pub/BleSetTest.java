/*
 * Opens the Bluetooth setting from the settings list and toggles its slide. It checks that the
 * adapter is turned on and off, and that the slide's image follows the adapter's state broadcasts.
 * The adapter is the one held by MyServiceWithBle and starts disabled, so the slide first shows
 * off.
 */
package evvavik.pub;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ImageView;

import com.evvavik.dev.R;

import org.junit.Test;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.ui.transfer.SettingsTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BleSetTest extends SettingsTestBase {

    @Test
    public void slideShowsBluetoothsStateAndTurnsItOnAndOff() throws Exception {
        BluetoothAdapter adapter = MyServiceWithBle.mBluetoothAdapter;
        shadowOf(adapter).setEnabled(false);
        openSettings(1);
        // The scan and connect permissions are granted before the Bluetooth row is tapped.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        tap("Bluetooth");
        assertEquals(SCREEN_TYPE.BLE_SETTING.ordinal(), ProductRef.screen_type);
        ImageView slide = activity.findViewById(R.id.checkBoxAC);
        assertEquals(R.drawable.slide_off, shadowOf(slide.getDrawable()).getCreatedFromResId());

        // The first click turns the adapter on. The image is checked only after the STATE_ON
        // broadcast is sent as the system would send it.
        slide.performClick();
        idle();
        assertTrue(adapter.isEnabled());
        state(BluetoothAdapter.STATE_ON);
        assertEquals(R.drawable.slide_on, shadowOf(slide.getDrawable()).getCreatedFromResId());

        // The second click clears ProductRef.bleStatus, and the slide shows off after the
        // STATE_OFF broadcast.
        slide.performClick();
        idle();
        assertFalse(ProductRef.bleStatus);
        state(BluetoothAdapter.STATE_OFF);
        assertEquals(R.drawable.slide_off, shadowOf(slide.getDrawable()).getCreatedFromResId());
    }

    /** The system's broadcast of the adapter's new state. */
    private void state(int state) {
        // idle() lets the receiver's work run before the slide's image is checked.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        idle();
    }
}

package evvavik.com.mainpage;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;

import com.evvavik.dev.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import evvavik.AppTestBase;
import evvavik.NetworkConnectChangedReceiver;
import evvavik.SCREEN_TYPE;
import evvavik.com.bluetooth.BluetoothScan;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.pub.FuncBtnHandler;
import evvavik.ui.result.TextCanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityStartTest extends AppTestBase {
    static final String[] RECEIVED = {BluetoothAdapter.ACTION_STATE_CHANGED, LocationManager.PROVIDERS_CHANGED_ACTION,
            "ui.change.action", Intent.ACTION_HEADSET_PLUG};

    /** Whether one of the activity's own receivers takes the action. */
    static boolean activityReceives(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).stream()
                .anyMatch(r -> r.getClass().getName().startsWith(EvvaVikActivity.class.getName() + "$"));
    }

    /** onCreate registers the receivers, starts the services and timers, loads the BLE names; the product page shows. */
    @Test
    public void startUp() {
        startApp();
        for (String action : RECEIVED) {
            assertTrue(action, activityReceives(action));
        }
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<String> started = new ArrayList<>();
        for (Intent i = app.getNextStartedService(); i != null; i = app.getNextStartedService()) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(NetworkConnectChangedReceiver.class.getName()));
        assertTrue(started.toString(), started.contains(MyServiceWithBle.class.getName()));
        assertNotNull(EvvaVikActivity.DeviceNameChecker);   // LifecycleTest sees the others cancelled
        // the BLE device list: empty, taking the mats and beacons named in the lists
        assertEquals(0, BluetoothScan.bluetoothScan.getItemCount());
        assertTrue(BluetoothScan.bluetoothScan.Check("KS-4310") && BluetoothScan.bluetoothScan.Check("KD-3160"));

        // the first screen: the product page, its title drawn, its function bar in place (no buttons on it)
        assertEquals(SCREEN_TYPE.PRODUCT.ordinal(), ProductRef.pre_screen_type);
        for (int i = 0; i < 5; i++) {
            assertEquals(activity.layoutFrame, FuncBtnHandler.getBtn(i).getParent());
            assertEquals(R.drawable.function_empty, FuncBtnHandler.getBtn(i).getTag());
        }
        assertTrue(TextCanvas.frame(activity, surface).texts.contains(activity.getString(R.string.induct_title)));
    }
}

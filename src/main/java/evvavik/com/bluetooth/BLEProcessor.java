/*
 * bleStateReceiverProcessor handles each adapter-state broadcast. On ON or OFF it updates
 * ProductRef's flags and the BLE setting switch, messages the service to scan or disconnect, then
 * asks for a redraw. enableBLE checks the permissions and location first. When either is missing,
 * it broadcasts a ui.change.action that UiProcessor turns into a settings screen; otherwise it
 * turns the adapter on. uiTodo sends a UiTodo ordinal in a broadcast, and send sends a STATUS
 * ordinal as Message.what.
 */
package evvavik.com.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import evvavik.STATUS;
import evvavik.com.filter.UiTodo;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.pub.BLE_SET;

/**
 * Follows the Bluetooth adapter's state into the app (ProductRef, the BLE setting switch, the
 * service's scan) and turns Bluetooth on when the user asks for it.
 */
public class BLEProcessor {
    private static final String TAG = "BLEProcessor";

    public static void bleStateReceiverProcessor(Messenger service, Context context, Intent intent) {
        // Any other broadcast reaching the same receiver is ignored.
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) return;
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        Log.d(TAG, "state: " + state);
        switch (state) {
            case BluetoothAdapter.STATE_ON:
                ProductRef.bleStatus = true;
                BLE_SET.bleStateChanged(true);
                send(service, STATUS.BLE_SCAN_START);
                break;
            case BluetoothAdapter.STATE_OFF:
                // the links are gone with the adapter: the next start connects again
                ProductRef.bleStatus = false;
                ProductRef.bleConnected = false;
                ProductRef.isBleScan = false;
                // The list is cleared under its own lock, so code that locks the same list sees it
                // either full or empty.
                synchronized (MyServiceWithBle.mLeDevices) {
                    MyServiceWithBle.mLeDevices.clear();
                }
                BLE_SET.bleStateChanged(false);
                send(service, STATUS.BLE_DISCONNECT);
                break;
            // Transitional states such as turning on or off, and a missing extra (ERROR), leave
            // every flag alone and ask for no redraw.
            default:
                return;
        }
        ProductRef.refashScreen = true;
    }

    /**
     * Turns Bluetooth on. Without the scan permissions, or (up to Android 11) with location off,
     * the activity is asked to open the matching settings page first.
     */
    public static void enableBLE(Context context) {
        if (!CheckBLEScan.ability(context)) {
            uiTodo(context, UiTodo.GO_APP_DETAILS_SETTINGS);
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // SDK 30 is Android 11; from Android 12 the Bluetooth scan permission that CheckBLEScan
        // checks takes the place of location.
        if (Build.VERSION.SDK_INT <= 30 && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            uiTodo(context, UiTodo.GO_APP_LOCATION_SETTINGS);
            return;
        }
        // The service's adapter is used when there is one, else the system default; null means the
        // phone has no Bluetooth.
        BluetoothAdapter adapter = MyServiceWithBle.mBluetoothAdapter != null
                ? MyServiceWithBle.mBluetoothAdapter : BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return;
        // The flag is set at once, but the ON state arrives later through the broadcast above,
        // which starts the scan.
        ProductRef.bleStatus = true;
        if (!adapter.isEnabled()) {
            adapter.enable();
        }
    }

    static void uiTodo(Context context, UiTodo todo) {
        Intent i = new Intent("ui.change.action");
        Bundle bundle = new Bundle();
        bundle.putInt("do.thing.uiprocessor", todo.ordinal());
        i.putExtras(bundle);
        context.sendBroadcast(i);
    }

    static void send(Messenger service, STATUS status) {
        // With no bound service the message is dropped without error.
        if (service == null) return;
        try {
            service.send(Message.obtain(null, status.ordinal()));
        } catch (RemoteException e) {
            Log.d(TAG, "send: " + e);
        }
    }
}

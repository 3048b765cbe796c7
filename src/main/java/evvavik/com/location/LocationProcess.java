/*
 * Reacts to a location-provider broadcast by deciding whether BLE scanning can run, passing that
 * to the BLE setting, asking the bound service to start a scan when it can, and flagging the
 * screen for redraw.
 */
package evvavik.com.location;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import evvavik.STATUS;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.pub.BLE_SET;

/**
 * Follows the location switch: up to Android 11 a BLE scan finds nothing while location is off,
 * so the BLE setting switch shows off, and scanning starts again when location comes back.
 */
public class LocationProcess {

    public static void locationStateReceiverProcessor(Messenger service, Context context, Intent intent) {
        // Other broadcast actions return here, leaving the setting and screen untouched.
        if (!LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) return;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean locationOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        BluetoothAdapter adapter = MyServiceWithBle.mBluetoothAdapter;
        boolean bleOn = adapter != null && adapter.isEnabled();
        // SDK 30 is Android 11, so newer systems ignore location; e.g. BLE on and GPS off gives
        // true on SDK 31, false on SDK 30.
        boolean canScan = bleOn && (locationOn || Build.VERSION.SDK_INT > 30);
        Log.d("LocationProcess", "location: " + locationOn + ", can scan: " + canScan);
        BLE_SET.locationStateChanged(canScan);
        // Without a bound service the scan request is skipped.
        if (canScan && service != null) {
            try {
                service.send(Message.obtain(null, STATUS.BLE_SCAN_START.ordinal()));
            } catch (RemoteException e) {
                Log.d("LocationProcess", "send: " + e);
            }
        }
        // Set whether or not a scan was requested.
        ProductRef.refashScreen = true;
    }
}

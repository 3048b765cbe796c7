package evvavik.com.permission;

import android.content.Context;

import evvavik.com.bluetooth.BLEProcessor;
import evvavik.com.bluetooth.CheckBLEScan;
import evvavik.com.mainpage.ProductRef;

/**
 * What follows the answer to the start-up permission request: once the scan permissions are
 * granted, Bluetooth is turned on.
 */
public class RequestPermissionsResultEvent {

    public static void doThingEvent(Context context, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != MyRequestCode.REQUEST_CODE_PERMISSION.ordinal() || grantResults.length == 0) return;
        if (ProductRef.BLEsupport && CheckBLEScan.ability(context)) {
            BLEProcessor.enableBLE(context);
        }
    }
}

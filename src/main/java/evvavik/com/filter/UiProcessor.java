package evvavik.com.filter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import evvavik.pub.BLE_SET;

/**
 * Does what a "ui.change.action" broadcast asks of the screen: the extra "do.thing.uiprocessor"
 * holds the UiTodo ordinal. The settings screens are opened for a result, with the ordinal as
 * request code, so onActivityResult can carry on.
 */
public class UiProcessor {
    public static void uiReceiverProcess(Activity act, Context context, Intent intent) {
        switch (UiTodo.values()[intent.getIntExtra("do.thing.uiprocessor", 0)]) {
            case BLE_CHECKBOX_CLICK:
                BLE_SET.checkChangedEvent(context, intent.getBooleanExtra("isCheck", false));
                break;
            case GO_APP_DETAILS_SETTINGS:
                act.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", act.getPackageName(), null)), UiTodo.GO_APP_DETAILS_SETTINGS.ordinal());
                break;
            case GO_APP_LOCATION_SETTINGS:
                act.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        UiTodo.GO_APP_LOCATION_SETTINGS.ordinal());
                break;
            default:
                break;
        }
    }
}

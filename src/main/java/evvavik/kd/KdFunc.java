package evvavik.kd;

import android.app.Activity;
import android.os.Message;
import android.os.Messenger;

import evvavik.com.mainpage.ProductRef;

/**
 * The service's messages for the KD family on the screens that have no page of their own.
 */
public class KdFunc {

    /** A packet from the headset-port device: data is flowing, the screen shows it. */
    public static void DCodeFunc(Activity act, Messenger mService, Message msg) {
        ProductRef.noDataTime = 0;
        ProductRef.refashScreen = true;
    }

    /** An idle tick: one more second without data. */
    public static void busIdelFunction(Activity act, Messenger mService, Message msg) {
        ProductRef.noDataTime++;
    }
}

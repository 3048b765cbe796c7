package evvavik.ki;

import android.app.Activity;
import android.os.Message;
import android.os.Messenger;

import evvavik.com.mainpage.ProductRef;

/**
 * The service's messages for the KI family (ear and forehead thermometers) on the screens that
 * have no page of their own, and the state of a KI measurement that the measure page starts.
 */
public class KiFunc {
    public static boolean isMeasure = false;
    public static boolean isSetting = false;
    public static boolean isMemory = false;
    /** Packets received in the measurement in progress. */
    public static int testCont = 0;
    /** The two readings of a measurement, 0 while missing. */
    public static int[] tempRam = new int[2];

    /** The headset port changed (arg1 1 plugged, 0 unplugged): unplugging ends a measurement. */
    public static void HandsetFunction(Activity act, Messenger mService, Message msg) {
        if (msg.arg1 == 0) {
            isMeasure = false;
            isSetting = false;
            isMemory = false;
        }
        ProductRef.noDataTime = 0;
        ProductRef.refashScreen = true;
    }

    /** A packet from the headset-port device: counted while measuring; the screen shows it. */
    public static void DCodeFunc(Activity act, Messenger mService, Message msg) {
        if (isMeasure) {
            testCont++;
        }
        ProductRef.noDataTime = 0;
        ProductRef.refashScreen = true;
    }

    /** An idle tick: one more second without data. */
    public static void busIdelFunction(Activity act, Messenger mService, Message msg) {
        ProductRef.noDataTime++;
    }
}

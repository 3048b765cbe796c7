package evvavik.pub;

import android.content.Context;

import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * The temperature unit of the selected product (true: Celsius), kept under the key that the
 * activity reads it from when it builds a screen: "ki_unit" (KI), "keunit" (KE), else "kdunit".
 */
public class TemperatureUnit {
    private static String key() {
        if (ProductRef.select_type == PID.KI.ordinal())
            return "ki_unit";
        if (ProductRef.select_type == PID.KE.ordinal())
            return "keunit";
        return "kdunit";
    }

    /** Takes the stored unit of the selected product (Celsius while none is stored). */
    public static void initTemperatureUnit(Context context) {
        ProductRef.Scale = SharedPrefsUtil.getValue(context, key(), true);
    }

    /** Switches the selected product to the other unit and rebuilds the screen. */
    public static void change(Context context) {
        SharedPrefsUtil.putValue(context, key(), !SharedPrefsUtil.getValue(context, key(), true));
        initTemperatureUnit(context);
        ProductRef.refashScreen = true;
    }
}

package evvavik.kb;

import android.content.Context;

import evvavik.ou21010518.SharedPrefsUtil;

/**
 * The KB body scale settings.
 */
public class KbRef {
    /** 0 for centimetres, 1 for feet and inches. */
    private static int heightUnit = 0;

    public static void init(Context context) {
        heightUnit = SharedPrefsUtil.getValue(context, "kb_height_unit", 0);
    }

    public static int getHeightUnit() {
        return heightUnit;
    }
}

package evvavik.kp;

import android.content.Context;
import android.text.TextUtils;

/**
 * Messages kept as string arrays: infoMsg gives the array's lines as one text.
 */
public class MassageStr {

    public static String infoMsg(Context context, int arrayId) {
        return TextUtils.join("\n", context.getResources().getStringArray(arrayId));
    }
}

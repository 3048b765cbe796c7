/*
 * Builds a centred label, in the given typeface and at an absolute position, showing the strip
 * code saved in preferences; it takes no taps.
 */
package evvavik.kg;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * The KG glucose meter's strip code screen: shows the code saved under "kg_code".
 */
public class KG_Code {
    public static View setView(Activity act, int width, int height, int[] pos, Typeface font) {
        TextView code = new TextView(act);
        code.setTypeface(font);
        code.setGravity(Gravity.CENTER);
        code.setTextSize(ProductRef.listTeatSize * 2);
        // The value under kg_code, with 1 passed as the default, fills the format argument of the
        // kg_code string.
        code.setText(act.getString(R.string.kg_code, SharedPrefsUtil.getValue(act, "kg_code", 1)));
        code.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, pos[0], pos[1]));
        return code;
    }
}

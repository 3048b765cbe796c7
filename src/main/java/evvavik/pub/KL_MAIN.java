package evvavik.pub;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;

/** The KL product's page of the set screen: its name, in the content area. */
public class KL_MAIN {
    public static View setView(Activity act, int width, int height, int[] pos) {
        TextView name = new TextView(act);
        name.setGravity(Gravity.CENTER);
        name.setTextSize(ProductRef.listTeatSize * 2);
        name.setText(R.string.setting_kl_main);
        name.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, pos[0], pos[1]));
        return name;
    }
}

/*
 * Builds the privacy page's content as a vertical column placed below the title. The terms text
 * sits in a scroll area that fills the height the agree box leaves free. The agree box mirrors
 * ProductRef.RegAgree both ways: it starts from the flag and writes every change back to it.
 */
package evvavik.pub;

import android.app.Activity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;

/**
 * The privacy terms under the page's title, and the box that agrees to them (ProductRef.RegAgree),
 * which the activity's per-frame handler turns into an enabled OK button.
 */
public class Privacy {
    public static View setView(Activity act, int width, int height, int[] pos, int titleHeight) {
        LinearLayout view = new LinearLayout(act);
        view.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(act);
        TextView terms = new TextView(act);
        terms.setText(R.string.privacy_terms);
        terms.setTextSize(ProductRef.listTeatSize);
        terms.setTextColor(0xFF000000);
        scroll.addView(terms);
        // Height 0 with weight 1 makes the scroll view take only the height that remains after the
        // checkbox. This keeps the checkbox on screen however long the terms are.
        view.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        CheckBox agree = new CheckBox(act);
        agree.setText(R.string.privacy_agree);
        agree.setTextSize(ProductRef.listTeatSize);
        agree.setTextColor(0xFF000000);
        // Starting from the shared flag keeps the tick when the page is rebuilt.
        agree.setChecked(ProductRef.RegAgree);
        agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ProductRef.RegAgree = isChecked;
            }
        });
        view.addView(agree);
        // The column starts titleHeight lower and is that much shorter. For example, height 800
        // and titleHeight 100 at pos y 0 give a view 700 high placed at y 100.
        view.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height - titleHeight, pos[0], pos[1] + titleHeight));
        return view;
    }
}

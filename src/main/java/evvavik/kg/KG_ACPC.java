/*
 * Builds one centred, tappable label at an absolute position that shows the shared meal-timing
 * flag ProductRef.ACPC and flips it on each tap.
 */
package evvavik.kg;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;

/**
 * The before-meal (AC) / after-meal (PC) choice for the next glucose reading, kept in
 * ProductRef.ACPC (0 AC, 1 PC); a tap switches it.
 */
public class KG_ACPC {
    public static View setView(final Activity act, int width, int height, int[] pos) {
        final TextView acpc = new TextView(act);
        acpc.setGravity(Gravity.CENTER);
        acpc.setTextSize(ProductRef.listTeatSize * 2);
        acpc.setText(ProductRef.ACPC == 0 ? R.string.kg_ac : R.string.kg_pc);
        acpc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding one modulo two alternates the flag between 0 and 1; the text is set again
                // right after so the label follows it.
                ProductRef.ACPC = (ProductRef.ACPC + 1) % 2;
                acpc.setText(ProductRef.ACPC == 0 ? R.string.kg_ac : R.string.kg_pc);
            }
        });
        // pos[0] and pos[1] are the x and y of the top-left corner within an AbsoluteLayout.
        acpc.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, pos[0], pos[1]));
        return acpc;
    }
}

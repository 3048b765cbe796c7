package evvavik.pub;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;

/**
 * Makes the bar buttons and keeps the five of the function bar. A button is described by
 * {drawable, enabled, clickable}: enabled 0 shows it dimmed. The drawable is also the button's
 * tag, which the click listener reads to know what the button does.
 */
public class FuncBtnHandler {
    private static View.OnClickListener clickListener;
    private static View.OnTouchListener touchListener;
    private static final ImageView[] funcBtn = new ImageView[5];

    /** Sets the listeners of the buttons made from now on and forgets the function bar's buttons. */
    public static void init(View.OnClickListener click, View.OnTouchListener touch) {
        clickListener = click;
        touchListener = touch;
        Arrays.fill(funcBtn, null);
    }

    /** Makes the button for slot index of the function bar. */
    public static ImageView newBtn(Context context, int index, int[] item) {
        funcBtn[index] = makeBtn(context, item);
        return funcBtn[index];
    }

    public static ImageView makeBtn(Context context, int[] item) {
        ImageView btn = new ImageView(context);
        // mutate, so that dimming this button leaves other views of the same drawable alone
        btn.setImageDrawable(context.getDrawable(item[0]).mutate());
        btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btn.setTag(item[0]);
        btn.getDrawable().setAlpha(item[1] == 1 ? 255 : 100);
        btn.setOnClickListener(clickListener);
        btn.setOnTouchListener(touchListener);
        btn.setClickable(item[2] == 1);
        return btn;
    }

    public static ImageView getBtn(int index) {
        return funcBtn[index];
    }
}

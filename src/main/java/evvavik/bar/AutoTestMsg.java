package evvavik.bar;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * The paint of the auto-test message on the main screen.
 */
public class AutoTestMsg {
    private static Paint paintMsg = new Paint();

    public static void paintInit(Typeface tf) {
        paintMsg = new Paint();
        paintMsg.setColor(Color.RED);
        paintMsg.setAntiAlias(true);
        paintMsg.setTypeface(tf);
    }
}

package evvavik.bar;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.evvavik.dev.R;

/**
 * The title over the product page, telling the user to pick a product.
 */
public class InductTitle {
    // x, y of the text in design pixels, portrait (0) and landscape (1)
    private static final int[][] titlePos = {
            {540, 160},
            {960, 110},
    };
    private static float x, y, textSize;
    private static Paint paintTitle = new Paint();

    public static void POSInit(int orientation, float scaleX, float scaleY) {
        x = titlePos[orientation][0] * scaleX;
        y = titlePos[orientation][1] * scaleY;
        textSize = 64 * Math.min(scaleX, scaleY);
    }

    public static void paintInit(Typeface tf) {
        paintTitle = new Paint();
        paintTitle.setColor(Color.WHITE);
        paintTitle.setAntiAlias(true);
        paintTitle.setTypeface(tf);
        paintTitle.setTextSize(textSize);
        paintTitle.setTextAlign(Paint.Align.CENTER);
    }

    public static void doDraw(Activity act, Canvas canvas) {
        canvas.drawText(act.getString(R.string.induct_title), x, y, paintTitle);
    }
}

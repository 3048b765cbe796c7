package evvavik.ou21010518;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * Drawables drawn at a given size, kept in a buffer so each frame reuses them.
 */
public class AsyncBitmapLoader {
    private static final HashMap<String, Bitmap> buffer = new HashMap<>();

    public static synchronized void clearBuffer() {
        buffer.clear();
    }

    /** The drawable resId drawn into a w x h bitmap (at least 1 x 1). */
    public static synchronized Bitmap loadZoomDrawable(Context context, int resId, int w, int h) {
        w = Math.max(1, w);
        h = Math.max(1, h);
        String key = resId + ":" + w + "x" + h;
        Bitmap bitmap = buffer.get(key);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Drawable drawable = context.getResources().getDrawable(resId);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(bitmap));
            buffer.put(key, bitmap);
        }
        return bitmap;
    }
}

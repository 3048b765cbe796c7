package evvavik.ui.result;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evvavik.com.mainpage.EvvaVikActivity;

/** A canvas that keeps the texts drawn on it, and where: what one frame of the drawing loop shows. */
public class TextCanvas extends Canvas {
    public final List<String> texts = new ArrayList<>();
    private final Map<String, PointF> at = new HashMap<>();

    private TextCanvas(Bitmap surface) {
        super(surface);
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        texts.add(text);
        at.put(text, new PointF(x, y));
        super.drawText(text, x, y, paint);
    }

    /** Where a text was drawn (its anchor, on its baseline). */
    public PointF at(String text) {
        return at.get(text);
    }

    /** One pass of the activity's drawing loop. */
    public static TextCanvas frame(EvvaVikActivity activity, Bitmap surface) {
        TextCanvas canvas = new TextCanvas(surface);
        activity.doDraw(canvas);
        return canvas;
    }
}

package evvavik.ui.result;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import evvavik.com.mainpage.EvvaVikActivity;

/** A canvas that keeps the texts drawn on it: what one frame of the drawing loop shows. */
public class TextCanvas extends Canvas {
    private final List<String> texts = new ArrayList<>();

    private TextCanvas(Bitmap surface) {
        super(surface);
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        texts.add(text);
        super.drawText(text, x, y, paint);
    }

    /** The texts of one pass of the activity's drawing loop. */
    public static List<String> frame(EvvaVikActivity activity, Bitmap surface) {
        TextCanvas canvas = new TextCanvas(surface);
        activity.doDraw(canvas);
        return canvas.texts;
    }
}

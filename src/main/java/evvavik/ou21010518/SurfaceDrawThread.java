package evvavik.ou21010518;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * Draws the activity's surface: each pass locks a canvas, lets the activity draw it with doDraw,
 * posts it and then sleeps the process time. While the surface gives no canvas, the frame is
 * drawn on a scratch bitmap, so the per-frame work of doDraw still runs.
 */
public class SurfaceDrawThread extends Thread {
    private final SurfaceDrawActivity activity;
    private final SurfaceHolder holder;
    private volatile int processTime = 100;
    private volatile boolean running = true;
    private Canvas scratch;

    public SurfaceDrawThread(Activity activity, SurfaceHolder holder) {
        this.activity = (SurfaceDrawActivity) activity;
        this.holder = holder;
    }

    /** Milliseconds between two frames. */
    public void setProcessTime(int ms) {
        processTime = ms;
    }

    public void stopDraw() {
        running = false;
    }

    @Override
    public void run() {
        while (running) {
            Canvas canvas = holder.lockCanvas();
            try {
                activity.doDraw(canvas != null ? canvas : scratchCanvas());
            } catch (Exception e) {
                Log.d(SurfaceDrawActivity.TAG, "doDraw: " + e);
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            SystemClock.sleep(processTime);
        }
    }

    private Canvas scratchCanvas() {
        if (scratch == null) {
            int w = Math.max(1, activity.getResources().getDisplayMetrics().widthPixels);
            int h = Math.max(1, activity.getResources().getDisplayMetrics().heightPixels);
            scratch = new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
        }
        return scratch;
    }
}

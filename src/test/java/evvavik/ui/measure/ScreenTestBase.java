package evvavik.ui.measure;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import evvavik.AppTestBase;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.ui.result.TextCanvas;

import static org.junit.Assert.assertTrue;

/** Drives the app as its user does: a product's icon on the product page, the bars' buttons, taps on the surface. */
public abstract class ScreenTestBase extends AppTestBase {

    @Override
    protected EvvaVikActivity startApp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);   // the screens' AsyncTasks run in turn
        return super.startApp();
    }

    /** On the product page, taps the icon above a product's name (a string id). */
    protected void selectProduct(int name) {
        show(SCREEN_TYPE.PRODUCT);
        PointF at = TextCanvas.frame(activity, surface).at(activity.getString(name));
        tap(at.x, at.y - 100 * activity.scaleY);
    }

    /** A finger lifted at x, y of the surface; then the frames that follow. */
    protected void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        frame();
        frame();
    }

    /** Clicks the button of a drawable that the screen shows; then the frames that follow. */
    protected void press(int drawable) {
        assertTrue(click(activity.getWindow().getDecorView(), drawable));
        frame();
        frame();
    }

    private static boolean click(View v, int drawable) {
        if (Integer.valueOf(drawable).equals(v.getTag()) && v.isShown()) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), drawable)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected String texts() {
        return TextCanvas.frame(activity, surface).texts.toString();
    }
}

package evvavik.pub;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evvavik.dev.R;

import org.junit.Before;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

import evvavik.AppTestBase;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.Evvavik;

/**
 * The steps that the dialog tests share: a product chosen, list rows, the open dialog's text.
 * One test a class: the app's timers and statics outlive an activity.
 */
public abstract class DialogTestBase extends AppTestBase {

    /** The app's tasks (a screen's list, a delete, a query) run as they are started. */
    @Before
    public void runTasksAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Taps the product page's icon i (0 KP, 1 KD CBT, 4 KI), which opens the product's home screen. */
    protected void tapProduct(int i) throws Exception {
        show(SCREEN_TYPE.PRODUCT);
        Field f = Evvavik.class.getDeclaredField("buttomRccts");
        f.setAccessible(true);
        Rect r = ((Rect[]) f.get(null))[i];
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        frame();
        frame();
    }

    /** The main bar's setting button. */
    protected void openSettings() {
        activity.mainBarViewImg[3].performClick();
        frame();
        frame();
    }

    /** A settings list row as the user sees it: "title = value". */
    protected String row(int position) {
        View v = activity.getListAdapter().getView(position, null, activity.getListView());
        return ((TextView) v.findViewById(R.id.itemTitle)).getText() + " = "
                + ((TextView) v.findViewById(R.id.itemValue)).getText();
    }

    /** Taps the row titled title, as the list view hands a tap on; gives its position. */
    protected int tap(String title) {
        for (int i = 0; i < activity.getListAdapter().getCount(); i++) {
            if (row(i).startsWith(title + " = ")) {
                activity.getListView().performItemClick(null, i, i);
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** OK on the open dialog, then a frame redraws the screen. */
    protected void ok() {
        MyDialog.btnOK.performClick();
        frame();
    }

    /** The open dialog's message, or null when none is showing. */
    protected String message() {
        return MyDialog.dialog != null && MyDialog.dialog.isShowing() ? MyDialog.msgTxt.getText().toString() : null;
    }
}

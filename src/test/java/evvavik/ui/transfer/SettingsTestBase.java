package evvavik.ui.transfer;

import android.view.View;
import android.widget.TextView;

import com.evvavik.dev.R;

import org.junit.Before;
import org.robolectric.shadows.ShadowPausedAsyncTask;


import evvavik.AppTestBase;
import evvavik.pub.FuncBtnHandler;

/** The steps that the settings tests share: the settings screen of a product, its rows. */
public abstract class SettingsTestBase extends AppTestBase {

    /** AsyncTasks (the screen's DataBaseInit, the downloads) run in place, so each frame's list is ready. */
    @Before
    public void runTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** From the start: taps the product page's icon i, then the main bar's setting button. */
    protected void openSettings(int product) throws Exception {
        startApp();
        settingsOf(product);
    }

    /** From the product page: taps icon i, then the main bar's setting button. */
    protected void settingsOf(int product) throws Exception {
        tapProduct(product);
        activity.mainBarViewImg[3].performClick();
        frame();
        frame();
    }

    /** The function bar's back button. */
    protected void back() {
        FuncBtnHandler.getBtn(0).performClick();
        frame();
        frame();
    }

    /** A list row as the user sees it: "title = value". */
    protected String row(int position) {
        View v = activity.getListAdapter().getView(position, null, activity.getListView());
        return ((TextView) v.findViewById(R.id.itemTitle)).getText() + " = "
                + ((TextView) v.findViewById(R.id.itemValue)).getText();
    }

    /** The position of the row whose title is title. */
    protected int rowOf(String title) {
        for (int i = 0; i < activity.getListAdapter().getCount(); i++) {
            if (row(i).startsWith(title + " = "))
                return i;
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps the row titled title, as the list view hands the tap on, then the frames redraw. */
    protected void tap(String title) {
        int i = rowOf(title);
        activity.getListView().performItemClick(null, i, i);
        frame();
        frame();
    }
}

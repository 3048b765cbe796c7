package evvavik.ui.result;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Date;
import java.util.List;

import evvavik.AppTestBase;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.misc.SaveResult;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AvgResultTest extends AppTestBase {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** The save screen's "Average" row shows the average of the mode's saved readings, by period. */
    @Test
    public void averageOfSavedReadings() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);   // the screens' AsyncTasks run in turn
        startApp();
        ProductRef.select_type = PID.KD.ordinal();
        KdRef.setProduct(KdRef.PRODUCT.CBT);
        ProductRef.KdRfcType = KdRef.MODE.FOREHEAD.ordinal();   // one forehead reading, of another average
        ProductRef.Systolic = 400;
        ProductRef.Diastolic = 1040;
        new SaveResult(activity).withDate(new Date());
        ProductRef.KdRfcType = KdRef.MODE.AXILLARY.ordinal();
        ProductRef.Scale = true;
        assertTrue(openAverage().containsAll(asList("--.-", "0 readings")));

        long now = System.currentTimeMillis();
        int[] daysAgo = {40, 10, 1};
        for (int i = 0; i < 3; i++) {   // 36.0, 37.0 and 38.0 °C
            ProductRef.Systolic = 360 + 10 * i;
            ProductRef.Diastolic = 968 + 18 * i;
            new SaveResult(activity).withDate(new Date(now - daysAgo[i] * DAY));
        }
        assertTrue(openAverage().containsAll(asList("All readings", "37.0", "3 readings")));
        tap(TextCanvas.frame(activity, surface).at("All readings"));
        assertTrue(TextCanvas.frame(activity, surface).texts.containsAll(asList("Last 7 days", "38.0", "1 readings")));
        tap(TextCanvas.frame(activity, surface).at("Last 7 days"));
        assertTrue(TextCanvas.frame(activity, surface).texts.containsAll(asList("Last 30 days", "37.5", "2 readings")));
        ProductRef.Scale = false;   // the °F column: 98.6 and 100.4 °F
        assertTrue(TextCanvas.frame(activity, surface).texts.containsAll(asList("99.5", "\u2109")));
    }

    /** From the KD save screen, its "Average" row: the texts of the average screen. */
    private List<String> openAverage() {
        show(SCREEN_TYPE.SAVE);
        ListView list = activity.getListView();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        frame();
        assertEquals(SCREEN_TYPE.RESULT_AVG.ordinal(), ProductRef.screen_type);
        return TextCanvas.frame(activity, surface).texts;
    }

    /** A finger lifted on the mode button's label. */
    private void tap(PointF label) {
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, label.x, label.y - 5, 0));
    }
}

/*
 * Saves three forehead readings of the CBT thermometer at different ages, then opens the KD save
 * screen. It checks the save screen's rows and the filter page's four rows. It sets the filter's
 * start date through the wheels of the date dialog and lists the readings on or after that date. A
 * start date after every reading shows a "0 records" dialog and stays on the filter page. The
 * helpers read the list's rows by building each one from the adapter.
 */
package evvavik.ui.save;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import evvavik.AppTestBase;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.misc.SaveResult;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class KdSaveTest extends AppTestBase {
    /**
     * Milliseconds per day, 86,400,000; a long literal so the products below do not overflow int.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** The KD save screen lists its items; the filter shows the readings since the start picked. */
    @Test
    public void saveItemsAndFilter() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);   // the screens' AsyncTasks run in turn
        startApp();
        ProductRef.select_type = PID.KD.ordinal();
        KdRef.setProduct(KdRef.PRODUCT.CBT);
        ProductRef.KdRfcType = KdRef.MODE.FOREHEAD.ordinal();
        long now = System.currentTimeMillis();
        for (int daysAgo : new int[]{10, 3, 1}) {
            // Readings 10, 3 and 1 days old store 360, 367 and 369, which show as 36.0, 36.7 and
            // 36.9.
            ProductRef.Systolic = 370 - daysAgo;
            ProductRef.Diastolic = 986;
            new SaveResult(activity).withDate(new Date(now - daysAgo * DAY));
        }
        show(SCREEN_TYPE.SAVE);
        assertEquals(asList("Filter by date", "Average"), texts(R.id.itemTitle));
        clickRow(0);
        assertEquals(SCREEN_TYPE.FILTER.ordinal(), ProductRef.screen_type);
        assertEquals(asList("Start date", "Start time", "Show records", "Send by email"), texts(R.id.itemTitle));

        Date start = new Date(now - 5 * DAY);
        pickStartDate(start);
        assertEquals(new SimpleDateFormat(ProductRef.DATE_FORMAT).format(start), texts(R.id.itemValue).get(0));
        // Row 2 is "Show records".
        clickRow(2);
        assertEquals(SCREEN_TYPE.FILTER_HISTORY.ordinal(), ProductRef.screen_type);
        // A start five days back keeps the 3- and 1-day readings, newest first, and drops the
        // 10-day one.
        assertEquals(asList("36.9", "36.7"), texts(R.id.textViewSys));

        // a start after every reading: nothing to show
        show(SCREEN_TYPE.FILTER);
        // Tomorrow as the start date leaves no reading to show.
        pickStartDate(new Date(now + DAY));
        clickRow(2);
        assertTrue(MyDialog.dialog.isShowing());
        assertEquals("0 records", MyDialog.msgTxt.getText().toString());
        assertEquals(SCREEN_TYPE.FILTER.ordinal(), ProductRef.screen_type);
    }

    /** The filter's start date row: its date dialog, set to day, and OK. */
    private void pickStartDate(Date day) {
        clickRow(0);
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        // The year wheel is taken to begin five years before curYear, so the current year is item
        // 5.
        MyDialog.wheel1.setCurrentItem(c.get(Calendar.YEAR) - MyDialog.curYear + 5);
        // Calendar months count from 0, which matches the wheel's items.
        MyDialog.wheel2.setCurrentItem(c.get(Calendar.MONTH));
        // Day 1 of the month is item 0.
        MyDialog.wheel3.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
        MyDialog.btnOK.performClick();
        frame();
    }

    private void clickRow(int position) {
        ListView list = activity.getListView();
        // Builds a fresh row with a null convertView and uses the position as the id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        frame();
    }

    /** The texts of one view of each list row. */
    private List<String> texts(int id) {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        // Covers every adapter row, not only the ones on screen.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }
}

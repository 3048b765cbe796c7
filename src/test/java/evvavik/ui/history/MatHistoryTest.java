package evvavik.ui.history;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evvavik.dev.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The KS-4310 mat: the days of its saved readings, the day pager, and the alarm messages kept while offline. */
public class MatHistoryTest extends HistoryTestBase {

    /** The pager's page of that day, among those it has built. */
    static View page(String date) {
        for (int i = 0; i < EvvaVikActivity.historyVp.getChildCount(); i++) {
            View page = EvvaVikActivity.historyVp.getChildAt(i);
            if (date.equals(text(page, R.id.dayTitle)))
                return page;
        }
        throw new AssertionError("no page " + date);
    }

    @Test
    public void matHistoryShowsDaysThenTheDaysReadings() throws Exception {
        showMatHistory();
        // today's row, with the number of its readings
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals(1, rows());
        assertEquals("[" + today + ", , 2]", row(0));

        tapRow(0);
        assertEquals(SCREEN_TYPE.HISTORY_DAY.ordinal(), ProductRef.screen_type);
        assertEquals(1, EvvaVikActivity.historyVp.getAdapter().getCount());
        ListAdapter readings = ((ListView) page(today).findViewById(R.id.dayList)).getAdapter();
        assertEquals(2, readings.getCount());
        assertEquals("36.5 ℃", text(readings.getView(0, null, null), R.id.textViewSys));
        assertEquals("37.1 ℃", text(readings.getView(1, null, null), R.id.textViewSys));

        // an alarm while offline is kept, and the message history lists it
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SharedPrefsUtil.LOWBAT = true;
        activity.sendNotifiMsg();
        show(SCREEN_TYPE.MAT_MESSAGE);
        assertEquals(1, rows());
        assertEquals("Low Battery", text(activity.getListAdapter().getView(0, null, null), R.id.textViewSys));
    }
}

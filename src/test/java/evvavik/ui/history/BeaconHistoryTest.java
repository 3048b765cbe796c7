package evvavik.ui.history;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.evvavik.dev.R;

import org.junit.Test;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.KdFormatRFC;
import evvavik.kd.KdRef;
import evvavik.misc.SaveResult;

import static org.junit.Assert.assertEquals;

/** The KD-3160 pill beacon's minute averages: one row a day, then the day pager. */
public class BeaconHistoryTest extends HistoryTestBase {

    @Test
    public void beaconHistoryShowsTodayThenItsReadings() throws Exception {
        startApp();
        KdFormatRFC pill = new KdFormatRFC((short) 0, (short) 0, (short) 0, KdRef.MODE.PILL.ordinal());
        // the beacon timer's minute averages, °C in hundredths
        new SaveResult(activity).Data(pill, 3650);
        new SaveResult(activity).Data(pill, 3712);
        // a CBT reading in the same database is no beacon reading
        ProductRef.KdRfcType = KdRef.MODE.FOREHEAD.ordinal();
        KdRef.setProduct(KdRef.PRODUCT.CBT);
        save(365, "2024-03-07 08:05");
        ProductRef.KdRfcType = KdRef.MODE.PILL.ordinal();
        show(SCREEN_TYPE.HISTORY);
        assertEquals(1, rows());
        // the day the averages were saved
        String today = ((String[]) activity.getListAdapter().getItem(0))[0];
        assertEquals("[" + today + ", , 2]", row(0));

        tapRow(0);
        assertEquals(SCREEN_TYPE.HISTORY_DAY.ordinal(), ProductRef.screen_type);
        assertEquals(1, EvvaVikActivity.historyVp.getAdapter().getCount());
        ListAdapter readings = ((ListView) MatHistoryTest.page(today).findViewById(R.id.dayList)).getAdapter();
        assertEquals(2, readings.getCount());
        assertEquals("37.1 ℃", text(readings.getView(1, null, null), R.id.textViewSys));
    }
}

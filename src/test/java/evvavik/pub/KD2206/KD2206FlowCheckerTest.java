/*
 * Feeds raw int packets to KD2206FlowChecker.link through a Robolectric context. It then checks
 * the counters left in SharedPrefsUtil and the rows written to the current user's result database.
 */
package evvavik.pub.KD2206;

import android.content.Context;
import android.database.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class KD2206FlowCheckerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a memory packet whose temperature, in tenths of a degree, is split into a high and a
     * low byte: 365 gives 1 and 109.
     */
    private void memory(int index, int celsius10) {
        KD2206FlowChecker.link(context, new int[]{0x4D, index, celsius10 >> 8, celsius10 & 0xff, 26, 3, 1, 8, index});
    }

    @Test
    public void memoriesAreCountedOnceAndSkippedOnesKeptToAskAgain() {
        KD2206FlowChecker.link(context, new int[]{0x4E, 4, 0, 0});
        assertEquals(4, SharedPrefsUtil.ALLMEMORY);
        memory(1, 365);
        memory(3, 371);
        assertEquals(2, SharedPrefsUtil.READDTT);
        assertEquals(2, SharedPrefsUtil.LOSTMEMORY[0]);
        // the lost one asked again, a repeat and a cut packet
        memory(2, 368);
        memory(1, 365);
        // A packet cut after three codes; the count asserted above still reads 2 after it.
        KD2206FlowChecker.link(context, new int[]{0x4D, 4, 1});
        assertEquals(2, SharedPrefsUtil.READDTT);
        // Three rows, for indexes 1, 3 and 2: the repeat of memory 1 adds none.
        assertEquals(3, DatabaseUtils.queryNumEntries(new DBConnection(context,
                "kd_result_data_db_DTT" + ProductRef.userId).getReadableDatabase(), "resultdata"));
    }
}

package evvavik.pub.KD2206;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class KD2206FlowCheckerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static int[] memory(int index, int celsius10) {
        return new int[]{0x4D, index, celsius10 >> 8, celsius10 & 0xff, 26, 3, 1, 8, index};
    }

    private long saved() {
        SQLiteDatabase db = new DBConnection(context, "kd_result_data_db_DTT" + ProductRef.userId).getReadableDatabase();
        long rows = DatabaseUtils.queryNumEntries(db, "resultdata");
        db.close();
        return rows;
    }

    @Test
    public void memoriesAreCountedOnceAndSkippedOnesKeptToAskAgain() {
        KD2206FlowChecker.link(context, new int[]{0x4E, 4, 0, 0});
        assertEquals(4, SharedPrefsUtil.ALLMEMORY);
        KD2206FlowChecker.link(context, memory(1, 365));
        KD2206FlowChecker.link(context, memory(3, 371));
        assertEquals(2, SharedPrefsUtil.READDTT);
        assertEquals(2, SharedPrefsUtil.LOSTMEMORY[0]);
        // the lost one asked again, a repeat and a cut packet
        KD2206FlowChecker.link(context, memory(2, 368));
        KD2206FlowChecker.link(context, memory(1, 365));
        KD2206FlowChecker.link(context, new int[]{0x4D, 4, 1});
        assertEquals(2, SharedPrefsUtil.READDTT);
        assertEquals(3, saved());
    }

    @Test
    public void packetsOutOfTheFlowAreCountedUntilTheDeviceIsFound() {
        KD2206FlowChecker checker = new KD2206FlowChecker(context);
        assertEquals(-1, checker.getCode(new int[]{0x31}));
        assertEquals(-1, checker.getCode(new int[]{0x99, 0, 0, 0}));
        assertEquals(2, KD2206FlowChecker.errors);
        assertEquals(0x58, checker.getCode(new int[]{0x58, 0x22, 0x06, 0}));
        assertEquals(0, KD2206FlowChecker.errors);
        assertEquals(KdRef.PRODUCT.DTT, KdRef.getProduct());
        assertEquals(KD2206FlowChecker.DEVICE_NAME, ProductRef.deviceName);
    }
}

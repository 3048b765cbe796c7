package evvavik.com.mainpage;

import android.database.Cursor;
import android.graphics.Rect;
import android.view.MotionEvent;

import org.junit.Test;

import java.lang.reflect.Field;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ui.history.HistoryTestBase;
import evvavik.ui.result.KdBbtResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PageTouchTest extends HistoryTestBase {

    /**
     * Taps on the basal result's two buttons flip the reading's flags, which are saved. (The measure
     * pages' taps: MeasurePageTest; the result's other areas: KdBbtResultTest, AvgResultTest.)
     */
    @Test
    public void resultPageActsOnTaps() throws Exception {
        startApp();
        ProductRef.select_type = PID.KD.ordinal();
        KdRef.setProduct(KdRef.PRODUCT.BBT);
        ProductRef.KdRfcType = KdRef.MODE.BASAL.ordinal();
        ProductRef.INFO = 0;
        int id = save(3661, "2024-05-01 06:30");
        show(SCREEN_TYPE.RESULT);
        tap("result_Bt2");
        assertEquals(0x08, ipd(id) & 0x18);
        tap("result_Bt2");   // a second tap clears it
        assertEquals(0, ipd(id) & 0x18);
        tap("result_Bt1");
        assertEquals(0x10, ipd(id) & 0x18);
        // the blood and heart marks, set and taken off again, leave the other flags
        int flags = ipd(id);
        tap(KdBbtResult.bloodTouch);
        tap(KdBbtResult.bloodTouch);
        assertEquals(flags, ipd(id));
        tap(KdBbtResult.heartTouch);
        tap(KdBbtResult.heartTouch);
        assertEquals(flags, ipd(id));
    }

    private int ipd(int id) {
        try (Cursor c = new DBConnection(activity, KdRef.getDatabaseName() + ProductRef.userId).getReadableDatabase()
                .rawQuery("SELECT ipd FROM resultdata WHERE id = ?", new String[]{"" + id})) {
            assertTrue(c.moveToNext());
            return c.getInt(0);
        }
    }

    private void tap(int[] area) {
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (area[0] + area[2]) / 2f, (area[1] + area[3]) / 2f, 0));
        idle();
    }

    /** A finger lifted in the middle of the rectangle that the page gave the activity. */
    private void tap(String rect) throws Exception {
        Field f = EvvaVikActivity.class.getDeclaredField(rect);
        f.setAccessible(true);
        Rect r = (Rect) f.get(activity);
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        idle();
    }
}

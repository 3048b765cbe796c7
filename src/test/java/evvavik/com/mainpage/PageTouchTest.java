package evvavik.com.mainpage;

import android.database.Cursor;
import android.graphics.Rect;
import android.view.MotionEvent;

import org.junit.Test;

import java.lang.reflect.Field;

import evvavik.CMD_STATUS;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.kd.KdRef;
import evvavik.ki.KiFunc;
import evvavik.ki.KiRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ui.history.HistoryTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PageTouchTest extends HistoryTestBase {

    /** Taps on the KI measure page's mode and start buttons, and on the basal result's first button. */
    @Test
    public void measureAndResultPagesActOnTaps() throws Exception {
        startApp();
        ProductRef.select_type = PID.KI.ordinal();
        KiRef.SelectMode = KiRef.MODE.FOREHEAD.ordinal();
        show(SCREEN_TYPE.MEASURE);
        tap("modeRcct");
        assertEquals(KiRef.MODE.OBJECT.ordinal(), KiRef.SelectMode);
        assertEquals(KiRef.MODE.OBJECT.ordinal(), SharedPrefsUtil.getValue(activity, "temper_view_mode", -1));
        tap("stopRcct");
        assertFalse(KiFunc.isMeasure);   // nothing in the headset port
        ProductRef.headsetPlugged = true;   // as the service reports the device plugged in
        tap("stopRcct");
        assertTrue(KiFunc.isMeasure);
        assertEquals(CMD_STATUS.KI_OFFSET, ProductRef.cmd_status);

        ProductRef.select_type = PID.KD.ordinal();
        KdRef.setProduct(KdRef.PRODUCT.BBT);
        ProductRef.KdRfcType = KdRef.MODE.BASAL.ordinal();
        ProductRef.INFO = 0;
        int id = save(3661, "2024-05-01 06:30");
        show(SCREEN_TYPE.RESULT);
        tap("result_Bt1");
        try (Cursor c = new DBConnection(activity, KdRef.getDatabaseName() + ProductRef.userId).getReadableDatabase()
                .rawQuery("SELECT ipd FROM resultdata WHERE id = ?", new String[]{"" + id})) {
            assertTrue(c.moveToNext());
            assertEquals(0x10, c.getInt(0) & 0x10);
        }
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

package evvavik.ui.result;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import evvavik.AppTestBase;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.misc.SaveResult;
import evvavik.ou21010518.DBConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class KdBbtResultTest extends AppTestBase {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** From a history row, the BBT result browses the saved readings and sets the period icon. */
    @Test
    public void browsesReadingsAndSetsPeriodIcon() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);   // the screens' AsyncTasks run in turn
        startApp();
        ProductRef.select_type = PID.KD.ordinal();
        KdRef.setProduct(KdRef.PRODUCT.BBT);
        KdRef.SelectMode = ProductRef.KdRfcType = KdRef.MODE.BASAL.ordinal();
        ProductRef.INFO = 0;
        long now = System.currentTimeMillis();
        int[] ids = new int[3];
        for (int i = 0; i < 3; i++) {   // 36.61 two days ago, 36.62 yesterday, 36.63 today
            ProductRef.Systolic = 3661 + i;
            ProductRef.Diastolic = 9790 + i;
            ids[i] = new SaveResult(activity).withDate(new Date(now - (2 - i) * DAY));
        }
        show(SCREEN_TYPE.HISTORY);
        ListView list = activity.getListView();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        frame();
        assertEquals(SCREEN_TYPE.HISTORY_TO_RESULT.ordinal(), ProductRef.screen_type);
        assertTrue(TextCanvas.frame(activity, surface).texts.contains("36.62"));

        tap(KdBbtResult.NextTouch);   // the newer one
        assertTrue(TextCanvas.frame(activity, surface).texts.contains("36.63"));
        int[] gauge = gauge();   // its bar too, on the gauge's 32.00 to 43.90
        assertEquals((3663 - 3200) * gauge[1] / 1190, gauge[0]);
        tap(KdBbtResult.PreNextTouch);
        frame();
        tap(KdBbtResult.PreNextTouch);   // the oldest
        assertTrue(TextCanvas.frame(activity, surface).texts.contains("36.61"));
        assertEquals(ids[0], ProductRef.RESULT_ID);

        tap(KdBbtResult.bloodTouch);
        tap(KdBbtResult.heartTouch);
        SQLiteDatabase db = new DBConnection(activity, KdRef.getDatabaseName() + ProductRef.userId).getReadableDatabase();
        Cursor c = db.query("resultdata", new String[]{"id", "ipd"}, null, null, null, null, "id");
        for (int i = 0; i < 3; i++) {
            assertTrue(c.moveToNext());
            // bit 0 blood, bit 1 heart
            assertEquals(c.getInt(0) == ids[0] ? 3 : 0, c.getInt(1) & 3);
        }
        c.close();
        db.close();
    }

    /** The heights of the gauge's bar and of the gauge, which the bar stands in, in a frame. */
    private int[] gauge() {
        List<RectF> drawn = new ArrayList<>();
        activity.doDraw(new Canvas(surface) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight()));
            }
        });
        for (RectF gauge : drawn)
            for (RectF bar : drawn)
                if (bar.bottom == gauge.bottom && bar.height() < gauge.height() && Math.abs(bar.centerX() - gauge.centerX()) < 2)
                    return new int[]{(int) bar.height(), (int) gauge.height()};
        throw new AssertionError("no bar on the gauge");
    }

    /** A finger lifted in the middle of a touch area of the page, as the last frame drew it. */
    private void tap(int[] area) {
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                (area[0] + area[2]) / 2f, (area[1] + area[3]) / 2f, 0));
        idle();
    }
}

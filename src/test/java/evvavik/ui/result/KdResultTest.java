package evvavik.ui.result;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import evvavik.AppTestBase;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.stub.nfc.ShadowStubIsoDep;
import evvavik.stub.nfc.StubTag;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class KdResultTest extends AppTestBase {

    /** A KD reading shows on the RESULT screen with its value, unit, date and time; °F in °F. */
    @Test
    public void kdReadingShowsOnResult() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);   // the screens' AsyncTasks run in turn
        startApp();
        // a basal thermometer's tag: the reading is saved and its result shown
        activity.onNewIntent(StubTag.kd2188(true, 36.57, 97.83, 0, KdRef.MODE.BASAL.ordinal(),
                PID.KD.ordinal(), "0001").ndefIntent());
        frame();
        assertEquals(SCREEN_TYPE.RESULT.ordinal(), ProductRef.screen_type);
        // the page spans the screen's width (its tables are in a 480x800 space)
        assertTrue(ResultPage.resultBg2[0] > surface.getWidth() * 0.9);
        SQLiteDatabase db = new DBConnection(activity, KdRef.getDatabaseName() + ProductRef.userId).getReadableDatabase();
        Cursor c = db.query("resultdata", new String[]{"mydatetime", "systonic"}, "id = ?",
                new String[]{String.valueOf(ProductRef.RESULT_ID)}, null, null, null);
        assertTrue(c.moveToFirst());
        String saved = c.getString(0);
        assertEquals(3657, c.getInt(1));
        c.close();
        db.close();
        List<String> texts = TextCanvas.frame(activity, surface).texts;
        assertTrue(texts.toString(), texts.containsAll(asList("36.57", "\u2103",
                DBConnection.getDateTimeFormat(saved, "yyyy-MM-dd"),
                DBConnection.getDateTimeFormat(saved, ProductRef.TIME_FORMAT))));

        // the same thermometer set to °F
        activity.onNewIntent(StubTag.kd2188(true, 36.57, 97.83, 1, KdRef.MODE.BASAL.ordinal(),
                PID.KD.ordinal(), "0001").ndefIntent());
        frame();
        texts = TextCanvas.frame(activity, surface).texts;
        assertTrue(texts.toString(), texts.containsAll(asList("97.83", "\u2109")));

        // a forehead reading of the CBT thermometer, the app's last reading, in °F
        show(SCREEN_TYPE.MAIN);
        KdRef.setProduct(KdRef.PRODUCT.CBT);
        KdRef.SelectMode = ProductRef.KdRfcType = KdRef.MODE.FOREHEAD.ordinal();
        ProductRef.Systolic = 365;
        ProductRef.Diastolic = 977;
        ProductRef.resultDate = "2024-03-07";
        ProductRef.resultTime = "08:05";
        show(SCREEN_TYPE.RESULT);
        texts = TextCanvas.frame(activity, surface).texts;
        assertTrue(texts.toString(), texts.containsAll(asList("97.7", "\u2109", "2024-03-07", "08:05")));
    }

    /** Readings outside a mode's range show L/ or H/ instead of a value. */
    @Test
    public void outOfRangeReadings() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);   // the screens' AsyncTasks run in turn
        startApp();
        activity.onNewIntent(StubTag.kd2188(true, 31.5, 88.7, 0, KdRef.MODE.BASAL.ordinal(),
                PID.KD.ordinal(), "0001").ndefIntent());
        frame();
        assertTrue(TextCanvas.frame(activity, surface).texts.contains(" L/ "));

        show(SCREEN_TYPE.MAIN);
        KdRef.setProduct(KdRef.PRODUCT.CBT);
        KdRef.SelectMode = ProductRef.KdRfcType = KdRef.MODE.EAR.ordinal();
        ProductRef.Scale = true;
        ProductRef.Systolic = 319;
        show(SCREEN_TYPE.RESULT);
        assertTrue(TextCanvas.frame(activity, surface).texts.contains(" L/ "));
        ProductRef.Systolic = 440;
        assertTrue(TextCanvas.frame(activity, surface).texts.contains(" H/ "));
        ProductRef.Systolic = 439;
        assertTrue(TextCanvas.frame(activity, surface).texts.contains("43.9"));
    }

    /** A forehead reading's value shows whole inside the table, right of the gauge (60 of the page's 480). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = ShadowStubIsoDep.class)
    public void kdValueShowsInsideTable() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);   // the screens' AsyncTasks run in turn
        startApp();
        controller.newIntent(StubTag.d65s2('f', 1, KdRef.MODE.FOREHEAD.ordinal(), 1000, 3000, 1768).techIntent());
        idle();
        frame();
        final float[] left = new float[1];
        activity.doDraw(new Canvas(surface) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (text.equals("38.4"))
                    left[0] = x - paint.measureText(text);   // the value is right-aligned
            }
        });
        assertTrue(String.valueOf(left[0]), left[0] > surface.getWidth() * 60 / 480f);
    }
}

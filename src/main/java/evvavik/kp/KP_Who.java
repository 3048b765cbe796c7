/*
 * Draws a blood pressure grading chart on a canvas and marks the user's newest saved reading on
 * it. POSInit must run first: it scales one of two layout presets by the width and height ratios
 * into the chart rectangle, and until then doDraw draws nothing. initData loads the newest reading
 * into shared static fields. doDraw paints the bands from the widest grade down, then the marker,
 * placing every value through x and y.
 */
package evvavik.kp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DBConnection;

/**
 * The WHO chart of the blood pressure monitor (the TREND_WHO screen), drawn on the surface: the
 * WHO/ISH grades as nested bands, diastolic across and systolic up (optimal below 120/80, then
 * normal, high normal, grades 1, 2 and 3), with the user's last saved reading marked on it.
 */
public class KP_Who {
    private static final int[] SYS = {120, 130, 140, 160, 180, 200};
    private static final int[] DIA = {80, 85, 90, 100, 110, 120};
    private static final int[] COLOR = {Color.rgb(0, 160, 70), Color.rgb(140, 200, 60), Color.rgb(240, 220, 60),
            Color.rgb(250, 160, 40), Color.rgb(240, 90, 40), Color.rgb(200, 30, 30)};
    private static final int SYS_MIN = 70, DIA_MIN = 40;
    // x, y, width, height
    private static final int[][] chartPos = {{140, 450, 800, 1100}, {560, 260, 800, 640}};

    private static Rect chart;
    private static Paint paint = new Paint();
    private static int systolic, diastolic;

    public static void POSInit(int pos, float wR, float hR, int width, int height) {
        int[] p = chartPos[pos];
        chart = new Rect((int) (p[0] * wR), (int) (p[1] * hR), (int) ((p[0] + p[2]) * wR), (int) ((p[1] + p[3]) * hR));
    }

    public static void paintInit(Typeface typeface) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
    }

    /** The last reading saved for the user (result_data_db_ + user id). */
    public static void initData(EvvaVikActivity act) {
        systolic = diastolic = 0;
        SQLiteDatabase db = new DBConnection(act, "result_data_db_" + ProductRef.userId).getReadableDatabase();
        // Ordered newest first by date, then by id, and limited to one row; an empty table leaves
        // both values 0, so no marker is drawn.
        Cursor c = db.query("resultdata", new String[]{"systonic", "diastonic"}, null, null, null, null,
                "mydatetime DESC , id DESC", "1");
        if (c.moveToFirst()) {
            systolic = c.getInt(0);
            diastolic = c.getInt(1);
        }
        c.close();
        db.close();
    }

    public static void doDraw(EvvaVikActivity act, Canvas canvas) {
        if (chart == null) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        // Widest band first, so each smaller grade paints over it, leaving nested rectangles that
        // share the bottom-left corner.
        for (int g = SYS.length - 1; g >= 0; g--) {
            paint.setColor(COLOR[g]);
            canvas.drawRect(chart.left, y(SYS[g]), x(DIA[g]), chart.bottom, paint);
        }
        if (systolic > 0) {
            paint.setColor(Color.BLACK);
            // Readings above 120 diastolic or 200 systolic are clamped to the chart's far right or
            // top edge.
            canvas.drawCircle(x(Math.min(diastolic, DIA[DIA.length - 1])), y(Math.min(systolic, SYS[SYS.length - 1])),
                    chart.width() / 40f, paint);
        }
    }

    private static float x(int dia) {
        // Maps diastolic 40 to 120 across the width, values below 40 sitting at the left; for
        // example, 80 gives (80-40)/80 = 0.5 of the width.
        return chart.left + (Math.max(dia, DIA_MIN) - DIA_MIN) * chart.width() / (float) (DIA[DIA.length - 1] - DIA_MIN);
    }

    private static float y(int sys) {
        // Maps systolic 70 to 200 upward from the bottom; for example, 135 gives (135-70)/130 =
        // 0.5 of the height.
        return chart.bottom - (Math.max(sys, SYS_MIN) - SYS_MIN) * chart.height() / (float) (SYS[SYS.length - 1] - SYS_MIN);
    }
}

package evvavik.ui.measure;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;

/**
 * The measure page of the KD-3160 temperature beacon: the last temperature that the beacon sent,
 * the line of the last readings under it, the pill icon and the battery. The activity's timers
 * feed it: setiTemp and drawTempLine each second with ProductRef.Systolic (°C×100), showTemp
 * every 5 s for the alarm. The pill icon (Pill_XY: left, top, right, bottom) is dim (PillAlpha
 * 100) until a tap marks the pill taken (255, isPillTouch) for a minute.
 */
public class BeaconMeasure extends MeasurePage {
    public static int[] Pill_XY = new int[4];
    public static int PillAlpha = 100;
    public static boolean isPillTouch = false;
    /** The temperature the alarm checks, °C. */
    public static float showTemp = 0;

    /** The last reading, °C×100; 0 before the first. */
    private static int iTemp = 0;
    /** The readings of the last two minutes, °C×100, oldest first. */
    private static final int[] line = new int[120];
    private static int lineCount = 0;
    /** The line's range, as the activity's filter: 32 to 44 °C. */
    private static final int LINE_MIN = 3200, LINE_MAX = 4400;

    private final String deviceName;
    private Rect lineRect;
    private final Paint paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BeaconMeasure(EvvaVikActivity activity, String deviceName) {
        super(activity);
        this.deviceName = deviceName;
    }

    /** A new beacon: its readings start again. */
    public static synchronized void DataInit() {
        iTemp = 0;
        showTemp = 0;
        lineCount = 0;
    }

    public static void setiTemp(int temperature) {
        iTemp = temperature;
    }

    /** Adds a reading at the end of the line; past its length the oldest goes. */
    public static synchronized void drawTempLine(int temperature) {
        if (lineCount == line.length) {
            System.arraycopy(line, 1, line, 0, line.length - 1);
            lineCount--;
        }
        line[lineCount++] = temperature;
    }

    @Override
    public void POSInit(int pos, float wR, float hR, int width, int height) {
        super.POSInit(pos, wR, hR, width, height);
        Pill_XY = new int[]{modeRect.left, modeRect.top, modeRect.right, modeRect.bottom};
        // the line takes the row where other pages have their buttons
        lineRect = new Rect(smsRect.left, startRect.top, emailRect.right, startRect.bottom);
    }

    @Override
    public void doDraw(EvvaVikActivity act, Canvas canvas) {
        super.doDraw(act, canvas);
        drawIcon(canvas, R.drawable.kd_mode_pill, modeRect, PillAlpha);
        paintLine.setColor(Color.LTGRAY);
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeWidth(2);
        canvas.drawRect(lineRect, paintLine);
        paintLine.setColor(Color.RED);
        paintLine.setStrokeWidth(4);
        synchronized (BeaconMeasure.class) {
            float step = lineRect.width() / (float) (line.length - 1);
            for (int i = 1; i < lineCount; i++) {
                canvas.drawLine(lineRect.left + (i - 1) * step, lineY(line[i - 1]),
                        lineRect.left + i * step, lineY(line[i]), paintLine);
            }
        }
    }

    private float lineY(int temperature) {
        int t = Math.max(LINE_MIN, Math.min(LINE_MAX, temperature));
        return lineRect.bottom - (t - LINE_MIN) * lineRect.height() / (float) (LINE_MAX - LINE_MIN);
    }

    @Override
    protected int iconRes() {
        return R.drawable.main_kd;
    }

    @Override
    protected String valueText() {
        if (iTemp == 0) {
            return NO_VALUE;
        }
        float celsius = iTemp / 100f;
        return String.format("%.1f", ProductRef.Scale ? celsius : celsius * 9 / 5 + 32);
    }

    @Override
    protected String unitText() {
        return temperatureUnit();
    }

    @Override
    protected String statusText() {
        return deviceName + "  " + context.getString(R.string.measure_battery, ProductRef.bat);
    }
}

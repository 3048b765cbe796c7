package evvavik.ui.measure;

import android.graphics.Canvas;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;

/**
 * The measure page of the KS-4310/4320 mats: the diaper's last humidity (ProductRef.Humidity,
 * hundredths of a percent) and its state, wet once the activity's diaper check raised its alarm
 * (EvvaVikActivity.isDiaperAlarm), the mat's temperature and battery, and how long it has been
 * in use (ProductRef.matUseTimeHr/Min/Sec).
 */
public class MatMeasure extends MeasurePage {
    /** A day after measuring starts, the mat asks to be taken out (SharedPrefsUtil.RECYCLER_IN). */
    private static final long RECYCLER_IN_TIME = 24 * 60 * 60 * 1000L;

    private final String deviceName;

    public MatMeasure(EvvaVikActivity activity, String deviceName) {
        super(activity);
        this.deviceName = deviceName;
    }

    /** Milliseconds from the start of measuring to the take-out notice. */
    public static long getRecyclerInTime() {
        return RECYCLER_IN_TIME;
    }

    @Override
    public void doDraw(EvvaVikActivity act, Canvas canvas) {
        super.doDraw(act, canvas);
        drawIcon(canvas, EvvaVikActivity.isDiaperAlarm ? R.drawable.status_humidity_4_3 : R.drawable.status_humidity_4_0,
                modeRect, 255);
        paintText.setTextSize(statusPOS[2]);
        canvas.drawText(act.getString(R.string.mat_use_time, ProductRef.matUseTimeHr, ProductRef.matUseTimeMin,
                ProductRef.matUseTimeSec), startRect.centerX(), startRect.centerY(), paintText);
    }

    @Override
    protected int iconRes() {
        return R.drawable.kd_mode_object;
    }

    @Override
    protected String valueText() {
        return ProductRef.Humidity == 0 ? NO_VALUE : String.format("%.1f", ProductRef.Humidity / 100f);
    }

    @Override
    protected String unitText() {
        return "%";
    }

    @Override
    protected String statusText() {
        return deviceName + "  " + context.getString(EvvaVikActivity.isDiaperAlarm ? R.string.mat_wet : R.string.mat_dry)
                + "  " + AnimmalMeasure.matTemperature()
                + "  " + context.getString(R.string.measure_battery, ProductRef.bat);
    }
}

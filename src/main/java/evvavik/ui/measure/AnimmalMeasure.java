package evvavik.ui.measure;

import android.graphics.Canvas;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

/**
 * The measure page of the KS-4390 mat beacon: the humidity level's picture, the last humidity
 * (ProductRef.Humidity, hundredths of a percent) and under it the mat's temperature
 * (ProductRef.temperature, °C×100) and battery. The activity's 1 s timer sets the picture with
 * setBitmap4390.
 */
public class AnimmalMeasure extends MeasurePage {
    /** The humidity level's drawable. */
    private static int bitmap4390 = KdRef.getHumidityDrawableRes(0);

    public AnimmalMeasure(EvvaVikActivity activity, String deviceName) {
        super(activity);
    }

    public static void setBitmap4390(int humidity) {
        bitmap4390 = KdRef.getHumidityDrawableRes(humidity / 100);
    }

    @Override
    public void doDraw(EvvaVikActivity act, Canvas canvas) {
        super.doDraw(act, canvas);
        drawIcon(canvas, bitmap4390, modeRect, 255);
    }

    @Override
    protected int iconRes() {
        return R.drawable.kd_mode_humidity;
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
        return matTemperature() + "  " + context.getString(R.string.measure_battery, ProductRef.bat);
    }

    /** The mat's temperature (°C×100) in the unit set, or nothing before the first reading. */
    static String matTemperature() {
        if (ProductRef.temperature == 0) {
            return "";
        }
        float celsius = ProductRef.temperature / 100f;
        return String.format("%.1f", ProductRef.Scale ? celsius : celsius * 9 / 5 + 32) + temperatureUnit();
    }
}

/*
 * Saves thermometer readings through SaveResult with chosen dates and modes, then opens the trend
 * screen and reads the chart's y values back from the activity's trend page. The save and trend
 * helpers both write the shared ProductRef fields (KdRfcType, screen_type and the reading), so a
 * test sets the mode again after saving before it draws a trend. One test checks the order and the
 * mode filter of the line and bar charts; the other checks which page class four modes get and
 * what each series holds.
 */
package evvavik.ui.trend;

import com.evvavik.dev.R;

import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.misc.SaveResult;
import evvavik.ui.measure.ScreenTestBase;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class TrendTest extends ScreenTestBase {

    /** Saves a reading of the current KD product in a mode, as the app saves it. */
    private void save(KdRef.MODE mode, int systonic, String when) throws Exception {
        ProductRef.KdRfcType = mode.ordinal();
        ProductRef.Systolic = systonic;
        // Diastolic gets the Fahrenheit reading ×10 of the Celsius ×10 value: 370 gives 370 * 9 /
        // 5 + 320 = 986, that is 98.6.
        ProductRef.Diastolic = systonic * 9 / 5 + 320;
        // Locale.US keeps the parse of the date text independent of the device's default locale.
        new SaveResult(activity).withDate(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(when));
    }

    private TrendPage page() {
        // trendPage is read by reflection, so renaming that field of the activity breaks these
        // tests.
        return ReflectionHelpers.getField(activity, "trendPage");
    }

    /** The trend screen of a mode, drawn again. */
    private void trend(KdRef.MODE mode) {
        ProductRef.KdRfcType = mode.ordinal();
        ProductRef.screen_type = SCREEN_TYPE.TREND_LINE.ordinal();
        ProductRef.refashScreen = true;
        frame();
        frame();
    }

    /** The y values of a series of the chart. */
    private List<Double> chart(int series) {
        XYSeries s = page().getBarChartDataset().getSeriesAt(series);
        List<Double> ys = new ArrayList<>();
        for (int i = 0; i < s.getItemCount(); i++) {
            ys.add(s.getY(i));
        }
        return ys;
    }

    /** The thermometer's trend, as lines and as bars, charts its saved readings of the mode shown, oldest first. */
    @Test
    public void trendOfSavedReadings() throws Exception {
        startApp();
        selectProduct(R.string.kd_cbt);
        KdRef.MODE shown = KdRef.MODE.values()[ProductRef.KdRfcType];
        // The readings are saved out of date order; the chart must list them by date, 36.1 (1
        // March), 36.5 (2 March), 37.0 (3 March).
        save(shown, 370, "2024-03-03 08:00");
        save(shown, 361, "2024-03-01 08:00");
        // This 38.0 reading goes to a mode other than the one shown, so it must be left out of the
        // chart.
        save(shown == KdRef.MODE.EAR ? KdRef.MODE.FOREHEAD : KdRef.MODE.EAR, 380, "2024-03-02 09:00");
        save(shown, 365, "2024-03-02 08:00");
        // save left KdRfcType at the last saved mode, so the shown mode is set back before the
        // trend is opened.
        ProductRef.KdRfcType = shown.ordinal();
        press(R.drawable.view_trend);
        assertEquals(SCREEN_TYPE.TREND_LINE.ordinal(), ProductRef.screen_type);
        assertEquals(asList(36.1, 36.5, 37.0), chart(0));
        assertArrayEquals(new String[]{"Line"}, TrendPage.lineType);
        press(R.drawable.view_trend_bar);
        assertEquals(SCREEN_TYPE.TREND_BAR.ordinal(), ProductRef.screen_type);
        assertEquals(asList(36.1, 36.5, 37.0), chart(0));
        assertArrayEquals(new String[]{"Bar"}, TrendPage.lineType);
    }

    /** The trend page of each kind of mode: basal, the KD-3033's two charts, the pill beacon, and one with no readings. */
    @Test
    public void trendPagesByMode() throws Exception {
        startApp();
        KdRef.setProduct(KdRef.PRODUCT.BBT);
        // The basal reading is given in hundredths: 3657 charts as 36.57, while the other modes'
        // 251 and 372 chart as tenths.
        save(KdRef.MODE.BASAL, 3657, "2024-03-01 07:00");
        KdRef.setProduct(KdRef.PRODUCT.CBT);
        // The humidity is saved with the outside humidity reading and charts as the second series,
        // 55.0; it is cleared before the pill reading.
        ProductRef.Humidity = 55;
        save(KdRef.MODE.OUTSIDE_HUMIDITY, 251, "2024-03-01 07:00");
        ProductRef.Humidity = 0;
        save(KdRef.MODE.PILL, 372, "2024-03-01 07:00");

        trend(KdRef.MODE.BASAL);
        assertEquals(KdBbtTrendWithMpa.class, page().getClass());
        assertEquals(asList(36.57), chart(0));

        trend(KdRef.MODE.OUTSIDE_HUMIDITY);
        assertEquals(Kd3033Trend.class, page().getClass());
        assertEquals(asList(25.1), chart(0));
        assertEquals(asList(55.0), chart(1));
        // Both charts of this page must be attached to the activity's layout frame.
        assertSame(activity.layoutFrame, Kd3033Trend.KD3033_Temperature.getParent());
        assertSame(activity.layoutFrame, Kd3033Trend.KD3033_Humidity.getParent());

        trend(KdRef.MODE.PILL);
        assertEquals(iBeaconTrend.class, page().getClass());
        assertEquals(asList(37.2), chart(0));

        // No EAR reading was saved, so the screen stays on the line trend with an empty series.
        trend(KdRef.MODE.EAR);
        assertEquals(SCREEN_TYPE.TREND_LINE.ordinal(), ProductRef.screen_type);
        assertEquals(asList(), chart(0));
    }
}

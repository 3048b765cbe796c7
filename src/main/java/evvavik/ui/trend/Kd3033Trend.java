package evvavik.ui.trend;

import android.graphics.Color;
import android.view.View;

import org.achartengine.ChartFactory;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

/**
 * The KD-3033 hygrometer's trend (mode OUTSIDE_HUMIDITY): temperature and humidity (the
 * temperature column, in percent) of the readings saved in that mode, as two charts one above
 * the other. The activity asks getView for the temperature chart while KD3033_Temperature is
 * still null, then for the humidity chart, and keeps both here.
 */
public class Kd3033Trend extends TrendPage {
    public static View KD3033_Temperature;
    public static View KD3033_Humidity;

    public Kd3033Trend() {
        addSeries("temperature", Color.RED);
        addSeries("humidity", Color.BLUE);
    }

    @Override
    public View getView(EvvaVikActivity act, int width, int height) {
        initData(act);
        int s = KD3033_Temperature == null ? 0 : 1;
        XYMultipleSeriesDataset one = new XYMultipleSeriesDataset();
        one.addSeries(dataset.getSeriesAt(s));
        XYMultipleSeriesRenderer r = new XYMultipleSeriesRenderer();
        r.addSeriesRenderer(renderer.getSeriesRendererAt(s));
        return ChartFactory.getCombinedXYChartView(act, one, r, new String[]{types()[s]});
    }

    @Override
    public void initData(EvvaVikActivity act) {
        read(act, KdRef.getDatabaseName() + ProductRef.userId, "heartrate = ?",
                new String[]{String.valueOf(KdRef.MODE.OUTSIDE_HUMIDITY.ordinal())},
                new String[]{temperatureColumn(), "temperature"}, new double[]{10, 1});
    }
}

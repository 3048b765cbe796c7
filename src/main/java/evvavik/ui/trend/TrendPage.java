package evvavik.ui.trend;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.view.View;

import org.achartengine.ChartFactory;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Arrays;

import evvavik.TREND_TYPE;
import evvavik.com.mainpage.APP;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DBConnection;

/**
 * Base of the trend pages: a chart of the saved readings (DBConnection's resultdata) of the
 * selected product and user. The activity sets the chart type and the layout, adds the view of
 * getView and then calls initData, which reads the readings again into the same dataset. A page
 * that has no readings to show keeps its empty dataset. typePOS is the chart-type row under the
 * chart (x, y, width, height); lineType the chart type of each series, as ChartFactory takes it.
 */
public class TrendPage {
    protected static final String LINE = "Line";
    protected static final String BAR = "Bar";
    protected static final double[] TENTHS = {10};

    public static int[] typePOS = new int[4];
    public static String[] lineType = {LINE};

    protected TREND_TYPE trendType = TREND_TYPE.LINE;
    protected final XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    protected final XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

    public void setTrendType(TREND_TYPE type) {
        trendType = type;
        lineType = types();
    }

    /** The chart type of each series: bars or lines, as set. */
    protected String[] types() {
        String[] types = new String[Math.max(1, dataset.getSeriesCount())];
        Arrays.fill(types, trendType == TREND_TYPE.BAR ? BAR : LINE);
        return types;
    }

    /** pos is the layout row (0 portrait, 1 landscape); width and height are the content's. */
    public void POSInit(int pos, float wR, float hR, int width, int height) {
        // the content runs from top_area_position[1] to bottom_area_position[0] percent of the frame
        float frameHeight = height * 100f / (APP.bottom_area_position[0] - APP.top_area_position[1]);
        int top = (int) (APP.top_area_position[1] * frameHeight / 100);
        // the row is as high as a bar button (UiListFrame.mainGroupHeight), at the content's bottom
        int size = (int) Math.min(width / 6f,
                (APP.top_area_position[1] - APP.top_area_position[0]) * frameHeight / 100 * 0.9f);
        typePOS = new int[]{0, top + height - size, size, size};
    }

    /** The page sets no font: the chart keeps its own. */
    public void paintInit(Typeface typeface) {
    }

    /** The chart of the page's readings, read now; the activity gives it its size. */
    public View getView(EvvaVikActivity act, int width, int height) {
        initData(act);
        return ChartFactory.getCombinedXYChartView(act, dataset, renderer, types());
    }

    /** Reads the readings into the dataset. */
    public void initData(EvvaVikActivity act) {
    }

    public XYMultipleSeriesDataset getBarChartDataset() {
        return dataset;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return renderer;
    }

    /** Adds a series, drawn in color, that initData fills. */
    protected void addSeries(String title, int color) {
        dataset.addSeries(new XYSeries(title));
        XYSeriesRenderer r = new XYSeriesRenderer();
        r.setColor(color);
        renderer.addSeriesRenderer(r);
    }

    /**
     * Refills series i with column columns[i] divided by divisors[i], from the rows of database
     * dbName that match selection, oldest first; x is a row's place in that order.
     */
    protected void read(Context context, String dbName, String selection, String[] args, String[] columns,
                        double[] divisors) {
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            dataset.getSeriesAt(s).clear();
        }
        SQLiteDatabase db = new DBConnection(context, dbName).getReadableDatabase();
        Cursor c = db.query("resultdata", columns, selection, args, null, null, "mydatetime , id");
        for (int i = 0; c.moveToNext(); i++) {
            for (int s = 0; s < columns.length; s++) {
                dataset.getSeriesAt(s).add(i, c.getInt(s) / divisors[s]);
            }
        }
        c.close();
        db.close();
    }

    /** The column of a temperature in the unit set: tenths of °C (systonic) or of °F (diastonic). */
    protected static String temperatureColumn() {
        return ProductRef.Scale ? "systonic" : "diastonic";
    }
}

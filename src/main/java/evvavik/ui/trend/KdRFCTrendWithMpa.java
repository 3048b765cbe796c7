package evvavik.ui.trend;

import android.graphics.Color;

import java.text.SimpleDateFormat;
import java.util.Locale;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

/**
 * The trend of a KD thermometer mode: the temperatures saved in the current KD product's database
 * in that mode (ProductRef.KdRfcType, kept in the heartrate column). For the mat (a mode that no
 * KD device has, or none) it is the mat's temperature and humidity on the day of
 * ProductRef.startCalendar, which the last/next page buttons move.
 */
public class KdRFCTrendWithMpa extends TrendPage {
    private final boolean mat;

    public KdRFCTrendWithMpa() {
        mat = ProductRef.KdRfcType < 0 || ProductRef.KdRfcType >= KdRef.MODE.values().length
                || KdRef.getProduct(KdRef.MODE.values()[ProductRef.KdRfcType]) == null;
        addSeries("temperature", Color.RED);
        if (mat) {
            addSeries("humidity", Color.BLUE);
        }
    }

    @Override
    public void initData(EvvaVikActivity act) {
        if (mat) {
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(ProductRef.startCalendar.getTime());
            read(act, "result_data_db_mat_" + ProductRef.userId, "mydatetime LIKE ?", new String[]{day + "%"},
                    new String[]{temperatureColumn(), "temperature"}, new double[]{10, 100});
        } else {
            read(act, KdRef.getDatabaseName() + ProductRef.userId, "heartrate = ?",
                    new String[]{String.valueOf(ProductRef.KdRfcType)}, new String[]{temperatureColumn()}, TENTHS);
        }
    }
}

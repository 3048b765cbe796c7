package evvavik.ui.trend;

import android.graphics.Color;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

/** The basal body temperature trend: every temperature saved in the BBT product's database, in hundredths. */
public class KdBbtTrendWithMpa extends TrendPage {

    public KdBbtTrendWithMpa() {
        addSeries("temperature", Color.RED);
    }

    @Override
    public void initData(EvvaVikActivity act) {
        read(act, "kd_result_data_db_" + KdRef.PRODUCT.BBT + ProductRef.userId, null, null,
                new String[]{temperatureColumn()}, new double[]{100});
    }
}

package evvavik.ui.trend;

import android.graphics.Color;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

/**
 * The trend of a BLE beacon: for the KS-4390 mat beacon (mode HUMIDITY) the minute averages of
 * humidity (hundredths of a percent) and temperature in its database; otherwise the KD-3160
 * temperature beacon's minute averages, kept in the KD CBT database in mode PILL.
 */
public class iBeaconTrend extends TrendPage {
    private final boolean humidity;

    public iBeaconTrend() {
        humidity = ProductRef.KdRfcType == KdRef.MODE.HUMIDITY.ordinal();
        if (humidity) {
            addSeries("humidity", Color.BLUE);
        }
        addSeries("temperature", Color.RED);
    }

    @Override
    public void initData(EvvaVikActivity act) {
        if (humidity) {
            read(act, "ks_result_data_db_KS4390" + ProductRef.userId, null, null,
                    new String[]{"temperature", temperatureColumn()}, new double[]{100, 10});
        } else {
            read(act, "kd_result_data_db_" + KdRef.PRODUCT.CBT + ProductRef.userId, "heartrate = ?",
                    new String[]{String.valueOf(KdRef.MODE.PILL.ordinal())}, new String[]{temperatureColumn()}, TENTHS);
        }
    }
}

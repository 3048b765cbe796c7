package evvavik.misc;

import android.content.ContentValues;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.KdFormatRFC;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;

/**
 * Saves a reading in the result database of its product and user (table resultdata of
 * DBConnection), where the history pages read it. A row already there with the same values is
 * not saved twice.
 */
public class SaveResult {
    /** The databases of the beacons, as the delete task names them (the user id follows). */
    static final String KD3160_DB = "kd_result_data_db_CBT";
    static final String KS4390_DB = "ks_result_data_db_KS4390";

    private final Context context;

    public SaveResult(Context context) {
        this.context = context;
    }

    /** The current reading (ProductRef) of the selected family, dated date; it becomes RESULT_ID. */
    public int withDate(Date date) {
        setResultDateTime(date);
        if (ProductRef.select_type == PID.KP.ordinal()) {
            ProductRef.RESULT_ID = save("result_data_db_", ProductRef.Systolic, ProductRef.Diastolic,
                    ProductRef.Pulse, ProductRef.INFO, 0, date);
        } else {
            ProductRef.RESULT_ID = save(DataEdit.dbName(ProductRef.select_type), ProductRef.Systolic, ProductRef.Diastolic,
                    ProductRef.KdRfcType, ProductRef.INFO, ProductRef.Humidity, date);
        }
        return ProductRef.RESULT_ID;
    }

    /**
     * A KD reading as its format holds it: it becomes the current reading (ProductRef) and
     * RESULT_ID. The KS-4390 mat beacon's format (mode HUMIDITY) saves the minute average instead,
     * ProductRef.Humidity with the mat's temperature, in the mat beacon's database.
     */
    public int Data(KdFormatRFC format) {
        if (format.getMode() == KdRef.MODE.HUMIDITY.ordinal()) {
            return save(KS4390_DB, ProductRef.temperature / 10, ProductRef.temperature * 9 / 50 + 320,
                    format.getMode(), 0, ProductRef.Humidity, new Date());
        }
        ProductRef.Systolic = format.getTemperature();
        ProductRef.Diastolic = format.getTemperature() * 9 / 5 + 320;
        ProductRef.KdRfcType = format.getMode();
        ProductRef.calendar.setTime(format.getDate());
        setResultDateTime(format.getDate());
        ProductRef.RESULT_ID = save(KdRef.getDatabaseName(), ProductRef.Systolic, ProductRef.Diastolic,
                ProductRef.KdRfcType, ProductRef.INFO, ProductRef.Humidity, format.getDate());
        return ProductRef.RESULT_ID;
    }

    /** The KD-3160 beacon's minute average, temperature in °C×100, kept in tenths beside the CBT readings. */
    public int Data(KdFormatRFC format, int temperature) {
        return save(KD3160_DB, temperature / 10, temperature * 9 / 50 + 320, format.getMode(), 0, 0, new Date());
    }

    /** A KS-4310/4320 mat's reading, °C×100 kept in tenths, with its humidity, in the mat's database and mode (OBJECT). */
    public int mat(int temperature, int humidity) {
        return save("result_data_db_mat_", temperature / 10, temperature * 9 / 50 + 320,
                KdRef.MODE.OBJECT.ordinal(), 0, humidity, new Date());
    }

    /** A memory of the KD-2206, °C×10, in the DTT database, in the mode that its history shows. */
    public int kd2206(int celsius, Date date) {
        return save("kd_result_data_db_" + KdRef.PRODUCT.DTT, celsius, celsius * 9 / 5 + 320,
                ProductRef.KdRfcType, 0, 0, date);
    }

    /** The date and time that the result pages show for the current reading, as the history lists write them. */
    private static void setResultDateTime(Date date) {
        ProductRef.resultDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
        ProductRef.resultTime = new SimpleDateFormat(ProductRef.TIME_FORMAT, Locale.US).format(date);
    }

    private int save(String db, int systonic, int diastonic, int heartrate, int ipd, int temperature, Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        ContentValues values = new ContentValues();
        values.put("mydatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date));
        values.put("year", c.get(Calendar.YEAR));
        values.put("month", c.get(Calendar.MONTH) + 1);
        values.put("day", c.get(Calendar.DAY_OF_MONTH));
        values.put("hour", c.get(Calendar.HOUR_OF_DAY));
        values.put("minute", c.get(Calendar.MINUTE));
        values.put("second", 0);
        values.put("systonic", systonic);
        values.put("diastonic", diastonic);
        values.put("heartrate", heartrate);
        values.put("ipd", ipd);
        values.put("temperature", temperature);
        return DBConnection.queryDbThenSave(context, values, db);
    }
}

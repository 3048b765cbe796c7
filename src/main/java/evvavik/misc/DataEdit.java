package evvavik.misc;

import android.content.ContentValues;
import android.content.Context;

import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.ke.KeRef;
import evvavik.ki.KiRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;

/**
 * Edits a saved reading in place: its flags (INFO, kept in the ipd column) and its time.
 */
public class DataEdit {
    private final Context context;

    public DataEdit(Context context) {
        this.context = context;
    }

    /** Sets the flags of reading id in the database of product family pid. */
    public void changeTo(int pid, int id, int info) {
        ContentValues values = new ContentValues();
        values.put("ipd", info);
        DBConnection.editDb(context, values, dbName(pid), id, true);
    }

    /** Sets the flags and the time (HH:mm) of the current reading (ProductRef.RESULT_ID). */
    public void changeTo(int info, String time) {
        ContentValues values = new ContentValues();
        values.put("ipd", info);
        if (ProductRef.resultDate != null && time != null) {
            values.put("mydatetime", ProductRef.resultDate + " " + time);
        }
        DBConnection.editDb(context, values, dbName(ProductRef.select_type), ProductRef.RESULT_ID, true);
    }

    /** The result database of a product family, without the user id. */
    static String dbName(int pid) {
        switch (PID.values()[pid]) {
            case KP:
                return "result_data_db_";
            case KI:
                return "ki_result_data_db_" + KiRef.MODE.values()[KiRef.SelectMode];
            case KE:
                return "ke_result_data_db_" + KeRef.MODE.values()[KeRef.SelectMode];
            case KB:
                return "kb_result_data_db_";
            case KG:
                return "kg_result_data_db_";
            default:
                return KdRef.getDatabaseName();
        }
    }
}

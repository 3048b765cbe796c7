package evvavik.ou21010518;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import evvavik.com.mainpage.ProductRef;

/**
 * One result database (one per product, mode and user, e.g. "kd_result_data_db_CBT0"), each
 * holding its readings in the table resultdata.
 */
public class DBConnection extends SQLiteOpenHelper {
    private static final int VERSION = 1;

    public DBConnection(Context context, String dbName) {
        super(context, dbName, null, VERSION);
    }

    /**
     * mydatetime is "yyyy-MM-dd HH:mm[:ss]"; systonic/diastonic hold the reading (°C and °F in
     * tenths for thermometers, weight and BMI for scales), heartrate the pulse or the KD mode,
     * ipd the icon or flags, temperature the period or humidity, uid the picture of the reading.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE resultdata (id INTEGER PRIMARY KEY AUTOINCREMENT, mydatetime TEXT, "
                + "year INTEGER, month INTEGER, day INTEGER, hour INTEGER, minute INTEGER, second INTEGER, "
                + "systonic INTEGER, diastonic INTEGER, heartrate INTEGER, ipd INTEGER, "
                + "temperature INTEGER, uid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Re-formats a stored mydatetime with the given pattern, e.g. "2024-03-07 08:05" with "HH:mm"
     * gives "08:05". Text that does not parse is returned as it is.
     */
    public static String getDateTimeFormat(String datetime, String format) {
        if (datetime == null)
            return null;
        String pattern = datetime.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm";
        try {
            Date date = new SimpleDateFormat(pattern).parse(datetime);
            return new SimpleDateFormat(format).format(date);
        } catch (ParseException e) {
            return datetime;
        }
    }

    /**
     * Writes values into the row with the given id of database dbName (with ProductRef.userId
     * appended when withUserId is set).
     */
    public static void editDb(Context context, ContentValues values, String dbName, int id, boolean withUserId) {
        DBConnection helper = new DBConnection(context, withUserId ? dbName + ProductRef.userId : dbName);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.update("resultdata", values, "id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Saves one reading in database dbPrefix + ProductRef.userId unless a row with the same
     * values is already there, and gives the id of the row that holds it.
     */
    public static int queryDbThenSave(Context context, ContentValues values, String dbPrefix) {
        DBConnection helper = new DBConnection(context, dbPrefix + ProductRef.userId);
        SQLiteDatabase db = helper.getWritableDatabase();
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (Map.Entry<String, Object> e : values.valueSet()) {
            if (where.length() > 0)
                where.append(" AND ");
            if (e.getValue() == null) {
                where.append(e.getKey()).append(" IS NULL");
            } else {
                where.append(e.getKey()).append(" = ?");
                args.add(String.valueOf(e.getValue()));
            }
        }
        int id;
        Cursor cursor = db.query("resultdata", new String[]{"id"}, where.toString(),
                args.toArray(new String[0]), null, null, "id DESC");
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        } else {
            id = (int) db.insert("resultdata", null, values);
        }
        cursor.close();
        db.close();
        return id;
    }

    /** queryDbThenSave for a KD database, dbName being KdRef.getDatabaseName(). */
    public static int queryKdDbThenSave(Context context, ContentValues values, String dbName) {
        return queryDbThenSave(context, values, dbName);
    }
}

/*
 * Checks the KD result databases and the typed settings store under Robolectric. Readings go
 * through queryKdDbThenSave into a database named from the product plus the current user id, and
 * column() reads one column back in id order to see where each reading landed. Saving the same
 * reading twice returns the first row's id. editDb changes a row either in the user's database or
 * in the database named exactly. SharedPrefsUtil keeps ints, booleans and strings apart in the
 * "data" preferences file.
 */
package evvavik.ou21010518;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** The result databases: one per KD product and user; a reading saved once; typed settings. */
@RunWith(RobolectricTestRunner.class)
public class DBConnectionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * systonic holds tenths of °C, and diastonic the same value in tenths of °F from integer
     * arithmetic. For 372, 372 * 9 / 5 is 669 with the fraction dropped, plus 320 gives 989.
     */
    private static ContentValues reading(String dateTime, int celsius) {
        ContentValues values = new ContentValues();
        values.put("mydatetime", dateTime);
        values.put("systonic", celsius);
        values.put("diastonic", celsius * 9 / 5 + 320);
        values.put("heartrate", 8);
        return values;
    }

    /**
     * Opens the named database through DBConnection and returns one column of resultdata ordered
     * by id, each row at its cursor position. A table with no rows gives an empty array.
     */
    private String[] column(String db, String column) {
        SQLiteDatabase d = new DBConnection(context, db).getReadableDatabase();
        try (Cursor c = d.query("resultdata", new String[]{column}, null, null, null, null, "id")) {
            String[] values = new String[c.getCount()];
            while (c.moveToNext())
                values[c.getPosition()] = c.getString(0);
            return values;
        }
    }

    @Test
    public void eachProductAndUserHasItsDatabase() {
        // getDatabaseName() follows the product last set, so each product is set before its name
        // is read. The names carry no user id.
        String[] names = new String[KdRef.PRODUCT.values().length];
        for (KdRef.PRODUCT p : KdRef.PRODUCT.values()) {
            KdRef.setProduct(p);
            names[p.ordinal()] = KdRef.getDatabaseName();
        }
        assertEquals("[kd_result_data_db_BBT, kd_result_data_db_CBT, kd_result_data_db_DTT, kd_result_data_db_NFC]",
                java.util.Arrays.toString(names));

        // the reading goes to the database of the current product and user
        KdRef.setProduct(KdRef.PRODUCT.CBT);
        ProductRef.userId = 2;
        // With userId 2 the row lands in kd_result_data_db_CBT2, so the user id is added to the
        // given name when saving. User 0's database stays empty.
        int id = DBConnection.queryKdDbThenSave(context, reading("2024-03-07 08:05", 372), KdRef.getDatabaseName());
        assertEquals(1, column("kd_result_data_db_CBT2", "id").length);
        assertEquals(0, column("kd_result_data_db_CBT0", "id").length);

        // the same reading again is not saved twice; another one is
        assertEquals(id, DBConnection.queryKdDbThenSave(context, reading("2024-03-07 08:05", 372), KdRef.getDatabaseName()));
        assertNotEquals(id, DBConnection.queryKdDbThenSave(context, reading("2024-03-07 08:05", 373), KdRef.getDatabaseName()));
        assertEquals("[372, 373]", java.util.Arrays.toString(column("kd_result_data_db_CBT2", "systonic")));

        // editDb's boolean: the user's database, or the name as given
        ContentValues flags = new ContentValues();
        flags.put("ipd", 5);
        // With true the user id is added, so row id in CBT2 gets ipd 5 and the second row keeps
        // null. With false the full name is used as given, and id + 1 reaches the row saved right
        // after.
        DBConnection.editDb(context, flags, KdRef.getDatabaseName(), id, true);
        assertEquals("[5, null]", java.util.Arrays.toString(column("kd_result_data_db_CBT2", "ipd")));
        DBConnection.editDb(context, flags, "kd_result_data_db_CBT2", id + 1, false);
        assertEquals("[5, 5]", java.util.Arrays.toString(column("kd_result_data_db_CBT2", "ipd")));
    }

    @Test
    public void settingsKeepTheirType() {
        // An unset key returns the given default.
        assertEquals(3, SharedPrefsUtil.getValue(context, "kdunit", 3));
        SharedPrefsUtil.putValue(context, "kdunit", 1);
        SharedPrefsUtil.putValue(context, "isAlertMAT", true);
        SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_EMAIL, "ann@example.com");
        // Each value reads back through the getter overload of its own type.
        assertEquals(1, SharedPrefsUtil.getValue(context, "kdunit", 3));
        assertEquals(true, SharedPrefsUtil.getValue(context, "isAlertMAT", false));
        assertEquals("ann@example.com", SharedPrefsUtil.getValue(context, SharedPrefsUtil.REG_EMAIL, null));
        // the activity reads the same file as "data"
        assertEquals(1, context.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("kdunit", 0));
        // a null string removes the key
        SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_EMAIL, (String) null);
        assertNull(SharedPrefsUtil.getValue(context, SharedPrefsUtil.REG_EMAIL, null));
    }
}

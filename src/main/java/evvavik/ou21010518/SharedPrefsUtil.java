/*
 * Wraps the app's one private SharedPreferences file with getValue and putValue overloads for
 * boolean, int and String, each looking up the file by name and writing with apply. The rest are
 * public static fields used as process-wide shared state. They are not stored in the file, so they
 * start from their initial values whenever the process starts. The key arrays are indexed by list
 * row, and callers add the user id to the key.
 */
package evvavik.ou21010518;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;

/**
 * Typed access to the app's settings file, plus the static flags and keys that the screens,
 * the memory read-back and the mat alarms share.
 */
public class SharedPrefsUtil {
    /** The one settings file, the same one the activity opens as "data". */
    public static final String NAME = "data";

    // ---- registration keys
    public static final String REG_FIRST_NAME = "reg_first_name";
    /**
     * A key must be read with the same type it was written with; getInt on a key stored as a
     * String throws ClassCastException.
     */
    public static final String REG_LAST_NAME = "reg_last_name";
    public static final String REG_GANDER_BOOL = "reg_gander_bool";
    public static final String REG_COUNTRY = "reg_country";
    public static final String REG_EMAIL = "reg_email";
    public static final String REG_EMAIL_CONFIRED = "reg_email_confired";
    public static final String REG_BIRTH = "reg_birth";
    public static final String REG_BIRTH_BE_SET = "reg_birth_be_set";
    public static final String REG_PRODUCT_MODEL = "reg_product_model";
    public static final String REG_PRODUCT_SN = "reg_product_sn";
    public static final String REG_PURCHASE = "reg_purchase";

    /** Key prefixes per list row (ProductRef.pos); callers append the user id. */
    public static final String[] email_names = {"email_name0", "email_name1", "email_name2", "email_name3", "email_name4"};
    /**
     * Each array has five entries, so the row must be 0 to 4; a higher row throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] email_items = {"email_item0", "email_item1", "email_item2", "email_item3", "email_item4"};
    public static final String[] sms_names = {"sms_name0", "sms_name1", "sms_name2", "sms_name3", "sms_name4"};
    public static final String[] sms_items = {"sms_item0", "sms_item1", "sms_item2", "sms_item3", "sms_item4"};
    public static final String[] notifi_select = {"notifi_select0", "notifi_select1", "notifi_select2", "notifi_select3", "notifi_select4"};

    // ---- mat alarms
    public static boolean AFT_ON = false;
    public static boolean AFT_H_ON = false;
    public static boolean AFT_L_ON = false;
    public static boolean AFM_ON = false;
    public static boolean AFH_ON = false;
    public static boolean AFT_REMUSIC = false;
    public static boolean AFM_REMUSIC = false;
    public static boolean AFH_REMUSIC = false;
    public static int AFT_TIME = 0;
    public static boolean isMATAlarmPlaying = false;
    public static boolean isMoveAbnormal = false;
    public static boolean FIVEMIN = false;
    public static boolean FIVTYSEC = false;
    public static boolean THREESEC = false;
    public static boolean LOWBAT = false;
    public static boolean BLE_RECONNECTING_FAILED = false;
    public static boolean RECYCLER_IN = false;
    public static int DIALOG_MSG = 0;
    public static int sensitivity = 0;
    public static String[] MATPreviousMsg = new String[1];
    /** Messages kept while offline: UNNET of them in MAT_DATE and MAT_MSG (100 at most). */
    public static int UNNET = 0;
    /**
     * Fixed at 100 entries each, so UNNET must stay between 0 and 100 for the entries it counts to
     * exist.
     */
    public static String[] MAT_DATE = new String[100];
    public static String[] MAT_MSG = new String[100];
    public static String MAT_HISTRY_ID = "";
    public static int messagerHistoryCount = 0;
    /**
     * Keyed by int; a position never set reads as false.
     */
    public static SparseBooleanArray messagerIsSelected = new SparseBooleanArray();

    // ---- memory read-back
    public static int ALLMEMORY = 0;
    public static int READDTT = 0;
    /**
     * Holds at most 10 entries.
     */
    public static int[] LOSTMEMORY = new int[10];
    public static int READBACKLOST = 0;
    public static int RESAVE = 0;
    public static int WAIT50 = 0;
    public static int FIRST50 = 0;
    public static int FIRST54 = 0;
    public static int FIND58 = 0;
    public static int CF = 0;
    public static int DialogOpen = 0;
    public static int MEMORYRANGE3 = 0;
    public static int SMN = 0;
    public static int Threshold = 0;
    public static String PHONENAME = "";
    public static String device = "";
    public static String model = "";

    // ---- pairing, push and other screens
    public static String ID = "";
    /**
     * Unlike most of the strings here, secret, sourceName, fbToken and CARDID start as null, so a
     * read before anything sets them gives null.
     */
    public static String secret;
    public static String sourceName;
    public static String T = "";
    public static String KPCID2 = "";
    public static String fbToken;
    public static String CARDID;
    public static String KIDENY_RID = "";
    public static boolean READY = false;
    public static boolean WATEREBACK = false;
    public static boolean NETWORK = false;
    public static boolean status404 = false;
    public static boolean isBackground = false;
    public static boolean isDialogShowing = false;
    public static boolean isTouchingViewMeasureIcon = false;
    public static int EMAIL_SENT_IMG = 0;
    public static int KP_7800_KG_MANUAL = 0;
    /** Day of each row of the list being deleted, by list position. */
    public static String[] Date = new String[0];

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE limits the file to this app. Every accessor goes through here, so all of
        // them share the file NAME.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getValue(Context context, String key, boolean defValue) {
        // When the key is missing, the given default comes back; nothing is written.
        return prefs(context).getBoolean(key, defValue);
    }

    public static int getValue(Context context, String key, int defValue) {
        // An int default of -1, as in SpeakVoice.paths, tells an unset key apart from a stored 0.
        return prefs(context).getInt(key, defValue);
    }

    public static String getValue(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putValue(Context context, String key, boolean value) {
        // apply changes the in-memory values at once and writes to disk in the background, so an
        // immediate getValue already sees the new value; no failure is reported.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putValue(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** A null value removes the key, so getValue then gives the default again. */
    public static void putValue(Context context, String key, String value) {
        // Written with apply like the other setters, so it returns before the disk write.
        prefs(context).edit().putString(key, value).apply();
    }
}

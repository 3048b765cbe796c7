package evvavik.com.mainpage;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.nfc.Tag;
import android.util.SparseBooleanArray;
import android.widget.BaseAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import evvavik.CMD_STATUS;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.data.fromat.MakeCardFormat;
import evvavik.pub.User;

/**
 * The app's shared static state: the current screen and product, the selected user, the last
 * reading, the device link flags, and the date and time formats.
 */
public class ProductRef {

    // ---- screens and products
    /** SCREEN_TYPE ordinal of the screen that is showing; the app starts on product selection. */
    public static int screen_type = SCREEN_TYPE.PRODUCT.ordinal();
    /** The screen last laid out; -1 so that the first pass lays out the start screen. */
    public static int pre_screen_type = -1;
    /** The screen that was showing before the last setScreenType, or -1. */
    public static int back_screen_type = -1;
    /** PID ordinal of the selected product family. */
    public static int select_type = PID.KD.ordinal();
    public static PID curPID = PID.NULL;
    public static PID prePID = PID.NULL;
    public static boolean refashScreen = false;
    public static boolean autoSwitchScreen = false;
    public static boolean isPortrait = true;
    public static boolean hospitalMode = false;
    public static boolean isLiteVersion = true;
    public static boolean exitApp = false;
    public static boolean isActRunning = true;
    public static boolean isInitFinished = false;
    public static Activity cur_activity;
    public static int pos = 0;
    public static int select_other_language = 0;
    public static String DISPLAY_COUNTRY = "";

    // ---- user
    public static int userId = 0;
    public static String userName = "";
    public static String userIdstr = "";
    public static User editingUser;
    public static int editingUserId = -1;
    public static MakeCardFormat cardinfo = new MakeCardFormat();
    public static String BirthStr;
    public static String NHIStr;
    public static String SexStr;

    // ---- last reading
    public static int Systolic = 0;
    public static int Diastolic = 0;
    public static int Pulse = 0;
    public static int Humidity = 0;
    public static int temperature = 0;
    public static int INFO = 0;
    public static int RESULT_ID = 0;
    public static int KdRfcType = -1;
    public static String KdRfcDialogSwitchRequest;
    public static int ACPC = 0;
    public static int kd_Avg_mode = 0;
    public static int value_pressure = 0;
    public static int Bmi = 0;
    public static int Weight = 0;
    /** Date and time of the reading shown; null when none is stored. */
    public static String resultDate;
    public static String resultTime;
    public static String resultDbName;
    public static String uidInDevice;
    public static Calendar calendar = new GregorianCalendar();
    public static Calendar startCalendar = new GregorianCalendar();
    public static boolean GET_TEMPER = false;
    public static boolean lowBettary = false;
    public static int cmdWait = 0;
    public static CMD_STATUS cmd_status;

    // ---- units and formats
    /** true for Celsius. */
    public static boolean Scale = true;
    public static boolean KGUNIT = true;
    public static boolean isImperialUnits = false;
    public static boolean is24Hour = true;
    public static String[] WeiUnit = {"Kg", "lb", "st"};
    public static int iWeiUnitShow = 0;
    public static int bmi_history_switch = 0;
    public static String DATE_FORMAT = "yyyy-MM-dd";
    public static String TIME_FORMAT = "HH:mm";
    public static DateFormat myFmtDate = new SimpleDateFormat(DATE_FORMAT);
    public static DateFormat myFmtTime = new SimpleDateFormat(TIME_FORMAT);
    public static String defaultEmail = "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$";

    // ---- settings dialogs
    public static int ALARM_HR = 0;
    public static int ALARM_MIN = 0;
    public static int ALARM1_HR = 0;
    public static int ALARM1_MIN = 0;
    public static int ALARM2_HR = 0;
    public static int ALARM2_MIN = 0;
    public static int ALARM3_HR = 0;
    public static int ALARM3_MIN = 0;
    public static int ALARM4_HR = 0;
    public static int ALARM4_MIN = 0;
    /** Dentist timer minutes; 2 is the first choice of the wheel. */
    public static int ALARM6_MIN = 2;
    public static int YEAR = 0;
    public static int MONTH = 0;
    public static int DAY = 0;
    public static int HOURS = 0;
    public static int MINS = 0;
    public static boolean SYSTEM_DATE = true;
    public static boolean SYSTEM_TIME = true;
    public static int EDIT_MG = 0;
    public static int EDIT_MMOL = 0;
    public static int maxtmp = 0;
    public static int mintmp = 0;
    public static int defaultTmp = 0;
    public static boolean showFilterResult = false;
    public static boolean stopDelete = false;
    public static boolean isTransfer = false;
    public static boolean RegAgree = false;
    public static boolean getRegAcount = false;
    public static boolean getRegDataFromServer = false;
    public static boolean had_show_server_errmsg = false;
    public static String modelName_str = "";
    public static String backupId;
    public static String backupPassword;
    public static Vector<String> smsAdress = new Vector<>();
    public static boolean errMessage = false;
    public static int errCode = 0;

    // ---- voice
    public static boolean voiceStatus = true;
    public static boolean voiceMode = false;
    public static boolean VoiceTaskStop = false;
    public static boolean m_keep_running = false;
    public static boolean AlarmBeep8s = false;
    public static boolean KdRFCAlarmEnable = false;
    public static boolean NOTIFY = true;

    // ---- device links
    /** The BLE service (MyServiceWithBle) is started instead of the plain one. */
    public static boolean BLEsupport = true;
    public static BluetoothDevice bleDevice;
    public static BluetoothDevice connectbleDevice;
    public static boolean bleConnected = false;
    public static boolean isBleScan = false;
    public static boolean bleStatus = false;
    public static boolean RealtimeTaskRun = false;
    public static int bat = 100;
    public static String deviceName;
    public static String ndefName = "";
    public static boolean headsetPlugged = false;
    public static boolean deviceWithNFC = false;
    public static boolean check_turn_on_nfc = true;
    public static boolean isNFC = false;
    public static boolean isReadNFCV = false;
    public static boolean isReadNFCA = false;
    public static boolean isReadISODEP = false;
    public static boolean isUsbReadMode = false;
    public static boolean stillReading = false;
    public static int prorcol_id = -1;
    public static int nfcCmdStatus = 0;
    public static int pre_cmd2Lock = 0;
    public static int noDataTime = 0;
    public static int restTime = 0;
    public static int matUseTimeHr = 0;
    public static int matUseTimeMin = 0;
    public static int matUseTimeSec = 0;
    public static Tag mTag;

    // ---- files, lists and layout
    public static String imagePath = "";
    public static String rawFileDir;
    public static String IMAGE_URL = "";
    public static String LINK = "";
    public static SparseBooleanArray isSelected = new SparseBooleanArray();
    public static BaseAdapter resultDataAdpter;
    public static float listTeatSize = 20f;
    public static float litTitleSize = 16f;
    /** Width, then height, in pixels. */
    public static int[] titleImg = {60, 60};
    public static int[] userImg = {60, 60};

    /** Runtime permissions asked for at start, below Android 6. */
    public static String[] permissionStr = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /** Android 6 up to 11. */
    public static String[] permissionStrAboveAPI22 = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /** Android 12 and up: Bluetooth scan/connect replace storage. */
    public static String[] permissionStrAboveAPI30 = {
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.POST_NOTIFICATIONS};

    /** Shows the given screen and remembers the current one as the screen to go back to. */
    public static void setScreenType(SCREEN_TYPE type) {
        back_screen_type = screen_type;
        screen_type = type.ordinal();
    }

    public static void clearBackScreenType() {
        back_screen_type = -1;
    }

    /**
     * Converts a weight in tenths of a kilogram to tenths of the unit shown (WeiUnit[iWeiUnitShow]).
     */
    public static double getWeight(double weight) {
        switch (WeiUnit[iWeiUnitShow]) {
            case "lb":
                return weight * 2.20462;
            case "st":
                return weight * 0.157473;
            default:
                return weight;
        }
    }
}

package evvavik.com.mainpage;

import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evvavik.dev.R;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import evvavik.Brightness;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.kp.KP_Interface;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.AudioCmdTaskGrad;
import evvavik.pub.KD2206.HeadphonePlugListener;
import evvavik.pub.KD2206.KD2206FlowChecker;
import evvavik.pub.NFC_Interface;
import evvavik.ui.delete.DeletePage;
import evvavik.ui.history.HistoryPage;
import evvavik.ui.language.OtherLangItem;
import evvavik.ui.measure.MeasurePage;
import evvavik.ui.register.RegisterPage;
import evvavik.ui.result.ResultPage;
import evvavik.ui.save.SavePage;
import evvavik.ui.transfer.TransferPage;
import evvavik.ui.trend.TrendPage;

public class EvvaVikActivity extends UiListFrame
        implements SubFunctionBar, MainFunctionBar, ViewFunction, NFC_Interface, KP_Interface, HeadphonePlugListener{
    public static final float DpValue = 1.1f;
    /**
     * The two request codes have different values so their results can be told apart when they
     * return.
     */
    private static final int REQUEST_OAUTH_REQUEST_CODE = 303;
    public static final int REQUEST_OAUTH = 1001;
    /**
     * Being static, this is shared by every instance and read by the static Runnables below.
     */
    public static EvvaVikActivity activity;
    public int result_count;
    public static ViewPager historyVp;

    private static FitnessOptions fitnessOptions;
    private static GoogleSignInAccount account;
    public static GoogleApiClient mGoogleApiClient;
    public static OnCompleteListener<String> getToken = new OnCompleteListener<String>() {
        @Override
        public void onComplete(Task<String> task)
        {
            if(!task.isSuccessful())
            {
                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                return;
            }
            // getResult() is reached only after isSuccessful() returned true, because reading the
            // result of a failed Task throws. On failure the earlier fbToken is left as it was.
            SharedPrefsUtil.fbToken = task.getResult();
            // the token itself is kept out of the log
            Log.d("FcmToken", "fbToken received");
        }
    };


    public static boolean dialogLowBAT = true;
    public static boolean isMeasureMAT = false;


    public static Timer pillTimer;
    private static Timer ErrTimer;

    public static Timer fcmTimer;
    public static Timer DebugTimer;
    public static Timer DiaperTimer;
    public static Timer AlarmTimer;
    public static Timer BLETimer;
    public static Timer connectTimer;
    public static Timer DeviceListenerTimer;
    public static Timer showTextTimer;
    public static Timer activityTimer;
    public static Timer DeviceNameChecker;



    static SharedPreferences sharedPreferences;
    private static Toast toast;
    public static BluetoothDevice rmDevice;


    public static boolean fityRestart = false;
    private static final String LOG_TAG = "AudioRecordTest";
    /**
     * These are the two reading-mode values, 0 and 1.
     */
    public static final int READING_MODE_PEAKHOLD_4SEC = 0;
    public static final int READING_MODE_CLINICAL_2MIN = 1;
    private Rect result_Bt1;
    private Rect result_Bt2;
    private Rect result_Bt3;
    private Rect modeRcct;
    private Rect stopRcct;
    private Rect avgRcct;
    private Rect emailRcct;
    private Rect smsRcct;
    private CheckBox selectAll;
    private boolean selectAllValue;

    private static String fileName = null;
    private MediaRecorder recorder = null;
    private static long onStartAt = 0;
    private static long onDestroyAt = 0;
    public static String fileNameStr = "";

    private Timer beaconTimer;
    private Timer matTimer;

    /**
     * A cached pool starts threads on demand with no upper bound and reuses idle ones. It is
     * static, so all instances share it.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors
            .newCachedThreadPool();

    private static AudioCmdTaskGrad mAudioCmdTaskGrad;

    boolean chickLangDate = false;

    private ImageView adImage;
    BroadcastReceiver headPhonePlugReceiver;
    Intent intent;
    private IntentFilter[] mFilters;
    FirebaseAnalytics mFirebaseAnalytics;
    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    private Session mSession;
    private String[][] mTechLists;
    int resID;
    int strID;
    Tag tagFromIntent;
    int j = 0;
    int sleepCount = 0;
    int close = 0;
    int memorycount = 0;
    Brightness bright = new Brightness(this);
    public MediaPlayer mediaPlayer = new MediaPlayer();
    private Context context = this;
    /**
     * A Handler built with no Looper binds to the thread that constructs it. The activity is
     * constructed on the main thread, so these handlers post to the main thread.
     */
    private Handler handler2 = new Handler();
    private Handler handler = new Handler();
    private Handler handler_matd = new Handler();
    private Handler handler_mat_bat = new Handler();
    private Handler handler_mat_bt_err = new Handler();
    private String deviceNameCheckerString = "";
    final String SESSION_NAME;
    int NFC_CMD;
    private boolean doDrawing;
    private Handler backGroundHandler;
    private DeletePage deletePage;
    private final DeletePage[] Page_delete;
    private SavePage savePage;
    private final SavePage[] Page_save;
    private TrendPage trendPage;
    private final TrendPage[] Page_trend;
    private RegisterPage registerPage;
    private TransferPage transferPage;
    private final TransferPage[] Page_transfer;
    private final TransferPage[] KD_Page_transfer;
    private MeasurePage measurePage;
    private final MeasurePage[] Page_measure;
    private ResultPage resultPage;
    private final ResultPage[] Page_result;
    private HistoryPage historyPage;
    private final HistoryPage Beacon_history;
    private final HistoryPage ScanPage;
    private final HistoryPage[] Page_history;
    private final HistoryPage[] Page_Filter_history;
    private final int[] bmi_history_icon;
    private int background_id;
    KD2206FlowChecker kd2206FlowChecker;
    Boolean readMemStatus;
    public OtherLangItem itemLanguage;

    private static int nfc_value_pressure = 0;
    public static ArrayList<BluetoothDevice> MyDevice = new ArrayList<>();
    CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener;

    CompoundButton.OnCheckedChangeListener myOnCheckedChangeListenerMAT;
    static int preOrientation = -100;
    static int curOrientation = -100;

    public static int disConnect = 0;
    public static boolean isTEMPOver = false;



    /**
     * This dereferences the static activity and MyServiceWithBle.mBluetoothAdapter, so both must
     * be set before it runs. With Bluetooth turned off, the dialog is cancelled instead of showing
     * a link failure.
     */
    public static Runnable btConnectErr = new Runnable() {
        @Override
        public void run() {
            if(!MyServiceWithBle.mBluetoothAdapter.isEnabled())
            {
                MyDialog.cancel();
                return;
            }
            // The failure dialog is shown only while no BLE link exists and a dialog is already
            // up.
            if(!ProductRef.bleConnected && MyDialog.dialog != null) {
                // The dialog is posted to the UI thread because views may be touched only there,
                // and this Runnable may run on another thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        MyDialog.showErrMsgAlert(R.drawable.dialog_link_fail, "", 0);
                    }
                });
            }
        }
    };
    public static Runnable btConnectSuccess = new Runnable() {
        @Override
        public void run()
        {
            MATAutomaticallyMeasuring();
        }
    };
    /**
     * A TimerTask can be scheduled only once, and scheduling it again throws
     * IllegalStateException. Because this one is static, it and the three tasks below are shared
     * by every instance of the activity.
     */
    private static TimerTask task = new TimerTask() {

        @Override
        public void run() {
            // counts up on each tick, stopping at 22
            if (SharedPrefsUtil.AFT_TIME <= 21) {
                SharedPrefsUtil.AFT_TIME++;
            }
        }
    };
    /**
     * This task and the next only set their flags to true, and nothing here sets them back.
     */
    private static TimerTask fiveMin = new TimerTask() {
        @Override
        public void run() {
            SharedPrefsUtil.FIVEMIN = true;
        }
    };
    private static TimerTask fivtySec = new TimerTask() {
        @Override
        public void run() {
            SharedPrefsUtil.FIVTYSEC = true;
        }
    };
    /**
     * While isMoveAbnormal is false, a tick leaves THREESEC as it is.
     */
    private static TimerTask threeSec = new TimerTask() {
        @Override
        public void run() {
            if (SharedPrefsUtil.isMoveAbnormal)
                SharedPrefsUtil.THREESEC = true;
        }
    };

    private static int deviceSize = 0;



    private static boolean isbleconnect = false;

    public static String islive = "";
    public static int actStatus = 0;
    public static boolean isrestart = false;
    public static int balanceTemp = 0;
    public static int balanceTempCount = 1;
    public static boolean isremoveDevice = false;
    public static int diaperRecord = -1;
    public static int Temp4390Record = -1;

    public static int TempValue = 100;
    public static boolean DiaperAlarm = false;
    public static int Count_s = 0;
    public static int runTimeValueD = 60;
    /**
     * This is evaluated once, when the class is loaded, so later changes to ProductRef.isBleScan
     * or ProductRef.bleStatus do not change it: 240 when both are true, otherwise 300.
     */
    public static int runTimeValueT = ProductRef.isBleScan && ProductRef.bleStatus ? 240 : 300;
    public static int peeCount = 0;

    public static int AlarmCD = 0;

    /**
     * These buffers have a fixed size of 600 and 60. indexArrT and indexArrD must stay below those
     * lengths, or a write throws ArrayIndexOutOfBoundsException.
     */
    public static int[] TempList = new int[600];
    public static int[] DiaperList = new int[60];
    public static int indexArrD = 0;
    public static int indexArrT = 0;
    public static boolean isAgain = false;

    public static boolean isDpAlarm = false;
    public static boolean isDiaperAlarm = false;
    public static boolean isDiaperReStart = false;
    public static int ReStartCount = 60;

    public static int diaperAvg = 0;
    public static int tempAvg = 0;
    public static int tempCount = 0;
    public static int diaperCount = 0;
    public static String dpDevice = "";
    public static String Dplog1 = "";
    public static String Dplog2 = "";
    public static String Dplog3 = "";
    public static boolean isReNewDiaper = false;

    public static boolean isPlayAFH = false;

    public static String BeaconFcmMessage = "";
    public static boolean isBeaconAlarm = false;
    public static int isBeaconAlarmCount = 0;

    public static boolean isWrite = false;
    public static int connectStatus = 0;
    public static int writecount = 0;
    public static int bleconnected = 0;
    public static boolean isCon = false;
    public static int findCount = 0;
    public static boolean isFindDevice = false;

    private Runnable success;
    private Runnable failure;
    private Runnable waitReaback;
    private Runnable failNumber;
    private Runnable update;
    private Runnable matDialog;
    private Runnable matDialogLowbat;

    public View.OnClickListener KdRfcHistoryListener;
    private Handler matSendTimeHandler;
    private final BroadcastReceiver bleStateReceiver;
    private final BroadcastReceiver locationSwitchStateReceiver;
    private final BroadcastReceiver uiReceiver;

}

/*
 * Runs the app's main screen as one activity driven by the static fields ProductRef.screen_type
 * and ProductRef.select_type, so other code switches screens just by writing them. Each doDraw
 * call posts to backGroundHandler, which calls changContext when the screen changed or
 * refashScreen is set; changContext rebuilds the frame and queues DataBaseInit to fill it. Service
 * messages reach handsetDetectFunction, dataEncoderFunction and busIdelFunction, which pass them
 * to the current page or product family. NFC tags enter through resolveIntent. Timers set up in
 * onCreate sample beacon and mat readings, run the diaper and temperature alarms and push
 * notifications; onDestroy cancels them.
 */
package evvavik.com.mainpage;

import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcV;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.HealthDataTypes;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evvavik.dev.R;
import dccoucare.main.main.nfc.NfcATagFn;
import org.achartengine.ChartFactory;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import evvavik.Brightness;
import evvavik.CMD_STATUS;
import evvavik.COMMAND;
import evvavik.Debug.AudioDebug.AudioRecordDebug;
import evvavik.LANGUAGE;
import evvavik.NetworkConnectChangedReceiver;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.TREND_TYPE;
import evvavik.bar.AutoTestMsg;
import evvavik.bar.InductTitle;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.bluetooth.BLEProcessor;
import evvavik.com.bluetooth.BluetoothList;
import evvavik.com.bluetooth.BluetoothScan;
import evvavik.com.bluetooth.CheckBLEScan;
import evvavik.com.cloud.ConnectServer;
import evvavik.com.cloud.ConnectServerN;
import evvavik.com.cloud.Ks4310_LineSever;
import evvavik.com.excel.CSVUtils;
import evvavik.com.filter.UiProcessor;
import evvavik.com.filter.UiTodo;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.com.location.LocationProcess;
import evvavik.com.nfc.KDNdefReader;
import evvavik.com.nfc.KgWriteTask;
import evvavik.com.nfc.Ki8180WriteTask;
import evvavik.com.nfc.Ki8186WriteTask;
import evvavik.com.nfc.KpWriteTask;
import evvavik.com.nfc.NDEFReadTask;
import evvavik.com.nfc.NFCAReadTask;
import evvavik.com.nfc.NFCAWrite;
import evvavik.com.nfc.NFCVReadTask;
import evvavik.com.nfc.NFCWriteIn;
import evvavik.com.nfc.NdefAfterRead;
import evvavik.com.nfc.NfcD65S2Task;
import evvavik.com.nfc.ST25DV16KTask;
import evvavik.com.nfc.ST;
import evvavik.com.nfc.ST_NFCCommand;
import evvavik.com.nfc.st.CheckSTVersion;
import evvavik.com.nfc.st.ST25DV16KReader;
import evvavik.com.nfc.st.STM24LR04Reader;
import evvavik.com.nfc.st.STVersion;
import evvavik.com.nfc.st.STWriteKP;
import evvavik.com.nfc.st.kp.NdefAfterReadKP;
import evvavik.com.permission.MyRequestCode;
import evvavik.com.permission.RequestPermissionsResultEvent;
import evvavik.com.usb.UsbReader;
import evvavik.com.usb.UsbRef;
import evvavik.hospital.HospitalRef;
import evvavik.kb.KbRef;
import evvavik.kd.KdFunc;
import evvavik.kd.KdRef;
import evvavik.ke.KeRef;
import evvavik.kg.KG_ACPC;
import evvavik.kg.KG_Code;
import evvavik.kg.KgFunc;
import evvavik.ki.KiFunc;
import evvavik.ki.KiRef;
import evvavik.kp.KP_Interface;
import evvavik.kp.KP_Who;
import evvavik.kp.KpFunc;
import evvavik.kp.WaveMoveTask;
import evvavik.kw.KwRef;
import evvavik.kw.ProductSelectorPage;
import evvavik.misc.DataEdit;
import evvavik.misc.NameMask;
import evvavik.misc.RocID;
import evvavik.misc.SaveFile;
import evvavik.misc.SaveResult;
import evvavik.misc.SpeakVoice;
import evvavik.ou21010518.AsyncBitmapLoader;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.DataDevice;
import evvavik.ou21010518.MyService;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou21010518.SurfaceDrawActivity;
import evvavik.ou21010518.SurfaceDrawThread;
import evvavik.pub.AudioCmdTaskGrad;
import evvavik.pub.BLE_SET;
import evvavik.pub.DialogSwitch;
import evvavik.pub.Email;
import evvavik.pub.FuncBtnHandler;
import evvavik.pub.KD2206.CheckAudioStatus;
import evvavik.pub.KD2206.HeadphonePlugListener;
import evvavik.pub.KD2206.KD2206FlowChecker;
import evvavik.pub.KD2206.VolumeDialog;
import evvavik.pub.KL_MAIN;
import evvavik.pub.LINE;
import evvavik.pub.NFC_Interface;
import evvavik.pub.Notification;
import evvavik.pub.POP;
import evvavik.pub.Privacy;
import evvavik.pub.SMS;
import evvavik.pub.TemperatureUnit;
import evvavik.pub.UserId;
import evvavik.pub.WECHAT;
import evvavik.ui.delete.DeletePage;
import evvavik.ui.delete.KbDelete;
import evvavik.ui.delete.KdDelete;
import evvavik.ui.delete.KeDelete;
import evvavik.ui.delete.KgDelete;
import evvavik.ui.delete.KiDelete;
import evvavik.ui.delete.KpDelete;
import evvavik.ui.delete.KwDelete;
import evvavik.ui.delete.MatDelete;
import evvavik.ui.delete.MatMessageDelete;
import evvavik.ui.delete.iBeaconDelete;
import evvavik.ui.history.BeaconHistory;
import evvavik.ui.history.BeaconHistoryDay;
import evvavik.ui.history.CameraResult;
import evvavik.ui.history.DdcHistory;
import evvavik.ui.history.DisplayPicture;
import evvavik.ui.history.HistoryPage;
import evvavik.ui.history.KbFilterHistory;
import evvavik.ui.history.KbHistory;
import evvavik.ui.history.KdFilterHistory;
import evvavik.ui.history.KdHistory;
import evvavik.ui.history.KeFilterHistory;
import evvavik.ui.history.KeHistory;
import evvavik.ui.history.KgFilterHistory;
import evvavik.ui.history.KgHistory;
import evvavik.ui.history.KiFiltetHistory;
import evvavik.ui.history.KiHistory;
import evvavik.ui.history.KlHistory;
import evvavik.ui.history.KnHistory;
import evvavik.ui.history.KpFilterHistory;
import evvavik.ui.history.KpHistory;
import evvavik.ui.history.KwFilterHistory;
import evvavik.ui.history.KwHistory;
import evvavik.ui.history.MatHistory;
import evvavik.ui.history.MatHistoryDay;
import evvavik.ui.history.MatMessageHistory;
import evvavik.ui.history.PictureList;
import evvavik.ui.history.bleScanPage;
import evvavik.ui.language.LangIndexDownloadTask;
import evvavik.ui.language.Language;
import evvavik.ui.language.Language_Other;
import evvavik.ui.language.OtherLangItem;
import evvavik.ui.measure.AnimmalMeasure;
import evvavik.ui.measure.BeaconMeasure;
import evvavik.ui.measure.KbMeasure;
import evvavik.ui.measure.KdDttMeasure;
import evvavik.ui.measure.KdMeasure;
import evvavik.ui.measure.KeMeasure;
import evvavik.ui.measure.KgMeasure;
import evvavik.ui.measure.KiMeasure;
import evvavik.ui.measure.KnMeasure;
import evvavik.ui.measure.KpMeasure;
import evvavik.ui.measure.MatMeasure;
import evvavik.ui.measure.MeasurePage;
import evvavik.ui.register.RegisterPage;
import evvavik.ui.result.AvgResult;
import evvavik.ui.result.HospitalResult;
import evvavik.ui.result.KdBbtResult;
import evvavik.ui.result.KdNfcBathResult;
import evvavik.ui.result.KdResult;
import evvavik.ui.result.KeResult;
import evvavik.ui.result.KgResult;
import evvavik.ui.result.KiResult;
import evvavik.ui.result.KnResult;
import evvavik.ui.result.KpResult;
import evvavik.ui.result.KsResult;
import evvavik.ui.result.ResultPage;
import evvavik.ui.save.FilterPgae;
import evvavik.ui.save.KdSave;
import evvavik.ui.save.KeSave;
import evvavik.ui.save.KgSave;
import evvavik.ui.save.KiSave;
import evvavik.ui.save.KpSave;
import evvavik.ui.save.KsSave;
import evvavik.ui.save.SavePage;
import evvavik.ui.save.hospitalSave;
import evvavik.ui.transfer.AllTransfer;
import evvavik.ui.transfer.CardMakerTransfer;
import evvavik.ui.transfer.KbTransfer;
import evvavik.ui.transfer.KdBbtTransfer;
import evvavik.ui.transfer.KdCbtTransfer;
import evvavik.ui.transfer.KdTransfer;
import evvavik.ui.transfer.KeTransfer;
import evvavik.ui.transfer.KgTransfer;
import evvavik.ui.transfer.KiTransfer;
import evvavik.ui.transfer.KnTransfer;
import evvavik.ui.transfer.KpDentistTransfer;
import evvavik.ui.transfer.KpKidenyTransfer;
import evvavik.ui.transfer.KpTransfer;
import evvavik.ui.transfer.KpmTransfer;
import evvavik.ui.transfer.TransferPage;
import evvavik.ui.transfer.iBeaconTransfer;
import evvavik.ui.trend.KbTrendWithMpa;
import evvavik.ui.trend.Kd3033Trend;
import evvavik.ui.trend.KdBbtTrendWithMpa;
import evvavik.ui.trend.KdRFCTrendWithMpa;
import evvavik.ui.trend.KdTrend;
import evvavik.ui.trend.KeTrend;
import evvavik.ui.trend.KgTrendWithMpa;
import evvavik.ui.trend.KiTrendWithMpa;
import evvavik.ui.trend.KpTrendWithMpa;
import evvavik.ui.trend.KwTrend;
import evvavik.ui.trend.MatTrendWithMpa;
import evvavik.ui.trend.TrendPage;
import evvavik.ui.trend.iBeaconTrend;
import evvavik.uicalculator.ButtonPosition;
import evvavik.uicalculator.ScreenScale;
import evvavik.uicalculator.ViewSize;

/**
 * Single activity that switches screens by rebuilding its frame in changContext instead of
 * starting new activities.
 * <p>
 * Main screen activity. It turns touches and the back key into changes on shared static state,
 * chosen by the current screen and product.
 * <p>
 * Routes audio-jack, measurement and idle-bus messages to the page or product family that matches
 * the current screen_type and select_type.
 * <p>
 * List-driven main screen. List clicks are routed by the current screen type, a BLE device name is
 * mapped to a product, and screenshots and toasts are handled here.
 */
public class EvvaVikActivity extends UiListFrame
        implements SubFunctionBar, MainFunctionBar, ViewFunction, NFC_Interface, KP_Interface, HeadphonePlugListener{
    public static final float DpValue = 1.1f;
    private static final int REQUEST_OAUTH_REQUEST_CODE = 303;
    public static final int REQUEST_OAUTH = 1001;
    /**
     * Being static, this is shared by every instance and read by the static Runnables below.
     * Static timer tasks reach the instance through this field, so it must be set before any of
     * them is scheduled.
     */
    public static EvvaVikActivity activity;
    public int result_count = 0;
    /**
     * Set each time changContext builds the HISTORY_DAY screen, to the pager that holds that
     * screen's daily views. Being static, it names only the latest pager, and every rebuild of
     * that screen replaces it with a new one.
     */
    public static ViewPager historyVp;

    // body temperature is read (readFitNess) and deleted (removeFitNess)
    private static FitnessOptions fitnessOptions = FitnessOptions.builder()
            .addDataType(HealthDataTypes.TYPE_BODY_TEMPERATURE, FitnessOptions.ACCESS_READ)
            .addDataType(HealthDataTypes.TYPE_BODY_TEMPERATURE, FitnessOptions.ACCESS_WRITE)
            .build();
    /**
     * Filled by checkAccount with the account tied to fitnessOptions. subscribe reads this field
     * rather than fetching its own account, so checkAccount has to run first for subscribe to have
     * an account at all.
     */
    private static GoogleSignInAccount account;
    public static GoogleApiClient mGoogleApiClient;
    /**
     * Listener given to the messaging token request in onCreate. A failed task is logged and
     * returns, leaving SharedPrefsUtil.fbToken at its earlier value; a successful one stores the
     * new token there.
     */
    public static OnCompleteListener<String> getToken = new OnCompleteListener<String>() {
        @Override
        public void onComplete(Task<String> task)
        {
            if(!task.isSuccessful())
            {
                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                return;
            }
            SharedPrefsUtil.fbToken = task.getResult();
            // the token itself is kept out of the log
            Log.d("FcmToken", "fbToken received");
        }
    };


    /**
     * Latch for the low-battery alert on the measure screen: doDraw pushes notifications, sends
     * the line messages and shows the dialog only while this is true, then clears it, and sets it
     * back once LOWBAT is false. One low-battery spell therefore alerts once rather than on every
     * frame.
     */
    public static boolean dialogLowBAT = true;
    /**
     * Mirrors the opacity backGroundHandler chooses for the first main or bar icon: true when it
     * is drawn fully opaque because a Bluetooth device is linked or a beacon scan is on.
     */
    public static boolean isMeasureMAT = false;


    /**
     * Created anew on each accepted pill tap in onTouchEvent just before setPillTimerTask
     * schedules on it; setPillTimerTask reads this field, so the Timer must exist before that
     * call.
     */
    public static Timer pillTimer;
    private static Timer ErrTimer;

    /**
     * Created when an over-temperature or diaper alarm starts and isTEMPOver goes from false to
     * true, then passed to setPillFCMTimer, which repeats notifications every 15 s on it. It is
     * cancelled when the alarm clears, in DiaperInit and in onDestroy.
     */
    public static Timer fcmTimer;
    public static Timer DebugTimer;
    public static Timer DiaperTimer;
    /**
     * Not created in this class; setoffLineTimer schedules on it, so a Timer must be assigned here
     * before that method is called.
     */
    public static Timer AlarmTimer;
    public static Timer BLETimer;
    public static Timer connectTimer;
    public static Timer DeviceListenerTimer;
    public static Timer showTextTimer;
    public static Timer activityTimer;
    public static Timer DeviceNameChecker;



    /**
     * The private "data" preferences file, assigned in onCreate and again in
     * MATAutomaticallyMeasuring. Static code such as sendUnNetworkMsg and the timer tasks reads it
     * without a null check, so they depend on onCreate having run.
     */
    static SharedPreferences sharedPreferences;
    /**
     * One Toast reused by makeTextAndShow: the first call creates it, later calls change its text
     * and duration and show it again, so repeated messages update one toast instead of stacking
     * new ones.
     */
    private static Toast toast;
    public static BluetoothDevice rmDevice;


    /**
     * Guards the one-time scheduling, in doDraw's measure branch, of the five-minute, 15-second
     * and 3-second flag timers and the one-shot recycler timer. Nothing in this class sets it back
     * to false, so those timers start at most once per process.
     */
    public static boolean fityRestart = false;
    private static final String LOG_TAG = "AudioRecordTest";
    public static final int READING_MODE_PEAKHOLD_4SEC = 0;
    public static final int READING_MODE_CLINICAL_2MIN = 1;
	// ==== Touch areas ====
    private Rect result_Bt1;
    /**
     * result_Bt1 to smsRcct are the touch areas of the current result, average or measure page,
     * copied from that page by changContext each time it builds one. onTouchEvent hit-tests them
     * and checks for null, because they stay unset until that kind of page has been built.
     */
    private Rect result_Bt2;
    private Rect result_Bt3;
    private Rect modeRcct;
    private Rect stopRcct;
    private Rect avgRcct;
    private Rect emailRcct;
    private Rect smsRcct;
    /**
     * Select-all checkbox in the delete-list title, found by deleteTitleSet. checkSelectAll writes
     * to it, so that method needs the title built first.
     */
    private CheckBox selectAll;
    /**
     * Last select-all value applied to the rows. The checkbox listeners act only when the new
     * state differs from it, so when checkSelectAll sets the box to the value it just computed,
     * the rows are not rewritten.
     */
    private boolean selectAllValue;

    private static String fileName = null;
    private MediaRecorder recorder = null;
    private static long onStartAt = 0;
    private static long onDestroyAt = 0;
    public static String fileNameStr = "";

    /**
     * beaconTimer runs setBeaconTimerTask's once-a-minute save of beacon and mat averages;
     * matTimer drives the once-a-second tick of the mat use-time clock through matSendTimeHandler.
     */
    private Timer beaconTimer;
    private Timer matTimer;

    /**
     * A cached pool starts threads on demand with no upper bound and reuses idle ones. It is
     * static, so all instances share it.
     * A cached pool gives each submitted task an idle thread or a new one, so command tasks do not
     * queue behind each other.
     */
	// Executor
    private static ExecutorService FULL_TASK_EXECUTOR = Executors
            .newCachedThreadPool();

    /**
     * The most recently started audio command task. Each new command replaces it, so after several
     * commands only the last one is reachable from here, and readTime's catch cancels whatever
     * task it holds at that moment.
     */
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
    /**
     * Built in onResume together with mFilters and handed to enableForegroundDispatch, so while
     * the activity is in front, tags with IsoDep, NfcV or Ndef technology, and text/plain NDEF
     * messages, are delivered to this activity.
     */
    private String[][] mTechLists;
    /**
     * String and drawable ids set by bleConnectRotate from the connected device name; resID goes
     * to Evvavik.setRotate, and a name that no case matches keeps the ids left by an earlier call.
     */
    int resID;
    int strID;
    /**
     * Tag from the last NfcV intent handled by nfcvIntent(Intent). nfcvIntent(byte[]) sends its
     * system-info command to this same tag, so a read in USB mode works only after an NfcV tag has
     * been seen.
     */
    Tag tagFromIntent;
    int j = 0;
    int sleepCount = 0;
    /**
     * Stop flag for the update runnable's memory read: it polls only while this is 0, sets it to 1
     * once every memory has been counted, and dataEncoderFunction sets it back to 0 when a new
     * read starts.
     */
    int close = 0;
    /**
     * Number of ReadspecificMemory commands sent by update; each lost slot adds two, so half of
     * this is the number of re-read slots added to READDTT in the completion test. It goes back to
     * 0 with READDTT when the history screen is shown.
     */
    int memorycount = 0;
    Brightness bright = new Brightness(this);
    /**
     * Alarm sound player. isPlayMusic releases it and installs a new one for each alarm, so code
     * elsewhere, including the static timer tasks that use activity.mediaPlayer, has to read this
     * field each time rather than keep an older instance.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    private Context context = this;
    /**
     * Main-thread handler for the memory-read polling (update) and the pairing wait (waitReaback,
     * failNumber); those runnables remove and re-post themselves here, so removeCallbacks on this
     * handler stops them.
     */
    private Handler handler2 = new Handler();
    /**
     * Main-thread handler that waitRecord uses to post the success or failure runnable from its
     * background thread.
     */
    private Handler handler = new Handler();
    /**
     * handler_matd posts the mat error dialog and handler_mat_bat the low-battery dialog; every
     * caller removes the pending runnable before posting, so at most one of each is queued.
     */
    private Handler handler_matd = new Handler();
    private Handler handler_mat_bat = new Handler();
    private Handler handler_mat_bt_err = new Handler();
    /**
     * First non-empty device name seen by the DeviceNameChecker task; once it holds a name, that
     * task no longer logs the select_device event.
     */
    private String deviceNameCheckerString = "";
    final String SESSION_NAME = "session name";
    int NFC_CMD = 0;
    /**
     * Re-entry guard for doDraw: set after the base drawing and cleared at the end, so a call
     * arriving while another is running returns at once.
     */
    private boolean doDrawing = false;

    /**
     * Main-thread handler fed one message per doDraw call, with arg1 holding the screen_type of
     * that frame. It rebuilds the frame when needed and then does the per-frame view work: icon
     * opacity, the user title, the clock and date text, and the main button on the registration
     * and privacy screens.
     */
    private Handler backGroundHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // An attached USB device that is not yet connecting gets a permission request on every
            // frame until UsbRef.isConnecting turns true.
            if((UsbRef.isUsbDeviceAttached)&&(!UsbRef.isConnecting))
            {
                UsbRef.requestPermission();
            }
            // pre_screen_type is updated only when changContext succeeds. A failed rebuild returns
            // false after setting refashScreen, and this method then returns at once, so the
            // rebuild is retried on the next frame and nothing below runs against a half-built
            // view.
            if (ProductRef.pre_screen_type != ProductRef.screen_type || ProductRef.refashScreen) {
                Log.d("testOtherAlgorithm", "refresh screen");
                setTitleBar();
                if (!changContext(ProductRef.screen_type)) {
                    return;
                } else {
                    ProductRef.pre_screen_type = ProductRef.screen_type;
                }
            } else if (ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal() && background_id != R.drawable.main_bg) {
                if (!changContext(ProductRef.screen_type)) {
                    return;
                } else {
                    ProductRef.pre_screen_type = ProductRef.screen_type;
                }
            }
            // The icon views may not exist for the layout just built; the catch around this block
            // swallows the resulting exception so the title, clock and button updates below still
            // run.
            try {
                // On the main screen the first main icon is fully opaque when a device is linked
                // and the measure icon is not being touched, or when a beacon scan is on;
                // otherwise it is dimmed to alpha 100. Other screens apply the same rule to the
                // first bar icon, except that on the measure screen a linked device alone does not
                // count.
                if (msg.arg1 == SCREEN_TYPE.MAIN.ordinal()) {
                    if ((!SharedPrefsUtil.isTouchingViewMeasureIcon && ProductRef.bleConnected) || ProductRef.isBleScan) {
                        mainViewImg[0].getDrawable().setAlpha(255);
                        mainViewImg[0].invalidate();
                        isMeasureMAT = true;
                    } else {
                        mainViewImg[0].getDrawable().setAlpha(100);
                        mainViewImg[0].invalidate();
                        isMeasureMAT = false;
                    }
                } else {
                    j = 0;
                    if ((ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal() && ProductRef.bleConnected) || ProductRef.isBleScan) {
                        mainBarViewImg[0].getDrawable().setAlpha(255);
                        mainBarViewImg[0].invalidate();
                        isMeasureMAT = true;
                    } else {
                        mainBarViewImg[0].getDrawable().setAlpha(100);
                        mainBarViewImg[0].invalidate();
                        isMeasureMAT = false;
                    }
                }

                // The calendar screen forces the first bar icon opaque whatever the rule above
                // chose.
                if (ProductRef.screen_type == SCREEN_TYPE.CALENDAR_PAGE.ordinal()) {

                    mainBarViewImg[0].getDrawable().setAlpha(255);

                    mainBarViewImg[0].invalidate();

                }
                ProductRef.prePID = ProductRef.curPID;
            } catch (Exception e) {
                // ignored
            }

            try {

                // Hospital mode shows name and ID only once the ID is longer than six characters.
                // The card version comes from the shown record on HISTORY_TO_RESULT and from the
                // current card otherwise; version 1, or version 3 with card type 1, shows masked
                // name and ID, version 2, or 3 with type 2, shows them plain, and any other
                // version leaves the text as it was.
                if (ProductRef.select_type == PID.HOSPITAL.ordinal()) {
                    if (ProductRef.userIdstr.length() > 6) {
                        int version;
                        if (SCREEN_TYPE.HISTORY_TO_RESULT.ordinal() == ProductRef.screen_type)
                            version = HospitalRef.getDataVersion();
                        else
                            version = HospitalRef.getVersion();
                        if (version == 1 || (HospitalRef.getVersion() == 3 && HospitalRef.getCardType() == 1)) {
                            userNameTextview.setText(new NameMask(ProductRef.userName).toString() + "\n" + new RocID(ProductRef.userIdstr).MaskString());
                        } else if (version == 2 || (HospitalRef.getVersion() == 3 && HospitalRef.getCardType() == 2)) {
                            userNameTextview.setText(ProductRef.userName + "\n" + ProductRef.userIdstr);
                        }
                        userNameTextview.invalidate();
                    }
                } else {
                    if (userNameTextview != null) {
                        // Other products show "(n) name" with n = userId + 1, so user 0 is shown
                        // as "(1) " followed by the name. When this text differs from what is on
                        // screen the user has changed, so the frame is rebuilt and the language
                        // checked before the new text is set.
                        String temp = "(" + (ProductRef.userId + 1) + ") " + ProductRef.userName;
                        if (!userNameTextview.getText().equals(temp)) {
                            changContext(ProductRef.screen_type);
                            chickLang();
                            userNameTextview.setText(temp);
                            userNameTextview.invalidate();
                        }
                    }
                }
            } catch (Exception e) {
                // ignored
            }
            // The clock and date views are written and invalidated only when the formatted text
            // has changed, which keeps them from being redrawn on every frame.
            Date now = new Date();
            if (timeTextview != null) {
                if (!timeTextview.getText().equals(ProductRef.myFmtTime.format(now))) {
                    timeTextview.setText(ProductRef.myFmtTime.format(now));
                    timeTextview.invalidate();
                }
            }
            if (dateTextview != null) {
                if (!dateTextview.getText().equals(ProductRef.myFmtDate.format(now))) {
                    dateTextview.setText(ProductRef.myFmtDate.format(now));
                    dateTextview.invalidate();
                }
            }

            if (ProductRef.screen_type == SCREEN_TYPE.REG_PAGE.ordinal()) {

                // The registration screen's main button is enabled only after the account step
                // (getRegAcount) and when all five required fields are stored: first name, last
                // name, country, model and place of purchase. Otherwise it is dimmed to alpha 100
                // and made unclickable.
                if (ProductRef.getRegAcount) {

                    Boolean firstname = false;

                    if (SharedPrefsUtil.getValue(getApplicationContext(), SharedPrefsUtil.REG_FIRST_NAME, null) != null) {

                        firstname = true;
                    }


                    Boolean lastname = false;

                    if (SharedPrefsUtil.getValue(getApplicationContext(), SharedPrefsUtil.REG_LAST_NAME, null) != null) {

                        lastname = true;
                    }


                    Boolean country = false;

                    if (SharedPrefsUtil.getValue(getApplicationContext(), SharedPrefsUtil.REG_COUNTRY, null) != null) {

                        country = true;
                    }


                    Boolean model = false;

                    if (SharedPrefsUtil.getValue(getApplicationContext(), SharedPrefsUtil.REG_PRODUCT_MODEL, null) != null) {

                        model = true;
                    }


                    Boolean where = false;

                    if (SharedPrefsUtil.getValue(getApplicationContext(), SharedPrefsUtil.REG_PURCHASE, null) != null) {

                        where = true;
                    }
                    if (firstname & lastname & country & model & where) {
                        mainImgButton.getDrawable().setAlpha(255);
                        mainImgButton.setClickable(true);
                    } else {
                        mainImgButton.getDrawable().setAlpha(100);
                        mainImgButton.setClickable(false);
                    }
                } else {
                    mainImgButton.getDrawable().setAlpha(100);
                    mainImgButton.setClickable(false);
                }

                mainImgButton.invalidate();

            }

            else if (ProductRef.screen_type == SCREEN_TYPE.PRIVACY_PAGE.ordinal()) {

                // On the privacy screen the main button follows RegAgree: opaque and clickable
                // once the user has agreed, dimmed and unclickable before.
                if (ProductRef.RegAgree) {
                    mainImgButton.getDrawable().setAlpha(255);
                    mainImgButton.setClickable(true);
                }

                else {
                    mainImgButton.getDrawable().setAlpha(100);
                    mainImgButton.setClickable(false);
                }

                mainImgButton.invalidate();
            }

            // Reached only when no rebuild failed, since a failed changContext returns earlier; a
            // refresh request is therefore cleared only after it has been carried out.
            ProductRef.refashScreen = false;
        }
    };
    /**
     * Page used by the delete, data-to-server and message-delete screens; chosen by
     * deletePageSelect or set directly for MAT_DEL_MESSAGE. initData and onListItemClick call it
     * without a null check, so changContext must have chosen it first.
     */
    private DeletePage deletePage = null;

    /**
     * Delete pages indexed by PID ordinal, with null where a family has none; deletePageSelect
     * reads only the KD and KS entries.
     */
    private final DeletePage[] Page_delete = {new KpDelete(this),
            new KdDelete(this),
            new KgDelete(this),
            null,
            new KiDelete(this),
            new KeDelete(this),
            null,
            new KbDelete(this),
            new KwDelete(this),
            null,
            null,
            new MatDelete(this)};
    private SavePage savePage = null;

    /**
     * Save pages indexed by PID ordinal; changContext's SAVE branch takes the KD entry whatever
     * product is selected.
     */
    private final SavePage[] Page_save = {new KpSave(this),
            new KdSave(this),
            new KgSave(this),
            null,
            new KiSave(this),
            new KeSave(this),
            null,
            new KsSave(this),
            null,
            new hospitalSave(this)
    };
    private TrendPage trendPage = null;

    private final TrendPage[] Page_trend = {new KpTrendWithMpa(),
            new KdTrend(),
            new KgTrendWithMpa(),
            null,
            new KiTrendWithMpa(),
            new KeTrend(),
            null,
            new KbTrendWithMpa(),
            new KwTrend(),
            null,
            null,
            new MatTrendWithMpa()};
    private RegisterPage registerPage = null;
    private TransferPage transferPage = null;

    private final TransferPage[] Page_transfer = {new KpTransfer(),
            new KdTransfer(),
            new KgTransfer(),
            new KnTransfer(),
            new KiTransfer(),
            new KeTransfer(),
            null,
            new KbTransfer(),
            new AllTransfer(),
            new CardMakerTransfer()
    };

    private final TransferPage[] KD_Page_transfer = {new KdTransfer(),
            new KdTransfer(),
            new KdCbtTransfer(),
            new KdTransfer(),
            new KdTransfer(),
            new KdTransfer(),
            new KdTransfer(),
            new KdTransfer(),
            new KdTransfer(),
            new KdBbtTransfer()
    };
	// ==== Widget ====
    private MeasurePage measurePage = null;

    /**
     * Measure pages indexed by PID ordinal. changContext takes an entry by select_type for the KI,
     * KG, KE, KN and KB families and for KB results, so those ordinals must fall inside its eight
     * slots.
     */
    private final MeasurePage[] Page_measure = {new KpMeasure(this),
            new KdMeasure(this),
            new KgMeasure(this),
            new KnMeasure(this),
            new KiMeasure(this),
            new KeMeasure(this),
            null,
            new KbMeasure(this),
    };
    private ResultPage resultPage = null;

    /**
     * Result pages indexed by PID ordinal. changContext reads the KD entry, so that slot must hold
     * a page; some other slots repeat a family's page.
     */
    private final ResultPage[] Page_result = {new KpResult(this),
            new KdResult(this),
            new KgResult(this),
            new KnResult(this),
            new KiResult(this),
            new KeResult(this),
            new KpResult(this),
            new KsResult(this),
            new KdResult(this),
            new HospitalResult(this),
            null,
            null,
    };
    private HistoryPage historyPage = null;
    /**
     * One beacon history page shared by the pill and humidity modes; historyPageSelect and
     * KdRfcHistoryListener both hand out this same instance rather than a new one.
     */
    private final HistoryPage Beacon_history = new BeaconHistory(this);
    private final HistoryPage ScanPage = new bleScanPage(this);

    /**
     * History pages indexed by PID ordinal; historyPageSelect and KdRfcHistoryListener read the KD
     * and KS entries.
     */
    private final HistoryPage[] Page_history = {new KpHistory(this),
            new KdHistory(this),
            new KgHistory(this),
            new KnHistory(this),
            new KiHistory(this),
            new KeHistory(this),
            new KlHistory(this),
            new KbHistory(this),
            new KwHistory(this),
            new DdcHistory(this),
            null,
            new MatHistory(this),
            null,
    };

    private final HistoryPage[] Page_Filter_history = {new KpFilterHistory(this),
            new KdFilterHistory(this),
            new KgFilterHistory(this),
            null,
            new KiFiltetHistory(this),
            new KeFilterHistory(this),
            new KlHistory(this),
            new KbFilterHistory(this),
            new KwFilterHistory(this)
    };
    private final int[] bmi_history_icon = {R.drawable.view_weight, R.drawable.view_bmi, R.drawable.view_fat, R.drawable.view_visfat, R.drawable.view_bone, R.drawable.view_water, R.drawable.view_muscle, R.drawable.view_bmr};
    /**
     * Background drawable last set by changContext; backGroundHandler compares it with main_bg to
     * decide whether the product screen needs a rebuild.
     */
    private int background_id = 0;

    /**
     * Receives the value array of every data message in dataEncoderFunction, before any
     * screen-specific handling.
     */
    KD2206FlowChecker kd2206FlowChecker = new KD2206FlowChecker(context);
    Boolean readMemStatus = false;
    /**
     * Language chosen for download; onListItemClick and getSDPath fill its name, URL and type just
     * before opening the download dialog.
     */
    public OtherLangItem itemLanguage = new OtherLangItem();

    /**
     * Last pressure value seen by busIdelFunction while KP is measuring over NFC; a change from
     * this value resets the no-data counter.
     */
    private static int nfc_value_pressure = 0;
    public static ArrayList<BluetoothDevice> MyDevice = new ArrayList<>();

    /**
     * Select-all handler for the history delete list: when the box changes to a new value, it
     * marks every row of the result adapter with that value and sets the adapter again so the rows
     * redraw their checkboxes.
     */
    CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.checkBoxAll) {
                if (isChecked != selectAllValue) {
                    selectAllValue = isChecked;
                    // 遍歷ListView的所有數據
                    for (int i = 0; i < ProductRef.resultDataAdpter.getCount(); i++) {
                        // 設定Map中編號為i的Boolean為我們CheckBox控制項選取的值
                        ProductRef.isSelected.put(i, isChecked);

                    }
                    //重新設定資料來源
                    setListAdapter(ProductRef.resultDataAdpter);
                }
            }
        }
    };

    /**
     * Select-all handler for the message delete list: it marks the first messagerHistoryCount
     * entries and then reloads the delete page instead of resetting an adapter.
     */
    CompoundButton.OnCheckedChangeListener myOnCheckedChangeListenerMAT = new CompoundButton.OnCheckedChangeListener() {

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.checkboxAll) {
                if (isChecked != selectAllValue) {
                    selectAllValue = isChecked;
                    for (int i = 0; i < SharedPrefsUtil.messagerHistoryCount; i++) {
                        SharedPrefsUtil.messagerIsSelected.put(i, isChecked);

                    }
                    deletePage.initData();
                }
            }
        }
    };
    /**
     * Orientations recorded by onActivityResult as 0 for portrait (height above width) and 1 for
     * landscape; -100 means none recorded yet.
     */
    static int preOrientation = -100;
    static int curOrientation = -100;

    public static int disConnect = 0;
    /**
     * True while an fcmTimer repeater is running for a temperature or diaper alarm; the alarm
     * paths check it so only one repeater is started, and clear it when they cancel fcmTimer.
     */
    public static boolean isTEMPOver = false;



    /**
     * Static runnable that reaches the activity through the static field. With the adapter off it
     * only cancels the dialog; with it on, if no device is linked yet and a dialog exists, it
     * shows the link-failed alert on the UI thread.
     */
    public static Runnable btConnectErr = new Runnable() {
        @Override
        public void run() {
            if(!MyServiceWithBle.mBluetoothAdapter.isEnabled())
            {
                MyDialog.cancel();
                return;
            }
            if(!ProductRef.bleConnected && MyDialog.dialog != null) {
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
    /**
     * Static runnable run once a link succeeds; it only calls MATAutomaticallyMeasuring, which
     * decides whether to open the measure screen.
     */
    public static Runnable btConnectSuccess = new Runnable() {
        @Override
        public void run()
        {
            MATAutomaticallyMeasuring();
        }
    };
    /**
     * Minute counter started by doDraw's measure branch, which sets AFT_TIME to 1 and schedules
     * this task every 60 s. A TimerTask can be scheduled only once, so scheduling this same object
     * again throws IllegalStateException, which doDraw's catch logs.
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
     * Flag task that doDraw schedules every five minutes; it only sets SharedPrefsUtil.FIVEMIN to
     * true, and nothing in this class clears it.
     */
    private static TimerTask fiveMin = new TimerTask() {
        @Override
        public void run() {
            SharedPrefsUtil.FIVEMIN = true;
        }
    };
    /**
     * Flag task that doDraw schedules every 15 s; it sets SharedPrefsUtil.FIVTYSEC to true, and
     * nothing in this class clears it.
     */
    private static TimerTask fivtySec = new TimerTask() {
        @Override
        public void run() {
            SharedPrefsUtil.FIVTYSEC = true;
        }
    };
    /**
     * Flag task that doDraw schedules every 3 s; it raises THREESEC only while isMoveAbnormal is
     * set, so the flag marks abnormal movement still present at a 3-second check.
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
    /**
     * Lifecycle marker: 1 after onCreate, 3 after onResume and 4 after onPause.
     */
    public static int actStatus = 0;
    public static boolean isrestart = false;
    /**
     * Running sum and count of beacon readings: setDrawLineTask adds one reading each second, and
     * setBeaconTimerTask divides them and resets both to 1 each minute. Because the count restarts
     * at 1 rather than 0, that division never divides by zero.
     */
    public static int balanceTemp = 0;
    public static int balanceTempCount = 1;
    public static boolean isremoveDevice = false;
    public static int diaperRecord = -1;
    public static int Temp4390Record = -1;

    /**
     * Temperature rise added to the running average to form the diaper check's temperature
     * threshold; 100 normally, lowered to 50 while a diaper alarm is active, and set back to 100
     * by DiaperInit.
     */
    public static int TempValue = 100;
    public static boolean DiaperAlarm = false;
    /**
     * Seconds counted after the first wet detection; DiaperListener sets it back to 1 when it
     * reaches runTimeValueT.
     */
    public static int Count_s = 0;
    public static int runTimeValueD = 60;
    /**
     * Length of the temperature window in one-second samples: 240 during a beacon scan with
     * bleStatus set, 300 otherwise, and 600 while a diaper alarm runs. indexArrT wraps at
     * runTimeValueT - 1, so the value must not exceed TempList's 600 slots. This initial value is
     * taken when the class is loaded.
     */
    public static int runTimeValueT = ProductRef.isBleScan && ProductRef.bleStatus ? 240 : 300;
    /**
     * Wet detections since the last reset; the alarm sound is allowed from the first detection
     * when the setting read in DiaperListener is on, and otherwise from the third.
     */
    public static int peeCount = 0;

    /**
     * Seconds since the diaper alarm was raised, 0 to 300: at 0 the sound and push start, and at
     * 300 the alarm may clear.
     */
    public static int AlarmCD = 0;

    /**
     * Ring buffers of temperature and humidity samples, one per second. A zero slot counts as
     * empty, both for the averages in DiaperListener and for DiaperCompare.
     */
    public static int[] TempList = new int[600];
    public static int[] DiaperList = new int[60];
    /**
     * Next write positions in DiaperList and TempList; DiaperList wraps after slot 59 and TempList
     * after runTimeValueT - 1.
     */
    public static int indexArrD = 0;
    public static int indexArrT = 0;
    /**
     * Set by every wet detection and cleared only by DiaperInit. When AlarmCD reaches 300, a true
     * value keeps the alarm on if the sound setting is on or three detections have been made.
     */
    public static boolean isAgain = false;

    /**
     * While true, DiaperListener leaves a playing alarm sound on after the alarm's first second;
     * DiaperInit clears it when it stops a playing sound.
     */
    public static boolean isDpAlarm = false;
    public static boolean isDiaperAlarm = false;
    /**
     * Restart state of the diaper check: while true no detection runs and readings are zeroed each
     * second. It is set when the adapter is off or missing, or after a sharp humidity drop, and
     * DiaperInit keeps it set until ReStartCount reaches 300.
     */
    public static boolean isDiaperReStart = false;
    /**
     * Seconds counted in the restart branch with a fresh pair of readings, capped at 300;
     * DiaperInit ends a restart only at 300. It starts at 60, and a diaper renewal sets it to 0.
     */
    public static int ReStartCount = 60;

    /**
     * Averages of the buffers without the sample about to be written, recomputed every second by
     * DiaperListener; no detection runs while either is zero.
     */
    public static int diaperAvg = 0;
    public static int tempAvg = 0;
    public static int tempCount = 0;
    public static int diaperCount = 0;
    public static String dpDevice = "";
    /**
     * Text of the last detection reasons, written by DiaperListener and DiaperCompare and logged
     * to the CSV file.
     */
    public static String Dplog1 = "";
    public static String Dplog2 = "";
    public static String Dplog3 = "";
    /**
     * Set when humidity falls more than 1000 below its average; the same DiaperListener pass then
     * does a full reset as for a fresh diaper, which also stops any playing sound.
     */
    public static boolean isReNewDiaper = false;

    public static boolean isPlayAFH = false;

    /**
     * Text pushed by sendMsg for the beacon device names; each alarm path overwrites it, so a push
     * carries the message of the alarm that fired last.
     */
    public static String BeaconFcmMessage = "";
    /**
     * Raised by the pill beacon's over-temperature check; setPillFCMTimer pushes for the pill only
     * while one of these shows an alarm since its last push, then clears both.
     */
    public static boolean isBeaconAlarm = false;
    public static int isBeaconAlarmCount = 0;

    public static boolean isWrite = false;
    public static int connectStatus = 0;
    public static int writecount = 0;
    public static int bleconnected = 0;
    public static boolean isCon = false;
    /**
     * Ticks of setDeviceListenerTimerTask; above 10 that task cancels its timer. isFindDevice is
     * set by connect2GattSever for the mat names and makes the task switch to the scan list.
     */
    public static int findCount = 0;
    public static boolean isFindDevice = false;

    /**
     * Runs on the main thread after the server confirms pairing. It stores the pairing ID, secret
     * and source name under keys made of the prefix, ProductRef.pos and userId, so pos 2 for user
     * 0 writes NOTIFI_ID20. The target is then marked selected, which sendNotifiMsg requires
     * before it sends, and the ID is cleared before the success dialog.
     */
    private Runnable success = new Runnable() {
        @Override
        public void run() {
            Log.d("MAT SIX", "Pairing Successful! ");
            Log.d("MAT SIX", SharedPrefsUtil.notifi_select[ProductRef.pos] + ProductRef.userId);
            sharedPreferences.edit()
                    .putString("NOTIFI_ID" + ProductRef.pos + ProductRef.userId, SharedPrefsUtil.ID)
                    .putString("NOTIFI_SECRET" + ProductRef.pos + ProductRef.userId, SharedPrefsUtil.secret)
                    .putString("NOTIFI_NAME" + ProductRef.pos + ProductRef.userId, SharedPrefsUtil.sourceName)
                    .apply();
            SharedPrefsUtil.putValue(activity, SharedPrefsUtil.notifi_select[ProductRef.pos] + ProductRef.userId, true);
            SharedPrefsUtil.ID = "";

            MyDialog.getResultSuccessfully("Pairing\nSuccessful!");
        }
    };

    /**
     * Shows the failure dialog after the server check reports a state other than OK or WAIT.
     */
    private Runnable failure = new Runnable() {
        @Override
        public void run() {
            MyDialog.getResultSuccessfully("Pairing\nFailed!");
        }
    };

    /**
     * Started by doDraw on the notifications screen 100 ms after the server check begins: it shows
     * the progress dialog and hands over to failNumber, which then polls once a second.
     */
    private Runnable waitReaback = new Runnable() {
        @Override
        public void run() {
            EvvaVikActivity.this.errDialog(POP.PROGRESS_BAR2.ordinal());
            handler2.removeCallbacks(waitReaback);
            handler2.postDelayed(failNumber, 1000);
        }
    };

    /**
     * Polls once a second for status404: when it is set, it clears the flag, shows the failure
     * text and stops; otherwise it removes and re-posts itself, so it keeps running until
     * status404 is seen.
     */
    private Runnable failNumber = new Runnable() {
        @Override
        public void run() {
            if (SharedPrefsUtil.status404) {

                SharedPrefsUtil.status404 = false;
                MyDialog.setProgressPercent("fail number!");

            } else {
                handler2.removeCallbacks(failNumber);
                handler2.postDelayed(failNumber, 1000);
            }
        }
    };

    // about read-memory
    private Runnable update = new Runnable() {
        @Override
        public void run() {
            // Polls every 100 ms while READDTT has not passed ALLMEMORY and close is 0, until the
            // check at the end finds every memory read or asked for again. Each of the nine
            // LOSTMEMORY slots (0..8) that is non-zero gets two ReadspecificMemory requests, and
            // the slot is then zeroed so it is only requested once.
            if (SharedPrefsUtil.READDTT <= SharedPrefsUtil.ALLMEMORY && close == 0) {
                // The progress text shows records read over the total, e.g. "Read...12/20". The
                // next poll is posted before the lost-slot loop, so polling goes on even while
                // that loop waits.
                String message = "Read..." + SharedPrefsUtil.READDTT + "/" + SharedPrefsUtil.ALLMEMORY;
                MyDialog.setProgressPercent(message);
                handler2.postDelayed(this, 100);
                for (int L = 0; L < 9; L++) {


                    if (SharedPrefsUtil.LOSTMEMORY[L] != 0) {

                        SharedPrefsUtil.READBACKLOST = 1;

                        for (int LL = 0; LL < 2; LL++) {
                            // Each request raises WAIT50, waits up to 2 s for FIRST50 and then
                            // clears FIRST50 for the next wait. This runs on handler2's main
                            // thread, so the loop can hold that thread for up to 2 s per request,
                            // 36 s if all nine slots need their two requests.
                            SharedPrefsUtil.WAIT50 = 1;

                            long run50 = System.currentTimeMillis() + 2000;

                            // busy-wait up to 2 s for FIRST50 to be set
                            while (SharedPrefsUtil.FIRST50 == 0 && System.currentTimeMillis() <= run50) {

                            }

                            SharedPrefsUtil.FIRST50 = 0;

                            COMMAND prtCommand = COMMAND.ReadspecificMemory;

                            // Slot 9 is outside the nine scanned; the value of the slot being
                            // re-read is copied there before each ReadspecificMemory task is
                            // started.
                            SharedPrefsUtil.LOSTMEMORY[9] = SharedPrefsUtil.LOSTMEMORY[L];

                            mAudioCmdTaskGrad = new AudioCmdTaskGrad(
                                    context, getResources(),
                                    (AudioManager) getSystemService(Context.AUDIO_SERVICE),
                                    prtCommand);
                            mAudioCmdTaskGrad.executeOnExecutor(FULL_TASK_EXECUTOR, new Integer[0]);

                            memorycount++;
                        }
                        // Zeroing the slot keeps later polls from requesting it again.
                        SharedPrefsUtil.LOSTMEMORY[L] = 0;
                        // Half of memorycount counts the re-read slots, since each slot sent two
                        // requests. With ALLMEMORY 20, READDTT 19 and one lost slot, memorycount
                        // is 2 and 19 + 1 >= 20, so RESAVE is set, the error toast shows because
                        // 19 is not 20, and close ends the polling.
                        if (SharedPrefsUtil.ALLMEMORY <= (SharedPrefsUtil.READDTT + memorycount / 2)) {
                            SharedPrefsUtil.RESAVE = 1;
                            if (SharedPrefsUtil.READDTT != SharedPrefsUtil.ALLMEMORY)
                                makeTextAndShow(EvvaVikActivity.this, "Read-Memory Error occurred!!", 2000);
                            close = 1;
                        }
                    }
                }
            }
            // The same count as above: with the numbers above, 19 + 1 >= 20, so polling stops and
            // the history screen is shown 2 s later. READDTT and memorycount go back to 0 there,
            // ready for the next read.
            if (SharedPrefsUtil.ALLMEMORY <= (SharedPrefsUtil.READDTT + memorycount / 2)) {
                handler2.removeCallbacks(this);
                // A new Handler made here on the main thread runs the switch 2 s later; the
                // history screen appears because screen_type is set, which the next frame picks
                // up.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        ProductRef.isTransfer = false;
                        ProductRef.screen_type = SCREEN_TYPE.HISTORY3.ordinal();
                        MyDialog.cancel();
                        SharedPrefsUtil.READDTT = 0;

                        memorycount = 0;

                    }
                }, 2000);
            }
        }
    };

    /**
     * Every case of the name switch leaves errConst at MAT_ERR, and the catch for a missing device
     * or name uses MAT_ERR too, so the mat error dialog shows for any device.
     */
    private Runnable matDialog = new Runnable() {
        @Override
        public void run() {
            try {
                int errConst = POP.MAT_ERR.ordinal();
                switch (ProductRef.bleDevice.getName()) {
                    case "KS-4390":
                    case "KS-43901":
                        break;
                    case "KD-3160":
                    case "KD-31601":
                        break;
                }
                EvvaVikActivity.this.errDialog(errConst);
            } catch (Exception e) {
                EvvaVikActivity.this.errDialog(POP.MAT_ERR.ordinal());
            }
        }
    };

    /**
     * Low-battery dialog; doDraw and setActivityTask post it after removing any copy still queued.
     */
    private Runnable matDialogLowbat = new Runnable() {
        @Override
        public void run() {
            EvvaVikActivity.this.errDialog(POP.BAT_ERR.ordinal());
        }
    };

    /**
     * Click handler for the mode icon in the history title. From the daily history it returns to
     * the history list; on the delete screens it only reloads the delete page, and elsewhere it
     * rebuilds the frame and then picks the history page and KD product by KdRfcType.
     */
    public View.OnClickListener KdRfcHistoryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ProductRef.screen_type == SCREEN_TYPE.HISTORY_DAY.ordinal()) {
                ProductRef.screen_type = SCREEN_TYPE.HISTORY.ordinal();
                ((ImageView) view).setImageResource(KdRef.getMomiSureDrawableRes(true));
            } else {
                ((ImageView) view).setImageResource(KdRef.getMomiSureDrawableRes(true));
            }
            Log.d("NFCA", "onClick: KdRfcHistoryListener " + SCREEN_TYPE.values()[ProductRef.screen_type]);
            switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                case DELETE:
                case MAT_DEL_MESSAGE:
                    Log.d("NFCA", "onClick: DELETE");
                    deletePage.initData();
                    break;
                default:
                    Log.d("NFCA", "onClick: HISTORY " + ProductRef.KdRfcType);
                    // changContext runs first and may choose a history page itself; the switch
                    // below then sets the page and product again, so these choices are what
                    // initData uses.
                    changContext(ProductRef.screen_type);
                    // KdRfcType must be a valid KdRef.MODE ordinal here: unlike historyPageSelect
                    // there is no catch, so an out-of-range value throws out of the click.
                    switch (KdRef.MODE.values()[ProductRef.KdRfcType]) {
                        case BASAL:
                            KdRef.setProduct(KdRef.PRODUCT.BBT);
                            historyPage = Page_history[PID.KD.ordinal()];
                            break;
                        case AMBIENT:
                        case LIQUID:
                        case HOTWATER:
                        case FOREHEAD:
                        case AXILLARY:
                        case ANIMMAL:
                        case PACIFIER:
                        case EAR:
                        case OUTSIDE_HUMIDITY:
                        case ORAL:
                            KdRef.setProduct(KdRef.PRODUCT.CBT);
                            historyPage = Page_history[PID.KD.ordinal()];
                            break;
                        case PILL:
                        case HUMIDITY:
                            historyPage = Beacon_history;
                            break;
                        default:
                            historyPage = Page_history[PID.KS.ordinal()];
                            break;
                    }
                    historyPage.initData();
                    break;
            }
        }
    };

    /**
     * Main-thread handler ticked once a second by matTimer with what = 1, advancing the mat use
     * time as hours, minutes and seconds: from 0:59:59 a tick gives seconds 0, minutes 0 and hours
     * 1. Other message codes are ignored.
     */
    private Handler matSendTimeHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    ProductRef.matUseTimeSec++;
                    if (ProductRef.matUseTimeSec > 59) {
                        ProductRef.matUseTimeSec = 0;
                        ProductRef.matUseTimeMin++;
                    }
                    if (ProductRef.matUseTimeMin > 59) {
                        ProductRef.matUseTimeMin = 0;
                        ProductRef.matUseTimeHr++;
                    }

                    int[] ints = new int[20];
                    for (int i = 0; i < 20; i++) {
                        ints[i] = i;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Bluetooth adapter on/off broadcasts go to BLEProcessor with the service messenger held by
     * SurfaceDrawActivity; registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver bleStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("bleState", "bleStateReceiver");

            BLEProcessor.bleStateReceiverProcessor(SurfaceDrawActivity.mServiceMessenger, context, intent);


        }
    };

    /**
     * Location provider changes go to LocationProcess with the same messenger.
     */
    private final BroadcastReceiver locationSwitchStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("bleState", "locationSwitchStateReceiver");

            LocationProcess.locationStateReceiverProcessor(SurfaceDrawActivity.mServiceMessenger, context, intent);
        }
    };

    /**
     * Handles the app's own "ui.change.action" broadcasts through uiProcess, which also resets the
     * static activity field to this instance.
     */
    private final BroadcastReceiver uiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {


            Log.d("bleState", "uiReceiver");
            uiProcess(context, intent);
        }
    };

    /**
     * Static receiver for headset plug broadcasts, built with a listener (here the activity).
     * Android's "state" extra is 1 when plugged and 0 when unplugged, and only that boolean is
     * passed on.
     */
    public static class HeadPhonePlugReceiver extends BroadcastReceiver {
        private final HeadphonePlugListener listener;

        public HeadPhonePlugReceiver(HeadphonePlugListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Test headphone plug", "onReceive");
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                boolean isPlugged = intent.getIntExtra("state", 0) == 1;
                Log.d("Test headphone plug", "onReceive = " + isPlugged);
                listener.headphonePlugListener(isPlugged);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, like the three receivers registered
        // below; each registration has its matching unregister there.
        headPhonePlugReceiver = new HeadPhonePlugReceiver(this);
        IntentFilter headphoneIntentFilter = new IntentFilter();
        headphoneIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headPhonePlugReceiver, new IntentFilter(headphoneIntentFilter));

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        Bundle bundle = new Bundle();

        mFirebaseAnalytics.logEvent("testOnCreate", bundle);
        TemperatureUnit.initTemperatureUnit(this);
        // Polls each second on the UI thread for the connected device name. The first time the
        // name is non-empty while nothing has been recorded, it is stored and one select_device
        // event is logged; after that the stored name is non-empty, so no further event is sent.
        // An empty device name is skipped because it equals the empty checker string.
        DeviceNameChecker = new Timer();
        DeviceNameChecker.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("CurryActivityTask", "bleConn: " + ProductRef.bleConnected);
                        boolean hasDeviceName = (ProductRef.deviceName != null);
                        boolean hasCheckerString = (deviceNameCheckerString != null);

                        if (hasDeviceName & hasCheckerString) {
                            if (deviceNameCheckerString.equals("") && !(ProductRef.deviceName.equals(deviceNameCheckerString))) {
                                deviceNameCheckerString = ProductRef.deviceName;
                                Bundle params = new Bundle();
                                params.putString("device_name", deviceNameCheckerString);
                                mFirebaseAnalytics.logEvent("select_device", params);
                            }

                        }
                    }
                });
            }
        }, 1000, 1000);

        registerReceiver(
                bleStateReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        registerReceiver(uiReceiver, new IntentFilter("ui.change.action"));

        registerReceiver(
                locationSwitchStateReceiver,
                new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));


        // Folder for saved pictures inside the app's private files directory.
        ProductRef.imagePath = this.getApplicationContext().getFilesDir().getPath() + "/MomiSure/";

        // From Android 12 a PendingIntent needs an explicit mutability flag; FLAG_MUTABLE lets the
        // NFC dispatch add the tag extras to this intent, and SINGLE_TOP brings those tags back to
        // this same activity.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            mPendingIntent = PendingIntent.getActivity(
                    this,
                    0, new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );

        } else {
            mPendingIntent = PendingIntent.getActivity(
                    this,
                    0, new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        }
        ProductRef.DISPLAY_COUNTRY = Locale.getDefault().getCountry();
        Log.d("System Language", "Country = " + ProductRef.DISPLAY_COUNTRY);

        //防止息屏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Assigned before any timer task is scheduled below, because those static tasks and
        // runnables reach the activity only through this field.
        activity = this;

        List<String> needCheckPermission = new ArrayList<>();

        String PermissionStr[];
        // The permission list depends on the API level: one list for Android 12 and later, one for
        // 6 to 11, and a base list before 6.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            PermissionStr = ProductRef.permissionStrAboveAPI30;
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            PermissionStr = ProductRef.permissionStrAboveAPI22;
        } else {
            PermissionStr = ProductRef.permissionStr;
        }

        for (String s : PermissionStr) {
            if (ContextCompat.checkSelfPermission(this, s) !=
                    PackageManager.PERMISSION_GRANTED) {
                needCheckPermission.add(s);
            }
        }
        // Only permissions not yet granted are requested; the answer arrives in
        // onRequestPermissionsResult.
        if (needCheckPermission.size() != 0) {

            String[] array = new String[needCheckPermission.size()];

            for (int i = 0; i < needCheckPermission.size(); i++) {

                array[i] = needCheckPermission.get(i);
            }
            ActivityCompat.
                    requestPermissions(this, array, MyRequestCode.REQUEST_CODE_PERMISSION.ordinal());
        }

        // The timer fields are created before the set...Task calls below, which schedule on them;
        // calling one of those first would use a null Timer. AlarmTimer, fcmTimer and pillTimer
        // are not created here.
        matTimer = new Timer();
        beaconTimer = new Timer();
        connectTimer = new Timer();
        DeviceListenerTimer = new Timer();
        showTextTimer = new Timer();
        DebugTimer = new Timer();
        activityTimer = new Timer();
        DiaperTimer = new Timer();
        BLETimer = new Timer();

        setDrawLineTask();
        setDeviceListenerTimerTask();
        setBeaconTimerTask();
        setshowTextTimer();
        ProductRef.KdRfcType = 10;

        KdRef.setProduct(KdRef.PRODUCT.CBT);
        DiaperListener();
        DebugTask();
        setTimerTask();
        setActivityTask();

        UsbRef.initial(this);

        SharedPrefsUtil.device = android.os.Build.DEVICE;
        SharedPrefsUtil.model = android.os.Build.MODEL;

        // Firebase is initialised before the token request, whose result getToken stores; a
        // failure here is logged and start-up goes on.
        try {
            FirebaseApp.initializeApp(this);
            //Firebase Cloud Messaging
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(getToken);
        } catch (Exception err) {
            Log.d("PushPair", "Exception:+\n" + err);
        }

        try {

            // The network watcher service is started with startForegroundService from Android 9
            // and startService before; busIdelFunction stops it through this same intent when the
            // app exits.
            networkConnectChangedIntent = new Intent(context, NetworkConnectChangedReceiver.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                context.startForegroundService(networkConnectChangedIntent);
            } else {
                context.startService(networkConnectChangedIntent);
            }

        } catch (Exception err) {
            Log.d("startForegroundService", "Exception:" + err);

        }

        // Get the SharedPreferences object
        sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);

        int value = sharedPreferences.getInt("display", 0);

        DataDevice.PROPERTY_ID = getString(R.string.ga_trackingId);

        String model = android.os.Build.MODEL;

        Log.d("model", "model:" + model);

        // The model tests read characters 0, 1, 3, 4 and 5 only as far as each test passes. A
        // model whose characters 0, 1 and 3 are S, M and G becomes the name "SMG", with SMN set to
        // 1 when characters 4 and 5 are 9 and 5; the other two matched patterns change settings
        // without setting PHONENAME, and any other model is stored as PHONENAME unchanged.
        if (model.charAt(0) == 'S' && model.charAt(1) == 'M' && model.charAt(3) == 'G') {

            if (model.charAt(4) == '9' && model.charAt(5) == '5') {

                SharedPrefsUtil.SMN = 1;
            }
            model = "SMG";
            SharedPrefsUtil.PHONENAME = model;

        } else if (model.charAt(0) == 'S' && model.charAt(1) == 'M' && model.charAt(3) == 'N'
                && model.charAt(4) == '9' && model.charAt(5) == '0') {

            SharedPrefsUtil.SMN = 1;

            SharedPrefsUtil.Threshold = 600;
        } else if (model.charAt(0) == 'G' && model.charAt(1) == 'T' && model.charAt(3) == 'I') {

            SharedPrefsUtil.Threshold = 600;
        } else {
            SharedPrefsUtil.PHONENAME = model;
        }

        // For the full model names listed, the SMN and threshold settings are forced, and one name
        // gets MEMORYRANGE3 instead.
        switch (SharedPrefsUtil.PHONENAME) {

            case "SM-N5100":
            case "SM-N910U":
            case "SM-N930F":
            case "SM-N930FD":

                SharedPrefsUtil.SMN = 1;
                SharedPrefsUtil.Threshold = 600;
                break;

            case "SM-N9208":

                SharedPrefsUtil.MEMORYRANGE3 = 3;
                break;
        }

        WaveMoveTask.waveLoop = false;
        // Both settings default to true when never stored.
        ProductRef.isLiteVersion = SharedPrefsUtil.getValue(this, "Basic", true);
        ProductRef.KGUNIT = SharedPrefsUtil.getValue(getApplicationContext(), "kgunit", true);

        Evvavik.InitScreenIcon(this);

        // The service class depends on BLE support, and busIdelFunction makes the same choice when
        // it stops the service; from Android 9 it is started as a foreground service.
        if (ProductRef.BLEsupport) {
            bleServiceIntent = new Intent(this, MyServiceWithBle.class);
        } else {
            bleServiceIntent = new Intent(this, MyService.class);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            startForegroundService(bleServiceIntent);
        } else {
            startService(bleServiceIntent);
        }

        // MyDialog gets its context before any dialog in this activity can open.
        MyDialog.setContext(this);
        ProductRef.rawFileDir = SaveFile.toRaw(this);
        SaveFile.initLanguageBase(context, ProductRef.rawFileDir);
        ProductRef.voiceStatus = SharedPrefsUtil.getValue(getApplicationContext(), "voice_status" + ProductRef.userId, true);
        ProductRef.cur_activity = this;
        ConnectServer.init(getBaseContext());
        KwRef.init(getApplicationContext());
        KdRef.init(getApplicationContext());
        KbRef.init(getApplicationContext());
        HospitalRef.init();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications left by an earlier run are cleared on start.
        notificationManager.cancelAll();

        KdHistory.CreateFolder();

        lockScreenOrientation(activity);

        actStatus = 1;

        Log.d("ActivityDebug", "onCreate");

        // Static singletons for the Bluetooth list and scanner; the scanner receives
        // mServiceMessenger as it is at this moment.
        BluetoothList.bluetoothList = new BluetoothList(this);
        BluetoothScan.bluetoothScan = new BluetoothScan(activity, mServiceMessenger);
        AudioRecordDebug.deleteAudioRecord(this);

        BluetoothScan.LoadDevice(this);

    }

    /**
     * Loads the account for fitnessOptions into the static field that subscribe uses, and returns
     * whether that account already holds the body-temperature read and write permissions.
     */
    private boolean checkAccount() {

        account = GoogleSignIn.getAccountForExtension(this, fitnessOptions);

        if (GoogleSignIn.hasPermissions(account, fitnessOptions)) {

            return true;
        } else {
            return false;
        }

    }

    /**
     * Writes 100 test rows to the kg result database. Row i takes the current date with its day of
     * month set to i, and Date rolls days past the month's end into later months, so day 32 of a
     * 31-day month becomes the 1st of the next. Each row has the same fixed values, and RESULT_ID
     * keeps the id of the last save.
     */
    private void SaveToDbKg() {

        try {

            int i = 0;

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            while (i < 100) {

                Date time = new Date();

                time.setDate(++i);

                ContentValues contentValues = new ContentValues();
                Log.d("SaveToDbKg", "date:　" + simpleDateFormat.format(time));
                contentValues.put("mydatetime", simpleDateFormat.format(time));
                contentValues.put("systonic", 3200);
                contentValues.put("diastonic", 3200);
                contentValues.put("ipd", 0);
                contentValues.put("heartrate", 0);

                ProductRef.RESULT_ID = DBConnection.queryDbThenSave(EvvaVikActivity.activity, contentValues, "kg_result_data_db_");

            }

        } catch (Exception err) {
            Log.d("SaveToDbKg", "Exception :" + err);
        }

    }

    /**
     * Reads body temperature for the last seven days in one-day buckets and sends every data set
     * to dumpDataSet, which stores points not already saved; failures are only logged. The result
     * callbacks run after this method has returned.
     */
    public static void readFitNess() {

        ZonedDateTime now = LocalDateTime.now().atZone(ZoneId.systemDefault());

        ZonedDateTime oneWeckAgo = now.minusWeeks(1);

        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

        Log.i(TAG, "Range Start: " + dateTimeFormatter.format(oneWeckAgo));

        Log.i(TAG, "Range End: " + dateTimeFormatter.format(now));

        DataReadRequest readRequest = new DataReadRequest.Builder()
                .read(HealthDataTypes.TYPE_BODY_TEMPERATURE)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(oneWeckAgo.toEpochSecond(), now.toEpochSecond(), TimeUnit.SECONDS)
                .build();

        Fitness.getHistoryClient(EvvaVikActivity.activity, GoogleSignIn.getAccountForExtension(
                EvvaVikActivity.activity, fitnessOptions))
                .readData(readRequest)
                .addOnSuccessListener(dataReadResponse ->
                {
                    for (Bucket bucket : dataReadResponse.getBuckets()) {

                        for (DataSet dataSet : bucket.getDataSets()) {

                            dumpDataSet(dataSet);
                        }
                    }

                })
                .addOnFailureListener(e -> Log.w(TAG, "There was an error reading data from Google Fit", e));

    }

    /**
     * Each data point's first field is read as the temperature and its second as an int; the
     * temperature is stored in tenths, so 37.5 becomes 375, with the point's start time as the
     * record date. A point with fewer than two fields throws and is skipped by the catch.
     */
    private static void dumpDataSet(DataSet dataSet) {

        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

        for (DataPoint dp : dataSet.getDataPoints()) {

            try {

                LocalDateTime t = getStartTimeString(dp.getStartTime(TimeUnit.SECONDS));

                getEndTimeString(dp.getEndTime(TimeUnit.SECONDS));

                List<Field> fields = dp.getDataType().getFields();

                Log.d("dumpDataSet", "field: " + fields);

                Field f1 = fields.get(0);
                Field f2 = fields.get(1);

                float value = dp.getValue(f1).asFloat();
                int valueRepetition = dp.getValue(f2).asInt();

                SaveToDB((int) (value * 10), valueRepetition, dateTimeFormatter.format(t));

            } catch (Exception err) {

                Log.d("dumpDataSet", "Exception: " + err);
            }

        }
    }


    /**
     * Deletes body-temperature data in the one-day window ending at the fixed moment built here,
     * using the same account lookup as readFitNess; the outcome is only logged.
     */
    public static void removeFitNess() {

        ZonedDateTime t = ZonedDateTime.of(2023, 6, 17, 16, 28, 0, 0, ZoneId.systemDefault());

        ZonedDateTime oneDayAgo = t.minusDays(1);

        DataDeleteRequest deleteRequest = new DataDeleteRequest.Builder()
                .setTimeInterval(oneDayAgo.toEpochSecond(), t.toEpochSecond(), TimeUnit.SECONDS)
                .addDataType(HealthDataTypes.TYPE_BODY_TEMPERATURE)
                .build();

        Fitness.getHistoryClient(EvvaVikActivity.activity,
                GoogleSignIn.getAccountForExtension(EvvaVikActivity.activity, fitnessOptions)).deleteData(deleteRequest)
                .addOnSuccessListener(unused -> Log.i(TAG, "Data deleted successfully!"))
                .addOnFailureListener(e -> Log.w(TAG, "There was an error with the deletion request", e));

    }

    /**
     * Saves a body temperature record unless the same record is already stored.
     *
     * @param systolic   Systolic
     * @param extra      extra
     * @param cur_date_t cur_date_t
     */
    private static void SaveToDB(int systolic, int extra, String cur_date_t) {
        // Fahrenheit is worked out in tenths from the Celsius tenths: 375 gives 375 * 9 / 5 + 320
        // = 995, that is 99.5.
        Log.d("dumpDataSet", "***********************");
        KdRef.setProduct(KdRef.PRODUCT.CBT);
        int Fahrenheit = systolic * 9 / 5 + 320;
        boolean isSave = true;

        try {
            // The duplicate check matches the date, both temperatures and the fixed heartrate
            // marker that the insert writes. isSave true means a matching row exists; it starts
            // true, so a database error leaves it true and nothing is written.
            SQLiteDatabase db = new DBConnection(activity, KdRef.getDatabaseName() + ProductRef.userId).getWritableDatabase();
            String whereClause = "mydatetime=? and systonic=? and diastonic=? and heartrate=?";
            String[] whereArgs = new String[]{cur_date_t, String.valueOf(systolic), String.valueOf(Fahrenheit), String.valueOf(8)};
            String orderBy = "mydatetime DESC , id DESC";
            Cursor rstCursor = db.query("resultdata", null, whereClause, whereArgs, null, null, orderBy);
            Log.d("dumpDataSet", "getCount: " + rstCursor.getCount());
            isSave = rstCursor.getCount() != 0;
            rstCursor.close();
            db.close();
        } catch (Exception ex) {
            Log.d("dumpDataSet", "Exception db: " + ex);
        }
        Log.d("dumpDataSet", "isSave: " + isSave);
        if (!isSave) {
            ContentValues values = new ContentValues();
            values.put("mydatetime", cur_date_t);
            values.put("systonic", systolic);
            values.put("diastonic", Fahrenheit);
            values.put("heartrate", 8);
            ProductRef.RESULT_ID = DBConnection.queryKdDbThenSave(activity, values, KdRef.getDatabaseName());
        }
    }
    /**
     * Converts epoch seconds to a local date-time in the device's current zone; dumpDataSet
     * formats the start time as the stored date.
     */
    private static LocalDateTime getStartTimeString(long datetime) {
       Instant instant=Instant.ofEpochSecond(datetime);
        ZoneId zoneId=ZoneId.systemDefault();
        return instant.atZone(zoneId).toLocalDateTime();
    }


    private static LocalDateTime getEndTimeString(long datetime) {
        Instant instant=Instant.ofEpochSecond(datetime);
        ZoneId zoneId=ZoneId.systemDefault();
        return instant.atZone(zoneId).toLocalDateTime();
    }

    /**
     * Subscribes the account loaded by checkAccount to body-temperature recording; success and
     * failure are only logged.
     */
    private void subscribe() {
        Fitness.getRecordingClient(this, account)
                .subscribe(HealthDataTypes.TYPE_BODY_TEMPERATURE)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        Log.d(TAG, "onSuccess ");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d(TAG, "onFailure : " + e);

                    }
                });
    }

    /**
     * Sets up NFC on every resume: the adapter is looked up, the filters and tech lists are built,
     * a tag carried by the launch intent is handled once, and foreground dispatch is enabled;
     * onPause disables it again.
     */
    @Override
    protected void onResume() {
        Log.d("ActivityDebug", "onResume");
        EvvaVikActivity.actStatus = 3;
        super.onResume();

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            ProductRef.deviceWithNFC = true;
            mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
                IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
                try {
                    ndef.addDataType("text/plain");
                } catch (IntentFilter.MalformedMimeTypeException e) {
                    e.printStackTrace();
                }
                mFilters = new IntentFilter[]{
                        ndef,
                };

                mTechLists = new String[][]{
                        new String[]{IsoDep.class.getName()},
                        new String[]{NfcV.class.getName()},
                        new String[]{Ndef.class.getName()}
                };
                // Tags from the launch intent are handled here too, once: the tag is then taken off
                // the intent. A launch without a tag throws inside resolveIntent, and this catch
                // absorbs it so the rest of onResume still runs.
                try {
                    resolveIntent(getIntent());
                    getIntent().removeExtra(NfcAdapter.EXTRA_TAG);
                } catch (Exception ee) {
                    Log.d("resolveIntent:", "ee:" + ee);
                }
                mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);

            } else {
                // With NFC present but switched off, the turn-on prompt shows once per
                // check_turn_on_nfc, which is cleared here.
                System.out.println("Trur on NFC");
                if (ProductRef.check_turn_on_nfc) {
                    ProductRef.check_turn_on_nfc = false;
                    errDialog(POP.TURN_ON_NFC.ordinal());

                }
            }
        }
        // A launch with the MEASURE action turns hospital measure mode on. Without BLE support the
        // activity closes; otherwise Bluetooth is switched on if off, and the screen moves to the
        // hospital result unless hospital is already selected on a screen other than the product
        // screen.
        boolean isDccMeasureMode = (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("com.evvavik.dcc.MEASURE"));
        HospitalRef.setDccMeasureMode(isDccMeasureMode);
        if (HospitalRef.isDccMeasureMode()) {
            if (!ProductRef.BLEsupport) {
                finish();
                return;
            }
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            // Bluetooth is switched on through BLEProcessor when it is off; the code goes on
            // without waiting for the adapter.
            if (!bluetoothAdapter.isEnabled()) {
                // turn on Bluetooth.
                BLEProcessor.enableBLE(getApplicationContext());
            }
            if (ProductRef.select_type != PID.HOSPITAL.ordinal() || ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal()) {
                ProductRef.select_type = PID.HOSPITAL.ordinal();
                ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
            }
        }
    }

    /**
     * Tags from foreground dispatch arrive here; any exception from resolveIntent, such as one for
     * an intent without a tag, is swallowed.
     */
    @Override
    public void onNewIntent(Intent intent) {
        try {
            resolveIntent(intent);
        } catch (Exception ee) {
        }
    }

    /**
     * Chooses a handler by the tag's technologies in a fixed order: an IsoDep tag with the D65S2
     * chip goes straight to its own task; otherwise NDEF is tried, then NfcV when no NfcV read is
     * running, and IsoDep only when the NfcV branch was not taken.
     */
    private void resolveIntent(Intent intent) {
        if ("android.nfc.action.NDEF_DISCOVERED".equals(intent.getAction())) {
            LogoType = R.drawable.button_empty;
        }
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // A missing tag makes this line throw; onResume and onNewIntent catch it.
        Log.d("nfcDebug", "Tag = " + tag.toString());

        IsoDep isodep;
        NfcV nfcv;
        Ndef ndef;
        boolean found = false;

        isodep = IsoDep.get(tag);
        nfcv = NfcV.get(tag);
        ndef = Ndef.get(tag);

        if (isodep != null) {
            if (NfcD65S2Task.CheckD65S2IC(isodep)) {
                if (ProductRef.screen_type != SCREEN_TYPE.TOP_USERID.ordinal() && ProductRef.screen_type != SCREEN_TYPE.USERID.ordinal()) {
                }

                NfcD65S2Task nfcD65S2Task = new NfcD65S2Task(isodep, tag, mServiceMessenger);
                nfcD65S2Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            }
        }
        // The protocol id is reset before the other readers run.
        ProductRef.prorcol_id = -1;

        if (nfcv == null)
            Log.d("nfcDebug", "nfcv is null");

        Log.d("NFCA", "MAT NFCA " + isodep + "ProductRef.isReadISODEP " + ProductRef.isReadISODEP);
        if (!found && ndef != null) {
            System.out.println("NDEF3");
            found = ndefIntent(intent);
        }

        if (!found && nfcv != null && !ProductRef.isReadNFCV) {
            Log.d("NFCV", "NDEFV : ");
            nfcvIntent(intent);
        } else if (!found && !ProductRef.isReadISODEP && isodep != null) {
            Log.d("NFCA", "NDEFA: ");
            isodepIntent(intent);
        }
    }

    /**
     * Starts an NDEF read task on the given data on the shared AsyncTask pool.
     */
    private void ndefIntent(int[] data) {

        Log.i("kavor", "May be Ndef");

        NDEFReadTask nDefReadTask = new NDEFReadTask(this, data);
        nDefReadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns true when the NDEF message was fully handled, so resolveIntent skips the NfcV and
     * IsoDep readers. Only an NDEF_DISCOVERED intent carrying messages is read, and only its first
     * message is used.
     */
    private boolean ndefIntent(Intent intent) {
        ST25DV16KReader st25DV16KReader = null;
        Log.i("kavor", "May be Ndef");
        Log.d("nfcDebug", "getAction: " + intent.getAction());

        String action = intent.getAction();
        // Check if it was triggered by a tag discovered interruption.
        NdefMessage[] ndefmsgs = null;
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

            if (rawMsgs != null) {
                ndefmsgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    ndefmsgs[i] = (NdefMessage) rawMsgs[i];
                }
            }
        }

        if (ndefmsgs != null) {
            NdefMessage ndefMsg = ndefmsgs[0];

            // Step 1: check the ST chip version
            STVersion stVersion = CheckSTVersion.Companion.check(ndefMsg);
            Log.d("TestSTVersion", "stVersion = " + stVersion);
            switch (stVersion) {
                case ST25DV16K:
                    st25DV16KReader = new ST25DV16KReader(ndefMsg);
                    break;
                case STM24LR04:
                    new STM24LR04Reader(ndefMsg);
                    break;
                default:
                    break;

            }

            // A KP reading from the ST25DV16K chip: on the settings screen, with KP selected, the
            // KP settings are written back to the tag, and the reading is saved when the read_mem
            // setting allows. On other screens the NFC progress dialog is opened and closed and
            // the reading is handled by an ST25DV16KTask.
            if ((st25DV16KReader != null) && (st25DV16KReader.getKjumpNdefReader().getProductType() == PID.KP)) {

                if (ProductRef.screen_type == SCREEN_TYPE.INIT_SETTING.ordinal()) {

                    dataDevice = (DataDevice) getApplication();
                    switch (PID.values()[ProductRef.select_type]) {

                        case KP:
                            STWriteKP.Companion.writeSettings(st25DV16KReader, intent, dataDevice, STWriteKP.Companion.readTransfer());
                            break;
                    }
                    if (SharedPrefsUtil.getValue(activity, "read_mem" + ProductRef.select_type, true))
                        NdefAfterReadKP.Companion.saveAndDrawUI(st25DV16KReader, context);
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.errDialog(POP.NFC_PROGRESS_BAR.ordinal());
                            MyDialog.cancel();
                        }

                    });

                    ST25DV16KTask st25DV16KTask = new ST25DV16KTask(st25DV16KReader, context);
                    st25DV16KTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                return true;

            } else {
                // Any other message is parsed as a KD reading; only a finished one is saved
                // through NdefAfterRead and redraws the screen, and otherwise false lets the other
                // readers try the tag.
                KDNdefReader kdNdefReader = new KDNdefReader(ndefMsg);

                if (kdNdefReader.getIsFinishedNDEF()) {
                    NdefAfterRead.readAfterKD2188(kdNdefReader, context, mServiceMessenger);
                    changContext(ProductRef.screen_type);
                    return kdNdefReader.getIsFinishedNDEF();
                }
            }
        }
        return false;
    }


    /**
     * Sends the system-info command up to five times until the reply's first byte is 0, then
     * decodes it; a decoded reply starts an NFCVReadTask after stopping any voice, unless an NfcV
     * read is already running.
     */
    private void nfcvIntent(Intent intent) {
        Log.i("kavor", "May be NfcV");
        MyDialog.cancel();
        tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        dataDevice = ((DataDevice) getApplication());
        Log.d("NFCVReadTask", "tagFromIntent" + tagFromIntent.toString());

        dataDevice.setCurrentTag(tagFromIntent);

        int retry = 0;

        ST.GetSystemInfoAnswer = null;
        do {
            ST.GetSystemInfoAnswer = ST_NFCCommand.SendGetSystemInfoCommandCustom(tagFromIntent, dataDevice);
            retry++;
        } while ((ST.GetSystemInfoAnswer[0] != 0x00) && (retry < 5));

        if (ST.DecodeGetSystemInfoResponse(dataDevice) && retry <= 5) {
            if (!ProductRef.isReadNFCV) {
                try {
                    mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_STOP.ordinal()));
                    isSpeaking = false;
                } catch (Exception ex) {

                }
                Log.i("kavor", "May be NfcV4");

                NFCVReadTask nfcvReadTask = new NFCVReadTask(this, mServiceMessenger, dataDevice);
                nfcvReadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }


    /**
     * USB variant: modeData[0] must be 0 or nothing happens. It sends to tagFromIntent from an
     * earlier NfcV intent, marks USB read mode, and clears that mark again if the system info does
     * not decode.
     */
    public void nfcvIntent(byte[] modeData) {
        Log.i("kavor", "May be NfcV");
        MyDialog.cancel();
        if (modeData[0] != 0x00) {
            return;
        }

        ProductRef.isUsbReadMode = true;

        dataDevice = ((DataDevice) getApplication());

        ST.GetSystemInfoAnswer = ST_NFCCommand.SendGetSystemInfoCommandCustom(tagFromIntent, dataDevice);

        if (ST.DecodeGetSystemInfoResponse(dataDevice) && !ProductRef.isReadNFCV) {
            try {
                mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_STOP.ordinal()));
                isSpeaking = false;
            } catch (Exception ex) {

            }
            Log.i("kavor", "May be NfcV4");

            NFCVReadTask nfcvReadTask = new NFCVReadTask(this, mServiceMessenger, dataDevice, UsbReader.getInstance());
            nfcvReadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ProductRef.isUsbReadMode = false;
        }
    }

    /**
     * Stores the tag's temperatures in hundredths, so 37.5 becomes 3750, and moves to the result
     * screen of the tag's product, setting whichever of screen and product differ. It then saves
     * the result with the current time and asks the service to speak it.
     */
    private void changeScreen(KDNdefReader kdNdefReader) {
        ProductRef.Systolic = (int) (kdNdefReader.getMeasure_Temperature_C() * 100);
        ProductRef.Diastolic = (int) (kdNdefReader.getMeasure_Temperature_F() * 100);
        if (ProductRef.screen_type != SCREEN_TYPE.RESULT.ordinal() && ProductRef.select_type == kdNdefReader.getProductID()) {
            ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
        } else if (ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal() && ProductRef.select_type != kdNdefReader.getProductID()) {
            ProductRef.select_type = kdNdefReader.getProductID();
        } else if (ProductRef.screen_type != SCREEN_TYPE.RESULT.ordinal() || ProductRef.select_type != kdNdefReader.getProductID()) {
            ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
            ProductRef.select_type = kdNdefReader.getProductID();
        }
        ProductRef.KdRfcType = kdNdefReader.getMeasure_Part();

        ProductRef.calendar = new GregorianCalendar();
        new SaveResult(context).withDate(ProductRef.calendar.getTime());

        try {
            new SpeakVoice(context).send(mServiceMessenger, STATUS.VOICE_RESULT);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Switches to a product from outside the product screen. isNFC is set true, which makes
     * handsetDetectFunction and dataEncoderFunction ignore messages, and the 500 ms sleep blocks
     * the calling thread.
     */
    public void productSwitch(PID pid, boolean swScreen) {
        // Screen and product are set before the Evvavik calls so that those calls see the new
        // product.
        ProductRef.screen_type = SCREEN_TYPE.PRODUCT.ordinal();

        ProductRef.select_type = pid.ordinal();
        ProductRef.curPID = pid;
        SystemClock.sleep(500);
        ProductRef.isNFC = true;
        Evvavik.isNFC_Product(this, pid);
        Evvavik.setRotate(this);
        ProductRef.autoSwitchScreen = swScreen;
    }


    /**
     * Foreground dispatch has to be disabled before the activity leaves the front, so it is done
     * here; the app counts as in the background unless a dialog is showing.
     */
    @Override
    protected void onPause() {
        Log.d("ActivityDebug", "onPause");
        actStatus = 4;
        super.onPause();
        if (mNfcAdapter != null)
            mNfcAdapter.disableForegroundDispatch(this);
        if(!SharedPrefsUtil.isDialogShowing)
            SharedPrefsUtil.isBackground = true;
        if (ProductRef.deviceWithNFC) {
            if (mNfcAdapter == null) {
                mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
            }
            if (mNfcAdapter != null && mNfcAdapter.isEnabled())
                mNfcAdapter.disableForegroundDispatch(this);
        } else {
            System.out.println("Phone without NFC");
        }

    }


    /**
     * On the line trend screen, a KwTrend that can step back out of its multi-trend view consumes
     * the back press; otherwise the base back handling runs.
     */
    @Override
    public void backFunction() {
        switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
            case TREND_LINE:
                if (trendPage instanceof KwTrend && ((KwTrend) trendPage).restoreMutiTrend()) {
                    return;
                }
                break;
            default:
                break;
        }
        super.backFunction();
    }


    /**
     * Reads the chip type from the first byte of the tag's chip ID; only the two listed types are
     * handled. On the settings screen a tag whose name reads as the listed one gets a generic
     * write, and other tags a write or read task chosen by product; on other screens a read task
     * runs. Exceptions are logged and dropped.
     */
    private void isodepIntent(Intent intent) {
        Log.i("NFCA", "May be NfcA");

        final Bundle extra = intent.getExtras();
        Log.i("NFCA", "May be NfcA 1");

        NfcATagFn tagFn = new NfcATagFn(this);
        Log.i("NFCA", "May be NfcA 2");

        ProductRef.mTag = tagFn.OpenTag(intent);
        Log.i("NFCA", "May be NfcA 3");


        try {
            // Get NFCA tag
            final Tag tag = extra.getParcelable(NfcAdapter.EXTRA_TAG);
            Log.d("CurryTag", "tag:" + tag.toString());

            byte[] ida = tagFn.ChipID(tag);
            int chipType = ida[0] & 0xff;

            Log.d("NFC", "Dr.Chen's Chip: ID %2X" + chipType);
            Log.d("MyD64write", "APP.MAT:true");
            switch (chipType) {
                case 106:   //NT3H2211/2111
                case 100:   //NTAG216
                    Log.d("NFC", "Dr.Chen's Chip: ID %2X " + chipType + " INTO");


                    switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {


                        case INIT_SETTING:
                            NFCWriteIn ndef = new NFCWriteIn(
                                    context,
                                    mServiceMessenger,
                                    tag);

                            // The name is read from the tag on this thread before any task starts.
                            String ndefName = ndef.NFCReadName();
                            if (ndefName.equals("KP-6525")) {
                                ProductRef.ndefName = "KP-6525";
                                ndef.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                break;
                            }

                            switch (PID.values()[ProductRef.select_type]) {
                                case KP:
                                    KpWriteTask kptask = new KpWriteTask(this, mServiceMessenger, tag);
                                    kptask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    break;
                                case KG:
                                    KgWriteTask kgtask = new KgWriteTask(this, mServiceMessenger, tag);
                                    kgtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    break;
                                case KD:
                                    // KD writes to the tag only in basal mode with the BBT
                                    // product; every other KD case reads it.
                                    if ((ProductRef.KdRfcType == KdRef.MODE.BASAL.ordinal()) && KdRef.getProduct() == KdRef.PRODUCT.BBT) {
                                        NFCAWrite writeTask = new NFCAWrite(
                                                this,
                                                mServiceMessenger,
                                                tag,
                                                intent);
                                        writeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        NFCAReadTask readTask = new NFCAReadTask(
                                                this,
                                                mServiceMessenger,
                                                tag,
                                                intent);
                                        readTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                    break;

                                case KI:
                                    // every name other than KI-8186 is written as KI-8180
                                    if (ProductRef.ndefName.equals("KI-8186")) {
                                        Ki8186WriteTask w8186 = new Ki8186WriteTask(
                                                this,
                                                mServiceMessenger,
                                                tag);
                                        w8186.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        Ki8180WriteTask w8180 = new Ki8180WriteTask(
                                                this,
                                                mServiceMessenger,
                                                tag);
                                        w8180.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                    break;

                                default:


                                    NFCAReadTask readTask = new NFCAReadTask(
                                            this,
                                            mServiceMessenger,
                                            tag,
                                            intent);
                                    readTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    break;
                            }
                            break;

                        default:
                            NFCAReadTask t = new NFCAReadTask(this, mServiceMessenger, tag, intent);
                            t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                    }
                    break;
                default:
                    Log.d("MyD64write", "write 4");
                    break;
            }


        } catch (Exception e) {
            Log.d("MyD64write", "Exception:" + e);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

    }

    /**
     * Sends VOICE_LANG_SET with the app language as arg1 and the stored extra language as arg2, -1
     * when none: hospital mode uses one shared setting, other products a per-user one.
     */
    public void languageSpeaker(int language) throws RemoteException {
        switch (PID.values()[ProductRef.select_type]) {
            case HOSPITAL:
                int hosLan = SharedPrefsUtil.getValue(this, "hospital_language", -1);
                mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_LANG_SET.ordinal(), language,
                        hosLan));
                break;
            default:
                int lan = SharedPrefsUtil.getValue(this, "other_language" + ProductRef.userId, -1);
                mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_LANG_SET.ordinal(), language,
                        lan));
                break;
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);

    }

    /**
     * Lays out the frame for a new surface: picks the background, shows the picture view only on
     * result screens, computes the five top and five bottom button positions, rebuilds the frame,
     * and starts a draw thread with the current screen's delay.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {


        Log.i("ph", "surfaceChanged");

        super.surfaceChanged(holder, format, width, height);

        Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        Log.i("ph", "DrawActivity: surfaceChanged EvvaVikActivity");
        {
            new Paint();

            layoutFrame = (AbsoluteLayout) findViewById(R.id.frameLayout);

            // Unlike changContext, this does not update background_id, so backGroundHandler still
            // compares against the value changContext last recorded.
            if (ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal()) {
                layoutFrame.setBackgroundResource(R.drawable.main_bg);
            } else if (ProductRef.screen_type == SCREEN_TYPE.SELECT_IMG_Type.ordinal()
                    || ProductRef.screen_type == SCREEN_TYPE.PICTURE_LIST.ordinal()) {
                if (isPortrait) {
                    layoutFrame.setBackgroundResource(R.drawable.port_bg2162);
                } else {
                    layoutFrame.setBackgroundResource(R.drawable.land_bg);
                }
            } else {
                if (isPortrait) {
                    layoutFrame.setBackgroundResource(R.drawable.port_bg);
                } else {
                    layoutFrame.setBackgroundResource(R.drawable.land_bg);
                }

            }


            setLogo(LogoType);

            //the picture is shown only on the result screens
            if (ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal() ||
                    ProductRef.screen_type == SCREEN_TYPE.HISTORY_TO_RESULT.ordinal() ||
                    ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
                // The picture is visible on the result screens and hidden while measuring;
                // isDisplayImg follows it.
                if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
                    isDisplayImg = false;
                    myimg.setVisibility(View.INVISIBLE);
                } else {
                    isDisplayImg = true;
                    myimg.setVisibility(View.VISIBLE);
                }
            } else {
                myimg.setVisibility(View.INVISIBLE);
            }


            // Both bars hold five buttons, and their positions are stored in mainPos and
            // functionPos.
            ButtonPosition[] tempBbp = ButtonPosition.getBottomBarButtonPosition(this,
                    new int[]{APP.bottom_area_position[0], APP.bottom_area_position[1]}, 5,
                    new ViewSize(mainGroupWidth, mainGroupHeight), new ScreenScale(scaleX, scaleY));

            ButtonPosition[] top = ButtonPosition
                    .getTopBarButtonPosition(this,
                            APP.top_area_position, 5,
                            new ViewSize(mainGroupWidth, mainGroupHeight), new ScreenScale(scaleX, scaleY));

            for (int i = 0; i < 5; i++) {
                mainPos[i][0] = tempBbp[i].getX();
                mainPos[i][1] = tempBbp[i].getY();
                functionPos[i][0] = top[i].getX();
                functionPos[i][1] = top[i].getY();
            }

            Log.d("changContext", "974");
            // The camera screen is not rebuilt here because changContext for CAMERA_RESULT starts
            // the camera activity, which would launch it again on every surface change.
            if (ProductRef.screen_type != SCREEN_TYPE.CAMERA_RESULT.ordinal()) {
                changContext(ProductRef.screen_type);
            }

            // A new draw thread is made for each surface; its delay comes from SleepTime for the
            // current screen.
            drawThread = new SurfaceDrawThread(this, holder);
            drawThread.setProcessTime(SleepTime.getDelay(ProductRef.screen_type));
            Log.d("setProcessTime", "SleepTime: " + SleepTime.getDelay(ProductRef.screen_type));
            if (!drawThread.isAlive())
                drawThread.start();


        }

    }

    /**
     * Called for each frame; returns while the activity is not running or another call is in
     * progress. It posts a message so backGroundHandler does the view work, and draws page content
     * only when the screen has not changed since the last rebuild.
     */
    @Override
    public synchronized void doDraw(Canvas canvas) {

        if (!ProductRef.isActRunning || doDrawing) {
            return;
        }
        super.doDraw(canvas);

        doDrawing = true;
        final Message msg = backGroundHandler.obtainMessage();
        msg.arg1 = ProductRef.screen_type;
        drawThread.setProcessTime(SleepTime.getDelay(ProductRef.screen_type));
        backGroundHandler.sendMessage(msg);

        if (ProductRef.pre_screen_type == ProductRef.screen_type) {

            switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                case MAIN:
                    if (canvas == null) {
                        Log.d("MAINcanvas", "Canvas is null");

                    } else {
                        Log.d("MAINcanvas", "Canvas is not null");
                    }
                    break;
                case PRODUCT:
                    // The product screen runs its thread with a delay of 30 and is drawn by
                    // Evvavik and InductTitle; a null canvas skips the drawing.
                    drawThread.setProcessTime(30);
                    if (canvas == null) {
                        break;
                    }
                    Evvavik.doDraw(this, canvas, isPortrait);
                    InductTitle.doDraw(this, canvas);
                    break;
                default:
                    break;
            }

            // the product screen draws nothing more
            if (SCREEN_TYPE.values()[ProductRef.screen_type] != SCREEN_TYPE.PRODUCT) {
                switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                    case MAIN:
                        // Back on the main screen, a playing alarm sound is stopped and the three
                        // alarm flags cleared; if nothing is playing, the flags are left as they
                        // are.
                        if (SharedPrefsUtil.AFT_ON || SharedPrefsUtil.AFM_ON || SharedPrefsUtil.AFH_ON) {
                            if (mediaPlayer.isPlaying()) {
                                SharedPrefsUtil.AFT_ON = SharedPrefsUtil.AFM_ON = SharedPrefsUtil.AFH_ON = false;
                                mediaPlayer.stop();
                            }
                        }
                        break;
                    case MEASURE:
                        // First measure frame since AFT_TIME was 0: a local Timer, not the static
                        // BLETimer field, so onDestroy does not cancel it, starts the minute
                        // counter. The first time in the process, the five-minute, 15-second and
                        // 3-second flag timers and the one-shot recycler timer are started too.
                        if (SharedPrefsUtil.AFT_TIME == 0) {
                            try {
                                Timer BLETimer = new Timer(false);
                                BLETimer.schedule(task, 60 * 1000, 60 * 1000);
                                SharedPrefsUtil.AFT_TIME = 1;
                                if (!fityRestart) {
                                    fityRestart = true;
                                    Timer fiveminT=new Timer(false);
                                    fiveminT.schedule(fiveMin, 5*60*1000, 5*60*1000);
                                    Timer sixtysT=new Timer(false);
                                    sixtysT.schedule(fivtySec, 15*1000, 15*1000);
                                    Timer secondsT=new Timer(false);
                                    secondsT.schedule(threeSec, 3*1000, 3*1000);
                                    Timer removeBat=new Timer(false);
                                    removeBat.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            SharedPrefsUtil.RECYCLER_IN = true;
                                        }
                                    }, MatMeasure.getRecyclerInTime());

                                }
                            } catch (Exception e) {
                                Log.d("BLETimer::", "Exception:" + e);
                            }
                        }

                        // Low battery on the measure screen pushes notifications, sends a message
                        // to each of the five line targets whose setting is on, and shows the
                        // dialog, once per low-battery spell.
                        if (SharedPrefsUtil.LOWBAT == true) {
                            if (dialogLowBAT) {
                                sendNotifiMsg();
                                for (int lineno = 0; lineno < 5; lineno++) {
                                    SharedPreferences appSate = getSharedPreferences("Setting", MODE_PRIVATE);
                                    if (appSate.getBoolean("linelect" + lineno + "0", false)) {
                                        Log.d("rob", "sending Low BAT NotifiMsg");
                                        ProductRef.pos = lineno;
                                        // ProductRef.pos tells the line task which target to use
                                        // and is set just before each task starts.
                                        Ks4310_LineSever.sendLineMsg makingLines = new Ks4310_LineSever.sendLineMsg();
                                        makingLines.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
                                    }
                                }

                                handler_mat_bat.removeCallbacks(matDialogLowbat);
                                handler_mat_bat.post(matDialogLowbat);
                                dialogLowBAT = false;
                            }

                        } else {
                            dialogLowBAT = true;
                        }

                        // The alarm threshold read here depends on the unit (Scale true for
                        // Celsius) and on beacon or audio mode, with the defaults shown when none
                        // is stored.
                        if (ProductRef.Scale) {
                            if (ProductRef.isBleScan)
                                SharedPrefsUtil.sensitivity = sharedPreferences.getInt("BLEtimeUp", 320);
                            else
                                SharedPrefsUtil.sensitivity = sharedPreferences.getInt("timeUp", 20);
                        } else {
                            if (ProductRef.isBleScan)
                                SharedPrefsUtil.sensitivity = sharedPreferences.getInt("BLEtimeUpF", 896);
                            else
                                SharedPrefsUtil.sensitivity = sharedPreferences.getInt("timeUpF", 40);

                        }

                        // The measure page draws after the alarm and threshold checks above, so it
                        // sees their results in this frame.
                        measurePage.doDraw(this, canvas);

                        break;
                    case TREND_WHO:
                        KP_Who.doDraw(this, canvas);
                        break;
                    case BLE_SETTING:
                        BLE_SET.doDraw(this, canvas);

                        break;
                    case RESULT:
                        // The KB product draws its result with the measure page, which
                        // changContext also picks for KB results.
                        if (ProductRef.select_type == PID.KB.ordinal()) {
                            measurePage.doDraw(this, canvas);
                            break;
                        }
                        resultPage.doDraw(canvas, isPortrait);
                        break;
                    case HISTORY_TO_RESULT:
                    case RESULT_AVG:
                        resultPage.doDraw(canvas, isPortrait);
                        break;
                    case NOTIFICATIONS:
                        // On the notifications screen WATEREBACK starts one server check and, 100
                        // ms later, the waitReaback progress; the flag is cleared so this happens
                        // once per request.
                        if (SharedPrefsUtil.WATEREBACK) {
                            Log.d("MAT", "waitRecord: ");
                            new waitRecord().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                            SharedPrefsUtil.WATEREBACK = false;
                            handler2.removeCallbacks(waitReaback);
                            handler2.postDelayed(waitReaback, 100L);
                        }
                        break;
                    default:
                        break;
                }
            }

        }
        doDrawing = false;
    }

    /**
     * Sets the select-all box to the AND of every row's selection, stopping at the first
     * unselected row; an empty list leaves it checked. Because selectAllValue now equals the box's
     * value, the listener does not rewrite the rows.
     */
    public void checkSelectAll() {
        selectAllValue = true;
        for (int i = 0; i < ProductRef.resultDataAdpter.getCount(); i++) {
            selectAllValue = selectAllValue && ProductRef.isSelected.get(i);
            if (!selectAllValue) {
                break;
            }
        }
        selectAll.setChecked(selectAllValue);
    }

    /**
     * Reports the activity start to Analytics only when the screen type has changed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= 29) {
            onStartAt = System.currentTimeMillis();
        }
        if (ProductRef.pre_screen_type != ProductRef.screen_type) {
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }
    }

    /**
     * Reports the stop unless pre_screen_type is -1.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (ProductRef.pre_screen_type != -1) {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
    }

    /**
     * Rebuilds the frame for the given screen type, which callers pass as the current screen_type.
     * Returns false with refashScreen set when a button group or bar cannot be drawn, so
     * backGroundHandler retries on the next frame, and true after queuing DataBaseInit.
     */
    public boolean changContext(int type){
        Log.d("changContext", "changContext: type = "+ type);
        if(sleepCount == 30){
            bright.getScreenBrightness();
            bright.setBrightness(this, Brightness.brightness);
            sleepCount = 0;
        }

        ProductRef.autoSwitchScreen = false;
        // Android's portrait and landscape orientation values 1 and 2 become 0 and 1 here, used as
        // indexes such as ResultPage.FRAME_TO_PAGE.
        orientation = (getResources().getConfiguration().orientation) - 1;
        // Moving to another screen resets the bath result page and its button index.
        if(ProductRef.pre_screen_type != ProductRef.screen_type){
            Log.d("NFCA", "changContext: 5441232165");
            KdNfcBathResult.resetPage();
            KdNfcBathResult.resetBtnIndex();
        }

        // Sends an Analytics screen view named after the product and screen, then loads the
        // temperature unit; KP shares KD's unit setting.
        initTracker(this, PID.values()[ProductRef.select_type].toString(), SCREEN_TYPE.values()[ProductRef.screen_type].toString());  //取得目前設定的單位
        switch (PID.values()[ProductRef.select_type]) {
            case KI:
                ProductRef.Scale = SharedPrefsUtil.getValue(this, "ki_unit", true);
                break;
            case KE:
                ProductRef.Scale = SharedPrefsUtil.getValue(this, "keunit", true);
                break;
            case KD:
                ProductRef.Scale = SharedPrefsUtil.getValue(this, "kdunit", true);
                break;
            case KP:
                ProductRef.Scale = SharedPrefsUtil.getValue(this, "kdunit", true);
                break;
            default:
                break;
        }
        switch (SCREEN_TYPE.values()[type]) {
            // The main screen falls through to the default branch after its paint setup, so it
            // also gets the background and picture settings.
            case MAIN:
                AutoTestMsg.paintInit(lcdFont);
            default:
                AsyncBitmapLoader.clearBuffer();
                if (ProductRef.screen_type == SCREEN_TYPE.SELECT_IMG_Type.ordinal() || ProductRef.screen_type == SCREEN_TYPE.PICTURE_LIST.ordinal()) {
                    if (isPortrait) {
                        layoutFrame.setBackgroundResource(R.drawable.port_bg2162);
                        background_id = R.drawable.port_bg2162;
                    }
                    else {
                        layoutFrame.setBackgroundResource(R.drawable.land_bg);
                        background_id = R.drawable.land_bg;
                    }
                }

                else if(isPortrait) {  //直立
                    layoutFrame.setBackgroundResource(R.drawable.port_bg);
                    background_id = R.drawable.port_bg;
                }
                else {
                    background_id = R.drawable.land_bg;
                    layoutFrame.setBackgroundResource(R.drawable.land_bg);
                }
                setLogo(LogoType);
                if(ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal() || ProductRef.screen_type == SCREEN_TYPE.HISTORY_TO_RESULT.ordinal() || ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal() ){
                    if(ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
                        isDisplayImg = false;
                        myimg.setVisibility(View.INVISIBLE);

                    }
                    else {
                        isDisplayImg = true;
                        myimg.setVisibility(View.VISIBLE);
                    }

                }
                else{
                    myimg.setVisibility(View.INVISIBLE);
                }

                layoutFrame.invalidate();
                break;
            // The product screen clears hospital mode, lays out the product grid, shows main_bg
            // and forgets both the current product and the previous hospital device address, so
            // the next hospital connection may use any listed device.
            case PRODUCT:
                SharedPrefsUtil.putValue(this, "hospital", false);
                ProductRef.hospitalMode=false;
                InductTitle.POSInit(orientation, scaleX, scaleY);
                InductTitle.paintInit(lcdFont);
                Evvavik.POSInit(orientation, scaleX, scaleY, listLength);
                Evvavik.paintInit(lcdFont, scaleX);
                Evvavik.initbuttomRccts();
                background_id = R.drawable.main_bg;
                layoutFrame.setBackgroundResource(R.drawable.main_bg);
                setLogo(LogoType);
                if(ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal() || ProductRef.screen_type == SCREEN_TYPE.HISTORY_TO_RESULT.ordinal() || ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal() ){
                    if(ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
                        isDisplayImg = false;
                        myimg.setVisibility(View.INVISIBLE);
                    }
                    else {
                        isDisplayImg = true;
                        myimg.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    myimg.setVisibility(View.INVISIBLE);
                }
                layoutFrame.invalidate();
                ProductRef.hospitalMode = false;
                ProductRef.stillReading = false;
                ProductRef.curPID = PID.NULL;
                mPreviousDdcDeviceAddress = null;
                Evvavik.setRotate(this);
                break;
        }

        Log.d("layoutFrame", "viewIndex:" + viewIndex + ", getChildCount:" + layoutFrame.getChildCount());
        // Removes the views the previous build added, counted in viewIndex, then restarts the
        // count. Every view added below is inserted with viewIndex++, so the next rebuild removes
        // exactly those and leaves the frame's own children.
        layoutFrame.removeViews(0, viewIndex);
        viewIndex = 0;
        FuncBtnHandler.init(myOnClickListener, myOnTouchListener);
        int funcIndex;
        Log.d("MAX_FUNCTION_ITEM", "ProductRef.screen_type:" + ProductRef.screen_type);
        // Five function buttons. On the measure screen the fifth shows the alarm sound state, and
        // NOTIFY follows it only in beacon mode; on the result screen the third comes from group
        // 0. The history, user ID, SMS, settings and BLE settings screens use the KD row for the
        // listed KD modes and row 10 otherwise, including an out-of-range mode. Any other failure
        // sets refashScreen and returns false.
        for (funcIndex = 0; funcIndex < 5; funcIndex++)
            try {
                if(ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal() && funcIndex == 4){
                    if(ProductRef.isBleScan){
                        if (SharedPrefsUtil.getValue(this, "isAlertMAT", true)) {
                            drawFunctionGroup(funcIndex, new int[]{R.drawable.view_voice_on, 1, 1});
                        } else {
                            drawFunctionGroup(funcIndex, new int[]{R.drawable.view_voice_off, 1, 1});
                        }
                        ProductRef.NOTIFY = SharedPrefsUtil.getValue(this, "isAlertMAT", true);
                    }
                    else{
                        if (SharedPrefsUtil.getValue(this, "isAlertMAT", true)) {
                            drawFunctionGroup(funcIndex, new int[]{R.drawable.view_voice_on, 1, 1});
                        } else {
                            drawFunctionGroup(funcIndex, new int[]{R.drawable.view_voice_off, 1, 1});
                        }
                    }
                }
                else if(ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal() && funcIndex == 2){
                    drawFunctionGroup(funcIndex, funcBarGroup[0][0][funcIndex]);

                }
                else {
                    if(ProductRef.screen_type == SCREEN_TYPE.HISTORY.ordinal() ||
                    ProductRef.screen_type == SCREEN_TYPE.USERID.ordinal() ||
                    ProductRef.screen_type == SCREEN_TYPE.SMS.ordinal() ||
                    ProductRef.screen_type == SCREEN_TYPE.INIT_SETTING.ordinal() ||
                    ProductRef.screen_type == SCREEN_TYPE.BLE_SETTING.ordinal()){
                        try {
                            switch (KdRef.MODE.values()[ProductRef.KdRfcType]){
                                case AXILLARY:
                                case FOREHEAD:
                                case EAR:
                                case PACIFIER:
                                case AMBIENT:
                                case HOTWATER:
                                case LIQUID:
                                case OUTSIDE_HUMIDITY:
                                case ANIMMAL:
                                case BASAL:
                                    drawFunctionGroup(funcIndex, funcBarGroup[PID.KD.ordinal()][ProductRef.screen_type][funcIndex]);

                                    break;
                                default:

                                    drawFunctionGroup(funcIndex, funcBarGroup[10][ProductRef.screen_type][funcIndex]);
                            }
                        }catch (ArrayIndexOutOfBoundsException e) {
                            Log.d("draw Function", "funcBarGroup Error:" + e);
                            drawFunctionGroup(funcIndex, funcBarGroup[10][ProductRef.screen_type][funcIndex]);
                        }
                    }
                    else {
                        Log.d("NFCA","changContext: MAT drawFunctionGroup ");
                        Log.d("draw Function", "i:" + funcIndex + ", ProductRef.screen_type:" + ProductRef.screen_type);
                        drawFunctionGroup(funcIndex, funcBarGroup[10][ProductRef.screen_type][funcIndex]);
                    }
                }


            } catch (Exception e) {
                ProductRef.refashScreen = true;
                Log.d("draw Function", "funcBarGroup Error:" + e);
                System.out.println("err funcBarGroup");
                return false;
            }
        Log.d("mainViewGroup", "SCREEN_TYPE.MAIN:" + SCREEN_TYPE.MAIN);
        if (SCREEN_TYPE.values()[type] == SCREEN_TYPE.MAIN) {
            try {
                // The main screen's icon group; a failure here also makes the rebuild retry.
                drawMainView(mainViewGroup[2][10]);
            } catch (Exception e) {
                ProductRef.refashScreen = true;
                Log.d("mainViewGroup", "mainViewGroup Error:" + e);
                System.out.println("err mainViewGroup " + ProductRef.select_type);
                return false;
            }

        }
        try {
            drawBarView(mainBarGroup[0][10][ProductRef.screen_type]);
        } catch (Exception e) {
            ProductRef.refashScreen = true;
            Log.d("draw Function", "mainBarGroup Error:" + e);
            System.out.println("err mainBarGroup");
            return false;
        }
        // Every screen except the product screen gets the title bar as a counted view.
        if (SCREEN_TYPE.values()[type] != SCREEN_TYPE.PRODUCT) {
            Log.d("CAMERA_RESULT", "setTitleBar");
            setTitleBar();
            layoutFrame.addView(titleBar, viewIndex++);
            Log.d("layoutFrame", "setTitleBar: " + viewIndex);
        }
        try {
            langList.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            Log.d("draw Function", "langList Error:" + e);
        }

        System.out.println("changContext " + SCREEN_TYPE.values()[type] + ";PID=" + PID.values()[ProductRef.select_type]);
        Log.d("MAT", "changContext " + SCREEN_TYPE.values()[type] + ";PID=" + PID.values()[ProductRef.select_type]);
        switch (SCREEN_TYPE.values()[type]) {
            case HISTORY:
            case FILTER_HISTORY:
                // On history screens button 2 is enabled for any linked device except the listed
                // one, where it is enabled only for the KI, KP and KG families; with no device it
                // is left as it was.
                if(ProductRef.bleDevice != null){
                    if(ProductRef.bleDevice.getName().equals("KP-6525")){
                        if(ProductRef.select_type == PID.KI.ordinal() || ProductRef.select_type == PID.KP.ordinal() || ProductRef.select_type == PID.KG.ordinal()){
                            FuncBtnHandler.getBtn(2).getDrawable().setAlpha(255);
                            FuncBtnHandler.getBtn(2).setClickable(true);
                        }else{
                            FuncBtnHandler.getBtn(2).getDrawable().setAlpha(100);
                            FuncBtnHandler.getBtn(2).setClickable(false);
                        }
                    }else{
                        FuncBtnHandler.getBtn(2).getDrawable().setAlpha(255);
                        FuncBtnHandler.getBtn(2).setClickable(true);
                    }
                }
                historyPageSelect();
                historyTitleSet();
                break;
            case SAVE:
                // Every product uses the KD save page.
                savePage = Page_save[PID.KD.ordinal()];
                break;
            case DELETE:
            case DATA_TO_SERVER:
                Log.d("MAT", "changContext: DELETE");
                deletePageSelect();
                deleteTitleSet();
                // checkSelectAll runs after deleteTitleSet because it needs the selectAll checkbox
                // found there.
                checkSelectAll();
                break;

            case TREND_WHO:
                        switch (PID.values()[ProductRef.select_type]) {
                            case KP:
                                KP_Who.POSInit(orientation, scaleX, scaleY, listLength,listHight);
                                KP_Who.paintInit(lcdFont);
                                break;

                            default:
                                break;
                        }

                break;
            case MAIN:
                newBotton();
                PhoneWH();
                ProductRef.iWeiUnitShow = SharedPrefsUtil.getValue(this,"wei_unit"+ProductRef.select_type,0);
                break;

            case RESULT_AVG:

                resultPage = new AvgResult(this);
                // The average page is new on each visit. X positions scale by
                // FRAME_TO_PAGE[orientation] and Y by FRAME_TO_PAGE[1 - orientation], so the two
                // factors swap between portrait and landscape.
                resultPage.POSInit(orientation, scaleX * ResultPage.FRAME_TO_PAGE[orientation], scaleY * ResultPage.FRAME_TO_PAGE[1 - orientation], listLength);
                resultPage.paintInit(lcdFont);
                avgRcct = resultPage.avgBtnRccts();
                break;
            case RESULT:
            case HISTORY_TO_RESULT:

                // KB results use the measure page. For every other product kdPid is set to KD, so
                // the page comes from the KD choice below: a new KdBbtResult for the BBT product,
                // otherwise the shared KD result page. The page's button areas are then copied for
                // onTouchEvent.
                if (SCREEN_TYPE.values()[type] == SCREEN_TYPE.RESULT && (PID.values()[ProductRef.select_type]) == PID.KB) {
                    measurePage = Page_measure[ProductRef.select_type];
                    measurePage.POSInit(orientation, scaleX, scaleY, listLength, listHight);
                    measurePage.paintInit(lcdFont);
                    Log.d("login", "true");
                } else {
                    if (SCREEN_TYPE.values()[type] == SCREEN_TYPE.RESULT) {
                        Log.d("login", "false");
                    }


                    PID kdPid = (PID.values()[ProductRef.select_type]);
                        Log.d("CAMERA_RESULT", "pid:" + ((kdPid == PID.OUWATCH) ? KwRef.getCurPid() : kdPid));
                    Log.d("CAMERA_RESULT", "getProduct:" + KdRef.getProduct());
                    kdPid = PID.KD;
                        switch (KdRef.getProduct()) {
                            case BBT:
                                if(type == SCREEN_TYPE.CAMERA_RESULT.ordinal()){
                                    resultPage = Page_result[kdPid.ordinal()];
                                }
                                else{
                                    resultPage = new KdBbtResult(this);
                                }
                                break;
                            default:
                                resultPage = Page_result[kdPid.ordinal()];
                                break;
                        }
                        if (kdPid == null) {
                        } else {
                            if (PID.KD == kdPid) {
                                switch (KdRef.getProduct()) {
                                    case BBT:
                                        resultPage = new KdBbtResult(this);
                                        break;
                                    case NFC:
                                    case CBT:
                                        Log.d("NFCA","changContext: 1232165  "+KdRef.getType());
                                        Log.d("CAMERA_RESULT", "getType:" + KdRef.getType());
                                        resultPage = Page_result[kdPid.ordinal()];
                                        break;
                                    default:
                                        resultPage = Page_result[kdPid.ordinal()];
                                        break;
                                }
                            } else
                                resultPage = Page_result[kdPid.ordinal()];

                            Log.d("resultPage", "PID:" + ProductRef.select_type);
                            resultPage.POSInit(orientation, scaleX * ResultPage.FRAME_TO_PAGE[orientation], scaleY * ResultPage.FRAME_TO_PAGE[1 - orientation], listLength);
                            resultPage.paintInit(lcdFont);
                            result_Bt1 = resultPage.Btn1Rccts();
                            result_Bt2 = resultPage.Btn2Rccts();
                            result_Bt3 = resultPage.Btn3Rccts();
                        }
                    if (ProductRef.select_type == PID.HOSPITAL.ordinal() && ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal()) {
                        drawDoubleChickKg();
                    }
                }
                break;
            // The numbered history screens use the same page and title choice as HISTORY.
            case  HISTORY1:
            case  HISTORY2:
            case  HISTORY3:
            case  HISTORY4:
                historyPageSelect();


                historyTitleSet();

                break;
            case  HISTORY_DAY:

                // PILL and HUMIDITY use the beacon daily history and all other modes the mat one,
                // as does an index out of range (read as OBJECT, like the history page's catch).
                // The cast at the list step below depends on this same split.
                KdRef.MODE dayMode = ProductRef.KdRfcType >= 0 && ProductRef.KdRfcType < KdRef.MODE.values().length
                        ? KdRef.MODE.values()[ProductRef.KdRfcType] : KdRef.MODE.OBJECT;
                switch (dayMode) {
                    case PILL:
                    case HUMIDITY:
                        historyPage = new BeaconHistoryDay(this);
                        Log.d("historyPage", "BeaconHistoryDay1");
                        break;
                    default:
                        historyPage = new MatHistoryDay(this);
                        Log.d("historyPage", "MatHistoryDay1");
                        break;
                }


               LinearLayout HDView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_pager, null);
                DisplayMetrics dmM = getResources().getDisplayMetrics();
                AbsoluteLayout.LayoutParams layoutPlayout;
                if (isPortrait) {
                    // The pager fills the width and 67.5% of the height in portrait, and 77.5% by
                    // 80% offset 11.2% from the left in landscape, all from the list top; a 1080
                    // by 1920 portrait screen gets 1080 by 1296.
                    layoutPlayout = new AbsoluteLayout.LayoutParams(dmM.widthPixels, (int) (dmM.heightPixels * 0.675), 0, bgPos[2][1]);

                } else {
                    layoutPlayout = new AbsoluteLayout.LayoutParams((int) (dmM.widthPixels * 0.775), (int) (dmM.heightPixels * 0.8), (int) (dmM.widthPixels * 0.112), bgPos[2][1]);

                }
               LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_pager, null);

                historyVp = layout.findViewById(R.id.view_pager);
                historyVp.setId(R.id.view_pager);
                ArrayList<View> matViewList;
                // The cast must match the page created above, so this switch uses the same mode
                // split.
                switch (dayMode) {
                    case PILL:
                    case HUMIDITY:
                        matViewList = ((BeaconHistoryDay) historyPage).getListView(this, layoutPlayout);
                        Log.d("historyPage", "BeaconHistoryDay2");
                        break;
                    default:
                        matViewList = ((MatHistoryDay) historyPage).getListView(this, layoutPlayout);
                        Log.d("historyPage", "MatHistoryDay2");
                        break;
                }
                // Pager over the day views already built by the page: a view is added when the
                // pager asks for its position and removed when dropped, and a view matches only
                // its own object.
                PagerAdapter mPagerAdapter = new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return matViewList.size();
                    }

                    @Override
                    public Object instantiateItem(final ViewGroup container, final int position) {

                        View v = matViewList.get(position);
                        container.addView(v);

                        return v;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        container.removeView(matViewList.get(position));
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        return (object == view);
                    }
                };
                DisplayMetrics dm = getResources().getDisplayMetrics();
                historyVp.setAdapter(mPagerAdapter);
                // Added as a counted view so the next rebuild removes it.
                layoutFrame.addView(layout, viewIndex++, layoutPlayout);

                break;
            case MAT_MESSAGE:
                historyPage = new MatMessageHistory(this);
                historyMessageTitleSet(R.layout.messager_history);
                break;
            case MAT_DEL_MESSAGE:
                deletePage = new MatMessageDelete(this);
                historyMessageTitleSet(R.layout.messager_history_delete);
                break;
            // All trend screens pick the page by mode, and only TREND_BAR draws bars. A background
            // view is added first and the chart above it.
            case TREND_BAR:
            case TREND_LINE:
            case TREND_LINE_FAT:
            case TREND_LINE_VISFAT:
            case TREND_LINE_BMI:
                Log.d("NFC", "changContext: trendPageSelect");
                trendPageSelect();

                if (SCREEN_TYPE.TREND_BAR.ordinal() == type) {
                    Log.d("NFCA", "changContext: 1 ");
                    trendPage.setTrendType(TREND_TYPE.BAR);
                } else {
                    Log.d("NFCA", "changContext: 2 ");
                    trendPage.setTrendType(TREND_TYPE.LINE);
                }
                trendPage.POSInit(orientation, scaleX, scaleY, listLength,listHight);
                trendPage.paintInit(lcdFont);

                View vline = new View(this);
                vline.setBackgroundColor(APP.charBgColor);
                listViewLP = new AbsoluteLayout.LayoutParams(listLength, listHight, bgPos[2][0], bgPos[2][1]);
                layoutFrame.addView(vline, viewIndex++, listViewLP);

                // outside humidity mode shows temperature and humidity charts stacked
                boolean isOutsideHumidity = ProductRef.KdRfcType == KdRef.MODE.OUTSIDE_HUMIDITY.ordinal();
                // OUWATCH uses the full list height. For KI, KD, KP and KB the chart ends at the
                // mode icon row, TrendPage.typePOS[1]. In outside humidity mode that height is
                // split: with 800 pixels the temperature chart takes the top 400 and the humidity
                // chart the 400 below.
                if (ProductRef.select_type == PID.OUWATCH.ordinal()) {
                    listViewLP = new AbsoluteLayout.LayoutParams(listLength, listHight, bgPos[2][0], bgPos[2][1]);
                    layoutFrame.addView(trendPage.getView(this, listLength, listHight), viewIndex++, listViewLP);
                } else {
                    Log.d("NFCA", "changContext: + trendPage.getView");

                    View trendPageView =trendPage.getView(this, listLength, listHight);//初始
                    if (isOutsideHumidity){
                        trendPageView = trendPage.getView(this, listLength, listHight);
                        Kd3033Trend.KD3033_Temperature = trendPage.getView(this, listLength, trendHight);   //溫度
                        Kd3033Trend.KD3033_Humidity = trendPage.getView(this, listLength, trendHight);      //濕度

                    }

                    if (trendPageView != null) {
                        Log.d("NFCA", "changContext: trendView");
                        int wight = this.listHight;
                        if (ProductRef.select_type == PID.KI.ordinal()||ProductRef.select_type == PID.KD.ordinal() || ProductRef.select_type == PID.KP.ordinal() || ProductRef.select_type == PID.KB.ordinal()) {
                            wight =  TrendPage.typePOS[1] - bgPos[2][1] ;
                        }

                        if(isOutsideHumidity){
                            wight = wight /2;
                            listViewLP = new AbsoluteLayout.LayoutParams(listLength, wight, bgPos[2][0], bgPos[2][1]);
                            AbsoluteLayout.LayoutParams listViewLP2 = new AbsoluteLayout.LayoutParams(listLength, wight, bgPos[2][0], bgPos[2][1]);
                            AbsoluteLayout.LayoutParams listViewLP3 = new AbsoluteLayout.LayoutParams(listLength, wight, bgPos[2][0], bgPos[2][1]+wight);
                            layoutFrame.addView(Kd3033Trend.KD3033_Temperature, viewIndex++, listViewLP2);
                            layoutFrame.addView(Kd3033Trend.KD3033_Humidity, viewIndex++, listViewLP3);

                        }
                        else {
                            listViewLP = new AbsoluteLayout.LayoutParams(listLength, wight, bgPos[2][0], bgPos[2][1]);
                            layoutFrame.addView(trendPageView, viewIndex++, listViewLP);
                        }
                    }
                }
                if(ProductRef.KdRfcType<0)
                    ProductRef.KdRfcType = 3;
                try {
                    // The listed temperature modes get the mode switch and set CBT or BBT; outside
                    // humidity only sets CBT; other modes, and an out-of-range value, get the page
                    // arrows and the picker.
                    switch (KdRef.MODE.values()[ProductRef.KdRfcType]) {
                        case LIQUID:
                        case HOTWATER:
                        case FOREHEAD:
                        case AXILLARY:
                        case AMBIENT:
                        case ANIMMAL:
                        case PACIFIER:
                        case EAR:
                            KdRef.setProduct(KdRef.PRODUCT.CBT);
                            drawTrendModeSwitch();
                            break;
                        case BASAL:
                            KdRef.setProduct(KdRef.PRODUCT.BBT);
                            drawTrendModeSwitch();
                            break;
                        case OUTSIDE_HUMIDITY:
                            KdRef.setProduct(KdRef.PRODUCT.CBT);
                            break;
                        default:
                            drawMatLastPage();
                            drawMatNextPage();
                            drawMatPicker();
                    }
                }catch (ArrayIndexOutOfBoundsException e) {
                    drawMatLastPage();
                    drawMatNextPage();
                    drawMatPicker();
                }


                drawTrendSelectionType65();

                break;
            // KP in beacon mode picks the page by beacon name and sets the matching mode, and a
            // beacon with another name keeps the previous page. Without a beacon the mat page
            // takes the linked device's name, and an exception such as no device falls back to a
            // default mat page. KD measures DTT, beacon or ordinary readings, and a beacon also
            // switches the product to KP.
            case MEASURE:

                System.out.println("=======================ProductRef.select_type  "+ProductRef.select_type);
                switch (PID.values()[ProductRef.select_type]) {
                    case KP:
                        try {
                            if(ProductRef.isBleScan){
                                Log.d("measurePage", "measurePage: 1");
                                switch (BluetoothScan.beaconDevice.getName()){
                                    case "KD-3160":
                                    case "KD-31601":
                                        measurePage = new BeaconMeasure(this, "KD-3160");

                                        ProductRef.KdRfcType = KdRef.MODE.PILL.ordinal();
                                        break;
                                    case "KS-4390":
                                    case "KS-43901":
                                        KdRef.setProduct(KdRef.PRODUCT.CBT);
                                        measurePage = new AnimmalMeasure(this, "KD-3160");

                                        ProductRef.KdRfcType = KdRef.MODE.HUMIDITY.ordinal();
                                        break;
                                }
                            }
                            else{
                                measurePage = new MatMeasure(this, ProductRef.bleDevice.getName());
                                ProductRef.KdRfcType = KdRef.MODE.OBJECT.ordinal();

                            }
                        } catch (Exception e) {
                            measurePage = new MatMeasure(this, "KS-4310");
                            Log.d("measurePage", "measurePage: 3");
                            Log.d("measurePage", "measurePage:" + e);
                        }

                        if (ProductRef.isPortrait != isPortrait) {
                            PhoneWH();
                        }

                        NFC_CMD_BUFFER = START_NFC_BMP;
                        ProductRef.isPortrait = isPortrait;
                        break;
                    case KI:
                    case KG:
                    case KE:
                    case KN:
                    case KB:
                        measurePage = Page_measure[ProductRef.select_type];
                        break;
                    case KD:
                        if (KdRef.getProduct() == KdRef.PRODUCT.DTT) {
                            measurePage = new KdDttMeasure(this);
                        } else if (ProductRef.isBleScan) {
                            measurePage = new BeaconMeasure(this, "KD-3160");
                            ProductRef.select_type = PID.KP.ordinal();
                        } else
                            measurePage = new KdMeasure(this);
                        break;
                    default:
                        break;
                }

                // The button areas are copied from the chosen page so onTouchEvent tests the ones
                // now drawn.
                if (measurePage != null) {
                    measurePage.POSInit(orientation, scaleX, scaleY, listLength, listHight);
                    measurePage.paintInit(lcdFont);
                    stopRcct = measurePage.startStopBtnRccts();
                    modeRcct = measurePage.modeBtnRccts();
                    smsRcct = measurePage.smsBtnRccts();
                    emailRcct = measurePage.emailBtnRccts();
                }

                break;
            case FILTER:
                System.out.println("savePage = new FilterPgae(this) ");
                savePage = new FilterPgae(this);
                break;
            case REG_PAGE:
                registerPage = new RegisterPage();

                setTitleView(R.layout.list_item_title_register);
                layoutFrame.addView(listTitleView, viewIndex++);
                TextView REG_TEXT = (TextView) listTitleView.findViewById(R.id.textViewSys);
                REG_TEXT.setText(getResources().getString(R.string.REGISTERATION));
                break;


            case BLE_SCAN_LIST:
                PhoneWH();
                break;
            // Both screens end up with a new page of their own.
            case KIDENY:
                transferPage = Page_transfer[ProductRef.select_type];
                transferPage = new KpKidenyTransfer();
                break;
            case DENTIST:
                transferPage = Page_transfer[ProductRef.select_type];
                transferPage = new KpDentistTransfer();
                break;

            case PRIVACY_PAGE:
                setTitleView(R.layout.list_item_title_register);
                layoutFrame.addView(listTitleView, viewIndex++);
                TextView textView = (TextView) listTitleView.findViewById(R.id.textViewSys);
                textView.setText(getResources().getString(R.string.PRIVACY_STR));
                layoutFrame.addView(Privacy.setView(this, listLength, listHight, bgPos[2], lebelH), viewIndex++);

                break;

            case PRODUCT_SELECTOR:
                ProductSelectorPage.setView(this);
                break;
            // On the settings screen button 4 is enabled with no device or any device but the
            // listed one, where only KP, KI and KG enable it. There is no break, so the case falls
            // into INIT_SETTING_INSIDE to pick the transfer page.
            case INIT_SETTING:
                if(ProductRef.bleDevice != null){
                    if(ProductRef.bleDevice.getName().equals("KP-6525")){
                        if(ProductRef.select_type == PID.KP.ordinal() || ProductRef.select_type == PID.KI.ordinal() || ProductRef.select_type == PID.KG.ordinal()){
                            FuncBtnHandler.getBtn(4).getDrawable().setAlpha(255);
                            FuncBtnHandler.getBtn(4).setClickable(true);
                        }else{
                            FuncBtnHandler.getBtn(4).getDrawable().setAlpha(100);
                            FuncBtnHandler.getBtn(4).setClickable(false);
                        }
                    }else{
                        FuncBtnHandler.getBtn(4).getDrawable().setAlpha(255);
                        FuncBtnHandler.getBtn(4).setClickable(true);
                    }
                }else{
                    FuncBtnHandler.getBtn(4).getDrawable().setAlpha(255);
                    FuncBtnHandler.getBtn(4).setClickable(true);
                }
            case INIT_SETTING_INSIDE:
                try {
                    // The transfer page follows the mode: the CBT modes, BBT, the pill beacon, and
                    // a default page that also covers an out-of-range mode.
                    switch (KdRef.MODE.values()[ProductRef.KdRfcType]) {
                        case HUMIDITY:
                        case FOREHEAD:
                        case EAR:
                        case PACIFIER:
                        case AMBIENT:
                        case HOTWATER:
                        case LIQUID:
                        case AXILLARY:
                        case ANIMMAL:
                        case OUTSIDE_HUMIDITY:
                            transferPage = new KdCbtTransfer();
                            break;
                        case BASAL:
                            transferPage = new KdBbtTransfer();
                            break;
                        case PILL:
                            transferPage = new iBeaconTransfer();
                            break;
                        default:
                            transferPage = new KpmTransfer();
                            break;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    transferPage = new KpmTransfer();
                }
                break;

            case BLE_SETTING:
                layoutFrame.addView(BLE_SET.setView(this, mServiceMessenger, listLength,listHight, bgPos[2][0], bgPos[2][1]), viewIndex++);
                BLE_SET.POSInit(orientation, scaleX, scaleY, listLength,listHight);
                BLE_SET.paintInit(lcdFont);
                modeRcct = BLE_SET.modeBtnRccts();
                break;
            case KP_M:
                drawKpm();
                break;
            case SET_ACPC:
                if(ProductRef.select_type == PID.KL.ordinal()){
                    layoutFrame.addView(KL_MAIN.setView(this,listLength,listHight, bgPos[2]), viewIndex++);
                }else {
                    layoutFrame.addView(KG_ACPC.setView(this,listLength,listHight, bgPos[2]), viewIndex++);
                }
                break;
            case SET_CODE:
                layoutFrame.addView(KG_Code.setView(this,listLength,listHight, bgPos[2], lcdFont), viewIndex++);
                break;
            case SHOW_PICTURE:
                historyPage = new DisplayPicture(this);
                break;
            case PICTURE_LIST:
                historyPage = new PictureList(this);
                break;
            case SELECT_IMG_Type:
                historyPage = new CameraResult(this);
                break;
            // Starts the camera; its result returns to onActivityResult with the CAMERA_RESULT
            // request code.
            case CAMERA_RESULT:
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), UiTodo.CAMERA_RESULT.ordinal());
                break;

            case CALENDAR_PAGE:
                setCalendarView(R.layout.list_title_weekday);
                break;

            default:
                break;
        }

        // DataBaseInit's progress callback runs on the main thread after this method returns, so
        // initData and the list setup see the views built here.
        new DataBaseInit().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

	/**
	 * Picks the trend page by KdRfcType, treating a negative value as 0; an out-of-range value
	 * gives the beacon trend during a beacon scan and the KD chart otherwise.
	 */
	private void trendPageSelect(){
		if(ProductRef.KdRfcType<0) {
			ProductRef.KdRfcType = 0;
		}

		try {
			switch (KdRef.MODE.values()[ProductRef.KdRfcType]) {
				case AMBIENT:
				case LIQUID:
				case HOTWATER:
				case FOREHEAD:
				case AXILLARY:
				case ANIMMAL:
				case PACIFIER:
				case EAR:
					KdRef.setProduct(KdRef.PRODUCT.CBT);
					Log.d("NFC","trendPageSelect: CBT");
					trendPage = new KdRFCTrendWithMpa();
					break;
				case BASAL:
					KdRef.setProduct(KdRef.PRODUCT.BBT);
					trendPage = new KdBbtTrendWithMpa();
					break;
				case OUTSIDE_HUMIDITY:
					KdRef.setProduct(KdRef.PRODUCT.CBT);
					// The stacked charts are cleared before the new page is made so changContext
					// does not add old views again.
					Kd3033Trend.KD3033_Temperature = null;
					Kd3033Trend.KD3033_Humidity = null;
					trendPage = new Kd3033Trend();
					break;
				case PILL:
				case HUMIDITY:
					trendPage = new iBeaconTrend();
					trendPage.POSInit(orientation,scaleX, scaleY, listLength,listHight);
					break;
				default:
					KdRef.setProduct(KdRef.PRODUCT.CBT);
					trendPage = new KdRFCTrendWithMpa();
					trendPage.POSInit(orientation,scaleX, scaleY, listLength,listHight);
					break;
			}

		}catch (ArrayIndexOutOfBoundsException e) {
			Log.d("NFC","trendPageSelect: MAT");
			if(ProductRef.isBleScan)
			{
				trendPage = new iBeaconTrend();
				trendPage.POSInit(orientation,scaleX, scaleY, listLength,listHight);
			}else {
				Log.d("NFC","trendPageSelect: MAT");
				trendPage = new KdRFCTrendWithMpa();
				trendPage.POSInit(orientation,scaleX, scaleY, listLength,listHight);
			}
		}
	}


	/**
	 * titleViewType hides the select-all box, so it has to run before the box is shown again here.
	 */
	private void deleteTitleSet() {
		titleViewType();
		selectAll = (CheckBox) listTitleView.findViewById(R.id.checkBoxAll);
		selectAll.setVisibility(View.VISIBLE);
		selectAll.setOnCheckedChangeListener(myOnCheckedChangeListener);
		layoutFrame.addView(listTitleView, viewIndex ++);
	}
	
	/**
	 * Picks the delete page by mode: KD modes use the KD page, pill and humidity a new beacon
	 * page, and other or out-of-range modes a beacon page during a scan and the KS page otherwise.
	 */
	private void deletePageSelect(){
		Log.d(TAG, "deletePageSelect: " + ProductRef.KdRfcType);
		try {
			switch (KdRef.MODE.values()[ProductRef.KdRfcType]) {
				case AMBIENT:
				case LIQUID:
				case HOTWATER:
				case FOREHEAD:
				case AXILLARY:
				case ANIMMAL:
				case PACIFIER:
				case BASAL:
				case EAR:
				case OUTSIDE_HUMIDITY:
				case ORAL:
					deletePage = Page_delete[PID.KD.ordinal()];
					break;
				case PILL:
				case HUMIDITY:
					deletePage = new iBeaconDelete(this);
					break;
				default:
					if(ProductRef.isBleScan)
					{
						deletePage =  new iBeaconDelete(this);
					}
					else {
						deletePage = Page_delete[PID.KS.ordinal()];
					}
					break;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			if(ProductRef.isBleScan)
			{
				deletePage =  new iBeaconDelete(this);
			}
			else {
				deletePage = Page_delete[PID.KS.ordinal()];
			}
		}
	}
	/**
	 * Inflates the given message-list title at the list top as a counted view; a layout without
	 * the select-all box leaves the listener unset.
	 */
	private void historyMessageTitleSet(int id) {
		AbsoluteLayout.LayoutParams listTitleViewLP =
				new AbsoluteLayout.LayoutParams(listLength, lebelH,  bgPos[2][0], bgPos[2][1]);
		listTitleView = LayoutInflater.from(this).inflate(id, null);
		listTitleView.setLayoutParams(listTitleViewLP);
		layoutFrame.addView(listTitleView, viewIndex ++);
		try {
			((CheckBox) listTitleView.findViewById(R.id.checkboxAll)).setOnCheckedChangeListener(myOnCheckedChangeListenerMAT);
		} catch (NullPointerException x) {

		}
	}

	/**
	 * Standard history title, added as a counted view before titleViewType fills it.
	 */
	private void historyTitleSet() {
		setTitleView(R.layout.list_item_del_title_ki);
		layoutFrame.addView(listTitleView, viewIndex ++);
		titleViewType();
	}
	
	/**
	 * Fills the title for the current mode: temperature modes show the unit, e.g. "( ℃ )" when
	 * Scale is true, the animal mode shows moisture level, and pill, humidity, other and
	 * out-of-range modes hide the value columns and show only the record label.
	 */
	private void titleViewType() {
		try {
			((CheckBox)listTitleView.findViewById(R.id.checkBoxAll)).setVisibility(View.INVISIBLE);
		} catch (Exception e) { }
		TextView top = (TextView)listTitleView.findViewById(R.id.norticeTextView);
        top.setVisibility(View.VISIBLE);
		top.setTextSize(ProductRef.litTitleSize);
		TextView temprature = (TextView)listTitleView.findViewById(R.id.textViewSys);
		if (temprature != null)
			temprature.setTextSize(ProductRef.litTitleSize);
		TextView dateStr = (TextView)listTitleView.findViewById(R.id.textViewDate);
		if (dateStr != null)
			dateStr.setTextSize(ProductRef.litTitleSize);
		TextView second = (TextView)listTitleView.findViewById(R.id.textViewSys);
		TextView third = (TextView)listTitleView.findViewById(R.id.textViewUnit);
		listTitleView.findViewById(R.id.textViewSys).setVisibility(View.VISIBLE);
		listTitleView.findViewById(R.id.textViewUnit).setVisibility(View.VISIBLE);
		top.setText(R.string.notice);

		try {
			ImageView mode = (ImageView) listTitleView.findViewById(R.id.kdRfcMode);
			mode.setImageResource(KdRef.getMomiSureDrawableRes(true));
			mode.setOnClickListener(KdRfcHistoryListener);
			switch (KdRef.MODE.values()[ProductRef.KdRfcType]) {
				case AMBIENT:
				case LIQUID:
				case HOTWATER:
				case FOREHEAD:
				case AXILLARY:
				case PACIFIER:
				case BASAL:
				case EAR:
				case ORAL:
					second.setText(R.string.record);
					third.setText(String.format("( %s )", ProductRef.Scale ? "℃" : "℉"));
					break;
				case ANIMMAL:
					second.setText(R.string.moisture);
					third.setText(R.string.level);
					break;
				case OUTSIDE_HUMIDITY:
					second.setText(R.string.record);
					break;
				case PILL:
				case HUMIDITY:
				default:
					listTitleView.findViewById(R.id.textViewDate).setVisibility(View.INVISIBLE);
					listTitleView.findViewById(R.id.textViewSys).setVisibility(View.INVISIBLE);
					listTitleView.findViewById(R.id.textViewUnit).setVisibility(View.INVISIBLE);
					top.setText(R.string.record);
					break;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			listTitleView.findViewById(R.id.textViewSys).setVisibility(View.INVISIBLE);
			listTitleView.findViewById(R.id.textViewUnit).setVisibility(View.INVISIBLE);
			top.setText(R.string.record);
		}
	}
	
	/**
	 * Picks the history page by mode like deletePageSelect, except that other and out-of-range
	 * modes always use the KS page, even during a beacon scan.
	 */
	private void historyPageSelect(){
		Log.d(TAG, "historyPageSelect: " + ProductRef.KdRfcType);
		try {
			switch (KdRef.MODE.values()[ProductRef.KdRfcType]) {
				case AMBIENT:
				case LIQUID:
				case HOTWATER:
				case FOREHEAD:
				case AXILLARY:
				case ANIMMAL:
				case PACIFIER:
				case BASAL:
				case EAR:
				case OUTSIDE_HUMIDITY:
				case ORAL:
					historyPage = Page_history[PID.KD.ordinal()];
					break;
				case PILL:
				case HUMIDITY:
					historyPage = Beacon_history;
					break;
				default:
					historyPage = Page_history[PID.KS.ordinal()];
					break;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			historyPage = Page_history[PID.KS.ordinal()];
		}
	}

	@Override
	public void headphonePlugListener(boolean isOn) {
		Log.d("Test headphone plug","test");
	}

	/**
	 * Loads data for the page changContext chose, called from DataBaseInit on the main thread. A
	 * missing save page asks for another rebuild.
	 */
	@Override
	public void initData() {
		Log.d("initDataCurry","history: " + SCREEN_TYPE.values()[ProductRef.screen_type]);
		Log.d("initDataCurry","KdRfcType: " + ProductRef.KdRfcType);
		Log.d("initDataCurry","getProduct: " + KdRef.getProduct());
		switch ( SCREEN_TYPE.values()[ProductRef.screen_type] ) {
			case SAVE:
			case FILTER:
				System.out.println("savePage.initData ");
				if (savePage!=null){
					savePage.initData(scaleX);
				}
				else ProductRef.refashScreen = true;
				break;

			case TREND_LINE:
			case TREND_BAR:
			case TREND_LINE_BMI:
			case TREND_LINE_FAT:
			case TREND_LINE_VISFAT:
				// The KE trend adds its combined chart and the mode icon as counted views.
				trendPage.initData(this);
				listViewLP =
						new AbsoluteLayout.LayoutParams(listLength, listHight,  bgPos[2][0], bgPos[2][1]);
				switch (PID.values()[ProductRef.select_type]) {
				case KE:
					String [] v = TrendPage.lineType ;
					mChartView = ChartFactory.getCombinedXYChartView(this, trendPage.getBarChartDataset(), trendPage.getRenderer(), v);
					layoutFrame.addView(mChartView,viewIndex++, listViewLP);
					drawTrendModeSwitch();
					ImageView mode = new ImageView(this);
			        mode.setImageResource(KeRef.itemResid[KeRef.SelectMode]);
			        listViewLP = new AbsoluteLayout.LayoutParams(TrendPage.typePOS[2],TrendPage.typePOS[3], TrendPage.typePOS[0], TrendPage.typePOS[1]);
					layoutFrame.addView(mode,viewIndex++, listViewLP);
					break;
				default:
					break;
				}
								
				break;
			
			case INIT_SETTING:
			case KIDENY:
			case DENTIST:
			case INIT_SETTING_INSIDE:
				transferPage.initData(this, scaleX);
				break;
			
			case TOP_USERID:
			case USERID:
			case INIT_TO_USERID:
				UserId.initData(this);
				break;
				
			case TREND_WHO:
				switch (PID.values()[ProductRef.select_type]) {
				case KP:
					KP_Who.initData(this);
					break;
				default:
					break;
				}
				break;
			case LANGUAGE:
				Language.initData(this);
				break;

			case NOTIFICATIONS:
				Notification.initData(this);
				break;
			
			case SMS:
			case RESULT_TO_SMS:
				SMS.initData(this);
				break;
				
			case DELETE:
			case DATA_TO_SERVER:
			case MAT_DEL_MESSAGE:
				// deletePage and the history page of the picture screens are used without a null
				// check, unlike that of the history screens below.
				deletePage.initData();
				break;
			

			case HISTORY:
			case HISTORY1:
			case HISTORY2:
			case HISTORY_DAY:
			case HISTORY3:
			case HISTORY4:
			case FILTER_HISTORY:
			case MAT_MESSAGE:
				if (historyPage!=null) historyPage.initData();
				break;
				
			case SHOW_PICTURE:
			case PICTURE_LIST:
			case SELECT_IMG_Type:
				historyPage.initData();
				break;

			case EMAIL:
			case RESULT_TO_EMAIL:
				Email.initData(this);
				break;

			case OTHER_LANG:
				Language_Other.initData(this);
				break;

			case REG_PAGE:
				registerPage.initData(this);
				break;
			case LINE:
				Log.d("rob","initData: LINE");
				LINE.initData(this);
				break;
			case WECHAT:
				Log.d("rob","initData: WECHAT");
				WECHAT.initData(this);
				break;
			default:
				break;
		}
	}


	/**
	 * Routes each touch first by screen type, then by product. screen_type and select_type must be
	 * valid ordinals of SCREEN_TYPE and PID, or values()[] throws. The base handler is always
	 * called last.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int X = (int) event.getX();
		int Y = (int) event.getY();

		Log.d("onTouchEvent", "event:" + event.getAction());
		switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
			case PRODUCT:
				// The product screen shortens the draw delay to 5 while it is touched.
				drawThread.setProcessTime(5);
				Evvavik.onTouchEvent(this, event);
				break;
			case MEASURE:
				switch (PID.values()[ProductRef.select_type]) {
					case KD:
						break;
					case KB:
						// These taps act when the finger lifts.
						if (MotionEvent.ACTION_UP == event.getAction()) {
							if (null != measurePage)
								measurePage.onTouchEvent(event);
						}

						break;
					case KP:
						if (MotionEvent.ACTION_UP == event.getAction()) {
							if (null != stopRcct && stopRcct.contains(X, Y)) {
							}
						}

						// A tap on the pill area counts only while it is dimmed (alpha 100): it
						// lights it, marks the pill taken in the transfer list and starts a timer
						// that dims it again after 60 s.
						if (ProductRef.isBleScan) {
							if (BeaconMeasure.Pill_XY[0] <= X && X < BeaconMeasure.Pill_XY[2]
									&& BeaconMeasure.Pill_XY[1] <= Y && Y < BeaconMeasure.Pill_XY[3] && BeaconMeasure.PillAlpha == 100) {
								Log.d("onTouchEvent", "X:" + X);
								Log.d("onTouchEvent", "Y:" + Y);
								BeaconMeasure.PillAlpha = 255;
								BeaconMeasure.isPillTouch = true;
								iBeaconTransfer.ID_img.put(iBeaconTransfer.PillId, R.drawable.checkbox_on);

								pillTimer = new Timer();

								setPillTimerTask();

							}
						}
						break;
					case KI:
						if (MotionEvent.ACTION_UP == event.getAction()) {
							if (null != stopRcct && stopRcct.contains(X, Y)) {
								// Starting a KI measurement needs the headset plugged: voice is
								// stopped and the reading state reset to KI_OFFSET. The break
								// leaves the KI case, so a stop-button tap while not measuring is
								// not tested against the other areas.
								if (!KiFunc.isMeasure) {
									if (ProductRef.headsetPlugged) {
										try {
											mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_STOP.ordinal()));
										} catch (RemoteException e) {
											e.printStackTrace();
										}

										KiFunc.isMeasure = true;
										KiFunc.isSetting = false;
										KiFunc.isMemory = false;
										ProductRef.GET_TEMPER = false;
										ProductRef.value_pressure = 0;
										ProductRef.RESULT_ID = 0;
										ProductRef.INFO = 0;
										ProductRef.cmdWait = 0;
										ProductRef.lowBettary = false;
										KiFunc.testCont = 0;
										ProductRef.cmd_status = CMD_STATUS.KI_OFFSET;
										KiFunc.tempRam[0] = 0;
										KiFunc.tempRam[1] = 0;
									}
									break;
								}

							}
						}

						if (MotionEvent.ACTION_UP == event.getAction()) {// mode change
							if (null != modeRcct && modeRcct.contains(X, Y)) {
								// The mode button swaps between object and forehead when not
								// measuring or once a reading exists, stores the choice and asks
								// for a refresh.
								if (!KiFunc.isMeasure || KiFunc.tempRam[0] != 0 || KiFunc.tempRam[1] != 0) {
									KiFunc.isMeasure = false;
									ProductRef.GET_TEMPER = false;
									ProductRef.RESULT_ID = 0;
									KiFunc.tempRam[0] = 0;
									KiFunc.tempRam[1] = 0;

									switch (KiRef.MODE.values()[KiRef.SelectMode]) {
										case OBJECT:
											KiRef.SelectMode = KiRef.MODE.FOREHEAD.ordinal();
											break;
										case FOREHEAD:
											KiRef.SelectMode = KiRef.MODE.OBJECT.ordinal();
											break;
									}
									SharedPrefsUtil.putValue(getApplicationContext(), "temper_view_mode", KiRef.SelectMode);
									ProductRef.refashScreen = true;
									break;
								}
							}
						}

						if (MotionEvent.ACTION_UP == event.getAction()) {//sms
							if (null != smsRcct && smsRcct.contains(X, Y)) {
								// SMS and email are sent only once a temperature has been read.
								if (ProductRef.GET_TEMPER) {
									sendResultBySms();
									break;
								}
							}
						}
						if (MotionEvent.ACTION_UP == event.getAction()) {//email
							if (null != emailRcct && emailRcct.contains(X, Y)) {
								if (ProductRef.GET_TEMPER) {
									sendResultByEmail(0);
								}
							}
						}

						break;
				}
				break;
			case BLE_SETTING:
				// The mode button flips the stored mode flag and asks the service to disconnect
				// the linked device.
				if (MotionEvent.ACTION_UP == event.getAction()) {// mode change
					if (null != modeRcct && modeRcct.contains(X, Y)) {
						boolean isMode = SharedPrefsUtil.getValue(getApplicationContext(), "ouwatch_mode", false);

						if (isMode) {
							SharedPrefsUtil.putValue(getApplicationContext(), "ouwatch_mode", false);
						} else {
							SharedPrefsUtil.putValue(getApplicationContext(), "ouwatch_mode", true);
						}

						try {
							mServiceMessenger.send(Message.obtain(null, STATUS.BLE_DISCONNECT.ordinal(), ProductRef.bleDevice));
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}

				break;
			case RESULT:
			case HISTORY_TO_RESULT:
				switch (PID.values()[ProductRef.select_type]) {
					case KB:
						break;
					case KP:
						// KP results in basal or body mode hit-test the picture, blood, heart,
						// next, previous and text areas of the BBT page on finger lift; the page's
						// data is updated after every touch event.
						if (ProductRef.KdRfcType == KdRef.MODE.BASAL.ordinal() ||
								ProductRef.KdRfcType == KdRef.TYPE.BODY.ordinal()) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								//Picture
								if (KdBbtResult.picTouch[0] <= X && X < KdBbtResult.picTouch[2]
										&& KdBbtResult.picTouch[1] <= Y && Y < KdBbtResult.picTouch[3]) {
									Log.d("onTouchEvent", "PicX:" + X);
									Log.d("onTouchEvent", "PicY:" + Y);
									ProductRef.screen_type = SCREEN_TYPE.PICTURE_LIST.ordinal();

								}
								//blood
								if (KdBbtResult.bloodTouch[0] <= X && X < KdBbtResult.bloodTouch[2]
										&& KdBbtResult.bloodTouch[1] <= Y && Y < KdBbtResult.bloodTouch[3]) {
									Log.d("onTouchEvent", "bloodX:" + X);
									Log.d("onTouchEvent", "bloodY:" + Y);
									KdBbtResult.isbloodTouch = !KdBbtResult.isbloodTouch;
									// Bit 0 marks blood and bit 1 marks heart. Turning blood off
									// clears only bit 0, so INFO 0x13 becomes 0x12.
									ProductRef.INFO = KdBbtResult.isbloodTouch ? ProductRef.INFO | 1 : ProductRef.INFO & 0xfe;
									Log.d("Click", "isbloodTouch:" + KdBbtResult.isbloodTouch);
									Log.d("Click", "ProductRef.INFO:" + ProductRef.INFO);
									KdBbtResult.setPeriodIcon("ipd", ProductRef.INFO);
									SystemClock.sleep(200);


								}
								//Heart
								if (KdBbtResult.heartTouch[0] <= X && X < KdBbtResult.heartTouch[2]
										&& KdBbtResult.heartTouch[1] <= Y && Y < KdBbtResult.heartTouch[3]) {
									Log.d("onTouchEvent", "heartX:" + X);
									Log.d("onTouchEvent", "heartY:" + Y);
									KdBbtResult.isheartTouch = !KdBbtResult.isheartTouch;
									// Turning heart off clears only bit 1, so INFO 3 becomes 1 and
									// INFO 0x12 becomes 0x10.
									ProductRef.INFO = KdBbtResult.isheartTouch ? ProductRef.INFO | 2 : ProductRef.INFO & 0xfd;

									Log.d("Click", "isheartTouch:" + KdBbtResult.isheartTouch);
									Log.d("Click", "ProductRef.INFO:" + ProductRef.INFO);

									KdBbtResult.setPeriodIcon("ipd", ProductRef.INFO);
									SystemClock.sleep(200);
								}
								//next
								if (KdBbtResult.NextTouch[0] <= X && X < KdBbtResult.NextTouch[2]
										&& KdBbtResult.NextTouch[1] <= Y && Y < KdBbtResult.NextTouch[3]) {
									Log.d("onTouchEvent", "lastX:" + X);
									Log.d("onTouchEvent", "lastY:" + Y);

									KdBbtResult.isnextTouch = true;
								}
								//pre
								if (KdBbtResult.PreNextTouch[0] <= X && X < KdBbtResult.PreNextTouch[2]
										&& KdBbtResult.PreNextTouch[1] <= Y && Y < KdBbtResult.PreNextTouch[3]) {
									Log.d("onTouchEvent", "nextX:" + X);
									Log.d("onTouchEvent", "nextY:" + Y);
									KdBbtResult.isPernextTouch = true;
								}

								//text
								if (KdBbtResult.TextTouch[0] <= X && X < KdBbtResult.TextTouch[2]
										&& KdBbtResult.TextTouch[1] <= Y && Y < KdBbtResult.TextTouch[3]) {
									Log.d("onTouchEvent", "nextX:" + X);
									Log.d("onTouchEvent", "nextY:" + Y);
									SystemClock.sleep(200);
									// The text area cycles the low nibble 9, 10, 12, 9; the new
									// value drops the high nibble, so 0x19 becomes 10, and any
									// other value is left as it is.
									switch (ProductRef.Humidity & 0x0f) {
										case 9:
											ProductRef.Humidity = 10;
											break;
										case 10:
											ProductRef.Humidity = 12;
											break;
										case 12:
											ProductRef.Humidity = 9;
											break;
									}
									KdBbtResult.setPeriodIcon("temperature", ProductRef.Humidity);
								}

							}
						}
						// Data_Update runs for every touch action, not only on lift.
						KdBbtResult.Data_Update();
						break;
					case OUWATCH:
						if (PID.KD != KwRef.getCurPid()) {
							break;
						}
						// an OUWATCH reporting KD is handled as KD
					case KD:
						if (KdRef.PRODUCT.BBT == KdRef.getProduct()) {
							if (MotionEvent.ACTION_UP == event.getAction()) {
								if (null != result_Bt1 && result_Bt1.contains(X, Y)) {
									// On the BBT product the first button toggles bit 0x10 and the
									// second bit 0x08 of INFO, so 0x03 becomes 0x13 and back, and
									// each change is written to the record RESULT_ID.
									ProductRef.INFO = (ProductRef.INFO & 0x10) == 0x10 ?
											ProductRef.INFO & 0xef : ProductRef.INFO | 0x10;
									new DataEdit(getApplicationContext()).changeTo(ProductRef.select_type,
											ProductRef.RESULT_ID, ProductRef.INFO);
								}
							}

							if (MotionEvent.ACTION_UP == event.getAction()) {
								if (null != result_Bt2 && result_Bt2.contains(X, Y)) {
									ProductRef.INFO = (ProductRef.INFO & 0x08) == 0x08 ?
											ProductRef.INFO & 0xf7 : ProductRef.INFO | 0x08;
									new DataEdit(getApplicationContext()).changeTo(ProductRef.select_type,
											ProductRef.RESULT_ID, ProductRef.INFO);
								}
							}
						}
						// The same BBT page areas as in the KP case.
						if (ProductRef.KdRfcType == KdRef.MODE.BASAL.ordinal() ||
								ProductRef.KdRfcType == KdRef.TYPE.BODY.ordinal()) {

							if (event.getAction() == MotionEvent.ACTION_UP) {
								//Picture
								if (KdBbtResult.picTouch[0] <= X && X < KdBbtResult.picTouch[2]
										&& KdBbtResult.picTouch[1] <= Y && Y < KdBbtResult.picTouch[3]) {
									Log.d("onTouchEvent", "PicX:" + X);
									Log.d("onTouchEvent", "PicY:" + Y);
									ProductRef.screen_type = SCREEN_TYPE.PICTURE_LIST.ordinal();

								}
								//blood
								if (KdBbtResult.bloodTouch[0] <= X && X < KdBbtResult.bloodTouch[2]
										&& KdBbtResult.bloodTouch[1] <= Y && Y < KdBbtResult.bloodTouch[3]) {
									Log.d("onTouchEvent", "bloodX:" + X);
									Log.d("onTouchEvent", "bloodY:" + Y);
									KdBbtResult.isbloodTouch = !KdBbtResult.isbloodTouch;
									ProductRef.INFO = KdBbtResult.isbloodTouch ? ProductRef.INFO | 1 : ProductRef.INFO & 0xfe;
									Log.d("Click", "isbloodTouch:" + KdBbtResult.isbloodTouch);
									Log.d("Click", "ProductRef.INFO:" + ProductRef.INFO);
									KdBbtResult.setPeriodIcon("ipd", ProductRef.INFO);
									SystemClock.sleep(200);


								}
								//Heart
								if (KdBbtResult.heartTouch[0] <= X && X < KdBbtResult.heartTouch[2]
										&& KdBbtResult.heartTouch[1] <= Y && Y < KdBbtResult.heartTouch[3]) {
									Log.d("onTouchEvent", "heartX:" + X);
									Log.d("onTouchEvent", "heartY:" + Y);
									KdBbtResult.isheartTouch = !KdBbtResult.isheartTouch;
									ProductRef.INFO = KdBbtResult.isheartTouch ? ProductRef.INFO | 2 : ProductRef.INFO & 0xfd;

									Log.d("Click", "isheartTouch:" + KdBbtResult.isheartTouch);
									Log.d("Click", "ProductRef.INFO:" + ProductRef.INFO);

									KdBbtResult.setPeriodIcon("ipd", ProductRef.INFO);
									SystemClock.sleep(200);
								}
								//next
								if (KdBbtResult.NextTouch[0] <= X && X < KdBbtResult.NextTouch[2]
										&& KdBbtResult.NextTouch[1] <= Y && Y < KdBbtResult.NextTouch[3]) {
									Log.d("onTouchEvent", "lastX:" + X);
									Log.d("onTouchEvent", "lastY:" + Y);

									KdBbtResult.isnextTouch = true;
								}
								//pre
								if (KdBbtResult.PreNextTouch[0] <= X && X < KdBbtResult.PreNextTouch[2]
										&& KdBbtResult.PreNextTouch[1] <= Y && Y < KdBbtResult.PreNextTouch[3]) {
									Log.d("onTouchEvent", "nextX:" + X);
									Log.d("onTouchEvent", "nextY:" + Y);
									KdBbtResult.isPernextTouch = true;
								}

								//text
								if (KdBbtResult.TextTouch[0] <= X && X < KdBbtResult.TextTouch[2]
										&& KdBbtResult.TextTouch[1] <= Y && Y < KdBbtResult.TextTouch[3]) {
									Log.d("onTouchEvent", "nextX:" + X);
									Log.d("onTouchEvent", "nextY:" + Y);
									SystemClock.sleep(200);
									switch (ProductRef.Humidity & 0x0f) {
										case 9:
											ProductRef.Humidity = 10;
											break;
										case 10:
											ProductRef.Humidity = 12;
											break;
										case 12:
											ProductRef.Humidity = 9;
											break;
									}
									KdBbtResult.setPeriodIcon("temperature", ProductRef.Humidity);
								}

							}
						}

						KdBbtResult.Data_Update();
						break;
					case HOSPITAL:
						if (MotionEvent.ACTION_UP == event.getAction()) {
							if (null != result_Bt3 && result_Bt3.contains(X, Y)) {
								// The third hospital button toggles ACPC between 0 and 1.
								ProductRef.ACPC = (ProductRef.ACPC + 1) % 2;
							}
						}
						break;
					case KI:
						break;
				}
				break;
			case RESULT_AVG:

				if (PID.values()[ProductRef.select_type] == PID.KD) {
					if (MotionEvent.ACTION_UP == event.getAction()) {
						if (null != avgRcct && avgRcct.contains(X, Y)) {

							// The average button cycles the KD average mode 0, 1, 2, 0.
							ProductRef.kd_Avg_mode += 1;
							ProductRef.kd_Avg_mode = ProductRef.kd_Avg_mode % 3;//0,1,2
						}
					}
				}
				break;
		}
		return super.onTouchEvent(event);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back stops any voice and runs backFunction; returning true keeps the system from
		// handling the key.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
//    			back function
				{
					try {
						mServiceMessenger.send(Message.obtain(null,
								STATUS.VOICE_STOP.ordinal()));

						isSpeaking = false;
					} catch (RemoteException e) {
						e.printStackTrace();
					}

					backFunction();

				}
				return true;
			}
		}// switch
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 處理裝置狀態監控事件
	 */
	@Override
	public void handsetDetectFunction(Messenger mService, Message msg) throws RemoteException {
		// Ignored while an NFC product is active or a finished NfcV read is set up.
		if (ProductRef.isNFC || (ProductRef.isReadNFCV && ProductRef.isInitFinished)) {
			return;
		}

		switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
		// The measure screen goes to the measure page, the history screens go to the history page,
		// the product screen is ignored, and all other screens fall through to the product family.
		case MEASURE:
			if (measurePage != null) {
				measurePage.handsetDetectFunction(this, mService, msg);
			}
			break;
		case HISTORY:
		case HISTORY1:
		case HISTORY2:
		case HISTORY3:
		case HISTORY4:
			if (historyPage != null) {
				historyPage.handsetDetectFunction(mService, msg);
			}
			break;
		case PRODUCT:
			break;
		default:
			/* product dependency check iSMedic family */
			switch (PID.values()[ProductRef.select_type]) {
			case KP:
				KpFunc.HandsetFunction(this, mService, msg);
				break;
			case KI:
				KiFunc.HandsetFunction(this, mService, msg);
				break;
			case KG:
				KgFunc.HandsetFunction(this, mService, msg);
				break;
			default:
				break;
			}
			break;
		}


	}

	/**
	 * 接收量測結果的數據
	 */
	@Override
	synchronized public void dataEncoderFunction(Messenger mService,
                                                 Message msg) throws RemoteException {

		// Same guard as handsetDetectFunction.
		if ((ProductRef.isNFC || (ProductRef.isReadNFCV && ProductRef.isInitFinished))) {
			return;
		}
		// On INIT_SETTING the codes at index 0 and 3 are read, so a message there needs at least four
		// values.
		int[] intArray = msg.getData().getIntArray("recData");
		// Every message may start the time sync, feeds the flow checker and may raise the volume
		// dialog before the screen routing.
		readTime();
		kd2206FlowChecker.getCode(intArray);
		if(CheckAudioStatus.Companion.checkDialog(ProductRef.deviceName,ProductRef.headsetPlugged,this) == VolumeDialog.RaiseVolume){
			Log.d(TAG,"RaiseVolume");
			CheckAudioStatus.Companion.showRaiseVolumeDialog(this);
		}

		switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
		case MEASURE:

			if (measurePage != null) {
				measurePage.dataEncoderFunction(this, mService, msg);
			}
			break;
		case INIT_SETTING:
			/** Setting 功能 */
			if(SharedPrefsUtil.CF==1){

				// The first message after the settings dialog flag opens a progress dialog and
				// arms a 5 s timeout that ends the cycle if CF is still 1.
				if(SharedPrefsUtil.DialogOpen==1){
					errDialog(POP.PROGRESS_BAR1.ordinal());
					MyDialog.setProgressPercent("Setting...");
					SharedPrefsUtil.DialogOpen=0;
					// Without the success reply within 5 s the setting cycle ends.
					handler2.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(SharedPrefsUtil.CF==1){
								SharedPrefsUtil.CF=0;
								MyDialog.cancel();
							}
						}
					}, 5000);
				}
				// A reply with the expected codes at positions 0 and 3 ends the cycle at once with
				// a success toast.
				if(intArray[0]==0x54&&intArray[3]==0x00){
					SharedPrefsUtil.CF=0;
					makeTextAndShow(this, "Successfully!!", 1000);
					MyDialog.cancel();
				}
			}
			break;
		case PRODUCT:
			/* u01 family */
			Evvavik.dataEncoderFunction(this, mService, msg);
			break;
		case MAIN:
			break;
		case HISTORY:
		case HISTORY1:
		case HISTORY2:
		case HISTORY3:
		case HISTORY4:
			// The first message after a history dialog opens starts a memory read. The loop sends
			// READMEMORY, each time waiting up to 2 s for FIRST50, and ends only when READDTT
			// becomes non-zero, which happens outside this method; update then polls every 100 ms.
			if (SharedPrefsUtil.DialogOpen == 1) {
				SharedPrefsUtil.DialogOpen = 0;
				close = 0;
				while (SharedPrefsUtil.READDTT == 0) {

					SharedPrefsUtil.WAIT50 = 1;

					long cker = System.currentTimeMillis()+2000;

					while ((SharedPrefsUtil.FIRST50 == 0)
							&& (System.currentTimeMillis() <= cker)) {
					}
					SharedPrefsUtil.FIRST50 = 0;
					ProductRef.cmd_status = CMD_STATUS.READMEMORY;

					COMMAND command = COMMAND.READMEMORY;
					mAudioCmdTaskGrad = new AudioCmdTaskGrad(this,
							getResources(),
							(AudioManager) getSystemService(Context.AUDIO_SERVICE),
							command);
					mAudioCmdTaskGrad.executeOnExecutor(FULL_TASK_EXECUTOR, new Integer[0]);
				}
				if (SharedPrefsUtil.READDTT != 0) {
					SharedPrefsUtil.RESAVE = 0;
					handler2.removeCallbacks(update);
					handler2.postDelayed(update, 100);
				}

			}

			/* product dependency check iSMedic family */
			if (historyPage != null) {
				// The history page still gets every message, including the one that started the
				// read.
				historyPage.dataEncoderFunction(mService, msg);
			}


			break;
		default:
			/* product dependency check iSMedic family */

			switch (PID.values()[ProductRef.select_type]) {
			case KD:
				KdFunc.DCodeFunc(this, mService, msg);
				break;
			case KI:

				KiFunc.DCodeFunc(this, mService, msg);
				break;
			case KG:
				KgFunc.DCodeFunc(this, mService, msg);
				break;
			case KP:
				KpFunc.DCodeFunc(this, mService, msg);
				break;

			default:
				break;
			}
			break;
		}

	}

	/**
	 * 用以閒置命令的執行
	 */
	@Override
	public void busIdelFunction(Messenger mService, Message msg)
			throws RemoteException {
		// The base class handles the idle message first.
		super.busIdelFunction(mService, msg);

		if (!(ProductRef.isReadNFCV && ProductRef.isInitFinished)) {
			switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
			case INIT_SETTING:
				if (transferPage != null) {
					switch (PID.values()[ProductRef.select_type]) {
					case KI:
						// KI settings wait 500 ms before the transfer page handles the idle
						// message.
						SystemClock.sleep(500);
						transferPage.busIdelFunction(this, mService, msg);
						break;
					default:
						break;
					}
				}
				break;
			case MEASURE:
				if (measurePage != null) {
					measurePage.busIdelFunction(this, mService, msg);
				}
				switch (PID.values()[ProductRef.select_type]) {
				case KP:
					// KP over NFC returns to the main screen when readings stop: the no-data
					// count, advanced elsewhere, is reset while the pressure changes or equals
					// 170. After more than 10 idle messages at zero pressure, or more than 3 at an
					// unchanged non-zero pressure, the stop command is set three times 300 ms
					// apart.
					if (ProductRef.isNFC) {
						// reset the idle counter while the pressure value changes
						if (nfc_value_pressure != ProductRef.value_pressure
								|| ProductRef.value_pressure == 170) {
							ProductRef.noDataTime = 0;
						}
						nfc_value_pressure = ProductRef.value_pressure;
						if (ProductRef.value_pressure == 0) {
							if (ProductRef.noDataTime > 10) {
								NFC_CMD_BUFFER = STOP_NFC_BMP;
								SystemClock.sleep(300);
								NFC_CMD_BUFFER = STOP_NFC_BMP;
								SystemClock.sleep(300);
								NFC_CMD_BUFFER = STOP_NFC_BMP;
								SystemClock.sleep(300);
								WaveMoveTask.waveLoop = false;
								ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
							}
						} else if (ProductRef.noDataTime > 3) {
							NFC_CMD_BUFFER = STOP_NFC_BMP;
							SystemClock.sleep(300);
							NFC_CMD_BUFFER = STOP_NFC_BMP;
							SystemClock.sleep(300);
							NFC_CMD_BUFFER = STOP_NFC_BMP;
							SystemClock.sleep(300);
							WaveMoveTask.waveLoop = false;
							ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
						}
					}
					break;
				case KD:
					KdFunc.busIdelFunction(this, mService, msg);
					break;
				default:
					break;
				}
				break;
			case PRODUCT:
				Evvavik.busIdelFunction(this, mService, msg);
				break;
			case HISTORY:
			case HISTORY1:
			case HISTORY2:
			case HISTORY3:
			case HISTORY4:
				if (historyPage != null) {
					historyPage.busIdelFunction(mService, msg);
					// KP over NFC on the history screens also keeps setting the stop command.
					if (ProductRef.isNFC && ProductRef.select_type == PID.KP.ordinal()) {
						NFC_CMD_BUFFER = STOP_NFC_BMP;
					}
				}
				break;
			default:
				switch (PID.values()[ProductRef.select_type]) {
				case KP:
					KpFunc.busIdelFunction(this, mService, msg);
					if (ProductRef.isNFC && ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal()) {
						NFC_CMD_BUFFER = STOP_NFC_BMP;
					}
					break;
				case KD:
					KdFunc.busIdelFunction(this, mService, msg);
					break;
				case KI:
					KiFunc.busIdelFunction(this, mService, msg);
					break;
				case KG:
					KgFunc.busIdelFunction(this, mService, msg);
					break;
				default:
					break;
				}
				break;
			}
		}

		// exitApp restores the volume, stops both services started in onCreate and ends the
		// process.
		if(ProductRef.exitApp){
			APP.RestoreStreamVolume(this);
			if(ProductRef.BLEsupport){
				bleServiceIntent = new Intent(this, MyServiceWithBle.class);
			}else{
				bleServiceIntent = new Intent(this, MyService.class);
			}			
			stopService(bleServiceIntent);
			stopService(networkConnectChangedIntent);
			System.exit(0);

		}
		else {
			try{
				if(ProductRef.BLEsupport){
					// With Bluetooth on and no NFC read running, each idle message restarts the
					// scan and builds the allowed device names for the selected product; the
					// product screen adds every known name. A connection is tried only when no
					// realtime task runs, holding the scanned list's lock.
					if(MyServiceWithBle.mBluetoothAdapter.isEnabled() && !ProductRef.isReadNFCV && !ProductRef.isReadNFCA){
					
						mService.send(Message.obtain(null, STATUS.BLE_SCAN_START.ordinal()));


						List<String> deviceList = new ArrayList<String>();

						//get device name based on product family
						SharedPrefsUtil.getValue(getApplicationContext(), "ouwatch_mode", false);
						switch (PID.values()[ProductRef.select_type]) {
							case KD:
								switch (KdRef.getProduct()) {
									case DTT:
										String[] dttBleDevices = getResources().getStringArray(R.array.kd_dtt_device_name);
										for (String deviceName: dttBleDevices) {
											deviceList.add(deviceName);
										}
										break;
									default:
										String[] kdBleDevices = getResources().getStringArray(R.array.kd_device_name);
										for (String deviceName: kdBleDevices) {
											deviceList.add(deviceName);
										}
										String[] matBleDevices = getResources().getStringArray(R.array.mat_device_name);
										for (String deviceName: matBleDevices) {
											deviceList.add(deviceName);
										}
										break;
								}
								break;
							case KG:
								String[] kgBleDevices = getResources().getStringArray(R.array.kg_device_name);
								for (String deviceName: kgBleDevices) {
									deviceList.add(deviceName);
								}
								break;
							case KI:
								String[] kiBleDevices = getResources().getStringArray(R.array.ki_device_name);
								for (String deviceName: kiBleDevices) {
									deviceList.add(deviceName);
								}
								break;
							case KP:
								String[] kpBleDevices = getResources().getStringArray(R.array.mat_device_name);
								for (String deviceName: kpBleDevices) {
									deviceList.add(deviceName);
								}
								break;
							case HOSPITAL:
								String[] hBleDevices = getResources().getStringArray(R.array.ddc_device_name);
								for (String deviceName: hBleDevices) {
									deviceList.add(deviceName);
								}
								break;
							case KN:
								String[] knBleDevices = getResources().getStringArray(R.array.kn_device_name);
								for (String deviceName: knBleDevices) {
									deviceList.add(deviceName);
								}
								break;
							case KB:
								String[] kbBleDevices = getResources().getStringArray(R.array.kb_device_name);
								for (String deviceName: kbBleDevices) {
									deviceList.add(deviceName);
								}
								break;
							case OUWATCH:
								String[] ouWatchBleDevices = getResources().getStringArray(R.array.ouwatch_device_name);
								for (String deviceName: ouWatchBleDevices) {
									deviceList.add(deviceName);
								}
								break;
							}

							if (ProductRef.screen_type==SCREEN_TYPE.PRODUCT.ordinal()) {
								String[] allBleDevices = getResources().getStringArray(R.array.all_device_name);
								for (String deviceName: allBleDevices) {
									deviceList.add(deviceName);
								}
							}
					
						if(MyServiceWithBle.mBluetoothAdapter.isEnabled()){
							Log.w("gattConBleSever", "mLeDevices: " + MyServiceWithBle.mLeDevices + ", RealtimeTaskRun: " + ProductRef.RealtimeTaskRun);	
							Log.w("gattConBleSever", "isAutoConnect: " + BluetoothScan.isAutoConnect + ", bleConnected: " + ProductRef.bleConnected);
							Log.w("gattConBleSever", "deviceList: " + deviceList);
							Log.d("gattConBleSever", "RealtimeTaskRun: " + ProductRef.RealtimeTaskRun);
							Log.d("gattConBleSever", "mLeDevices: " + MyServiceWithBle.mLeDevices);
							if(!ProductRef.RealtimeTaskRun){
								synchronized(MyServiceWithBle.mLeDevices) {
									connectAvaiableDevice(deviceList);
								}
							}													
						}
										
					}
				}
			}catch(Exception e){
				Log.d("busIdelFunction", "Exception:" + e);
			}
	
		}
		// restTime counts down once per idle message.
		ProductRef.restTime--;
	}

	/**
	 * Audio errors reach the measure page only on the measure screen.
	 */
	@Override
	protected void audioErrFunction(Messenger mService, Message msg) {
		super.audioErrFunction(mService, msg);
		switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
		case MEASURE:
			if (measurePage != null) {
				measurePage.audioErrFunction(this, mService, msg);
			}
			break;
		}
	}

	/**
	 * Walks the scanned devices from the end of the list, tries the first unbonded one with an
	 * allowed name and stops after that try; while a device is linked nothing is tried. In
	 * hospital mode with a remembered address, every other address is skipped.
	 */
	private void connectAvaiableDevice(List<String> deviceList) {
		for (int i=MyServiceWithBle.mLeDevices.size()-1;i>=0;i--) {
			final BluetoothDevice device = MyServiceWithBle.mLeDevices.get(i);
			final String address = device.getAddress();
			String deviceName = device.getName();
			final int deviceBondState = device.getBondState();
			if (PID.HOSPITAL.ordinal()==ProductRef.select_type && mPreviousDdcDeviceAddress!=null && !mPreviousDdcDeviceAddress.equals(address)) {
				Log.i(TAG,"Not preivous 7800 device " + deviceName + " : " + address);
				continue;
			}
	
			if (deviceList.contains(deviceName) && deviceBondState==BluetoothDevice.BOND_NONE) {
				Log.w("connectKS4520", "bleConnected: " + ProductRef.bleConnected);
				Log.d("gattConBleSever", "bleConnected: " + ProductRef.bleConnected);
				if(!ProductRef.bleConnected){
					connect2GattSever(device);
					break;
				}
			}
		}
	}

	/**
	 * Every popup goes through DialogSwitch with the popup type ordinal.
	 */
	@Override
	public void errDialog(int iPopType) {
		DialogSwitch.info(this, iPopType);
	}

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Routes list clicks by screen; the history, delete, transfer and register pages are
        // called without null checks, so changContext must have chosen them.
        super.onListItemClick(l, v, position, id);
        Log.d("CurryDelete","onListItemClick:"+position);
        switch (SCREEN_TYPE.values()[ProductRef.screen_type])
        {
            case HISTORY:
            case HISTORY1:
            case HISTORY2:
            case HISTORY3:
            case HISTORY4:
            case FILTER_HISTORY:
            {
                historyPage.onListItemClick(l, v, position, id);
            }
            break;
            case SAVE:
            case FILTER:
            {
                System.out.println("savePage.onListItemClick ");
                if(savePage!=null) {
                    savePage.onListItemClick(l, v, position, id);
                }
            }
            break;
            case SMS:
            case RESULT_TO_SMS: {
                ProductRef.pos = position;
                errDialog(POP.SMS_SETTING.ordinal());
            }
            break;

            case EMAIL:
            case RESULT_TO_EMAIL: {
                ProductRef.pos = position;
                errDialog(POP.EMAIL_SETTING.ordinal());
            }
            break;

            case TOP_USERID:
            case USERID:
            case INIT_TO_USERID: {
                ProductRef.pos = position;
                if (!ProductRef.hospitalMode) {
                    Log.d("BBTCurry","start");
                    errDialog(POP.USERID_SETTING.ordinal());
                }
            }
            break;

            case DELETE:
            case DATA_TO_SERVER:
            case MAT_DEL_MESSAGE: {
                deletePage.onListItemClick(l,v,position,id);
            }
            break;

            case INIT_SETTING:
            case KIDENY:
            case DENTIST:
            case INIT_SETTING_INSIDE:

                transferPage.onListItemClick(l,v,position,id);
                break;

            case PRODUCT_SELECTOR:
                ProductSelectorPage.onListItemClick(l,v,position,id);
                break;
            case REG_PAGE:
                registerPage.onListItemClick(l,v,position,id);
                break;
            case LINE: {
                Log.d("rob", "onListItemClick: LINE");
                ProductRef.pos = position;
                ProductRef.screen_type = SCREEN_TYPE.WEB_LINE.ordinal();
            }
            break;
            case NOTIFICATIONS: {
                ProductRef.pos = position;
            }
            break;
            // A built-in language within tatal_lang fills itemLanguage from the three resource
            // arrays at that position and offers a download; OTHER downloads the language index.
            // position must be a LANGUAGE ordinal. With no active network an error shows, while a
            // network that exists but is not connected does nothing.
            case LANGUAGE:
                ProductRef.select_other_language = position;
                ConnectivityManager connManager =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    String [] CONTRTY_URI,CONTRTY_NAME;
                    int [] CONTRTY_ID;
                    switch (LANGUAGE.values()[position]) {
                        case ENIGISH:
                        case DEUTSCH:
                        case FRANCE:
                        case CHINESE:
                        case SPANISH: {
                            if(Language.tatal_lang > position) {
                                CONTRTY_URI = this.getResources().getStringArray(R.array.CONTRTY_URI);
                                CONTRTY_NAME = this.getResources().getStringArray(R.array.CONTRTY_NAME);
                                CONTRTY_ID = this.getResources().getIntArray(R.array.CONTRTY_ID);
                                itemLanguage.setLanguage(CONTRTY_NAME[position]);
                                itemLanguage.setUrl(CONTRTY_URI[position]);
                                itemLanguage.setLangType(CONTRTY_ID[position]);
                                Log.d("onCheckedChanged", "name: " + CONTRTY_NAME[position]);
                                Log.d("onCheckedChanged", "uri: " + CONTRTY_URI[position]);
                                Log.d("onCheckedChanged", "setLangType: " + CONTRTY_ID[position]);
                                errDialog(POP.DOWNLOAD_LANG.ordinal());
                            }
                        }
                        break;
                        case OTHER: {
                            LangIndexDownloadTask task = new LangIndexDownloadTask();
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new EvvaVikActivity[]{this});
                        }
                        break;
                    }
                }
                else{
                    if(networkInfo ==null){
                        DialogSwitch.info(this, POP.INTERNET_ERR.ordinal());
                    }
                }
                break;
        }
    }


    /**
     * Every device arms an 8 s connect timeout. Only the three mat names go on, and only with
     * auto-connect on: bleConnected is set before BLE_CONNECT is sent, so the next idle message
     * does not start a second connection. The 500 ms sleep blocks the calling thread.
     */
    private void connect2GattSever(BluetoothDevice device) {
        Log.d("gattConBleSever","device: "+device.getName());
        Log.d("CurryBLE", "device:"+device.getName() + " enter connect2GattSever");
        mHandler.postDelayed(mConnectTimeout, TimeUnit.SECONDS.toMillis(8));
        switch (device.getName()) {
            case "KS-4520":
            case "KS-4310":
            case "KS-4320": {
                isFindDevice = true;
                Log.w("connectKS4520", "isAutoConnect: " + BluetoothScan.isAutoConnect);
                Log.d("gattConBleSever","isAutoConnect: "+BluetoothScan.isAutoConnect);
                if (BluetoothScan.isAutoConnect) {
                    ProductRef.bleConnected = true;
                    ProductRef.bleDevice = device;
                    ProductRef.connectbleDevice = ProductRef.bleDevice;
                    try {
                        ProductRef.isBleScan = false;
                        mServiceMessenger.send(Message.obtain(null, STATUS.BLE_CONNECT.ordinal(), ProductRef.bleDevice));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    bleTracker(this,device.getName());
                    ProductRef.deviceName = device.getName();
                    bleConnectRotate();
                }
            }
        }
        SystemClock.sleep(500);

    }
    /**
     * Treats the device name as a two-letter family, a separator and a model from index 3, so the
     * name needs at least three characters. Except for the listed model, the family picks product,
     * icon and label; KD models pick CBT, BBT or DTT, and two full names map to KB.
     * Evvavik.setRotate gets resID, kept from an earlier call when nothing matched.
     */
    private void bleConnectRotate(){
        Log.w("connectKS4520", "deviceName: " + ProductRef.deviceName);
        Log.i("rob","ProductRef.deviceName:"+ProductRef.deviceName);
        Log.i("rob", "product:" + ProductRef.deviceName.substring(0, 2) + "   " + ProductRef.deviceName.substring(3));
        if (!ProductRef.deviceName.substring(3).equals("7800")) {
            Log.i("rob","not 7800");
            switch (ProductRef.deviceName.substring(0, 2)) {
                case "KI": {
                    strID = R.string.ki;
                    resID = R.drawable.main_ki;
                    ProductRef.select_type = PID.KI.ordinal();
                }
                break;
                case "KP": {
                    strID = R.string.kp;
                    resID = R.drawable.main_kp;
                    ProductRef.select_type = PID.KP.ordinal();
                }
                break;
                case "KF":
                case "VS":
                case "KS": {
                    Log.w("connectKS4520", "KS");
                    if (ProductRef.deviceName.equals("KS-4520")) {
                        Log.w("connectKS4520", "select_type: " + ProductRef.select_type + ", curPID: " + ProductRef.curPID);
                        ProductRef.select_type = PID.KP.ordinal();
                        ProductRef.curPID = PID.KP;
                    }
                }
                break;
                case "KD": {
                    ProductRef.select_type = PID.KD.ordinal();

                    switch (ProductRef.deviceName.substring(3)) {
                            case "2070":
                                strID = R.string.kd_cbt;
                                resID = R.drawable.main_kd122;

                                KdRef.setProduct(KdRef.PRODUCT.CBT);
                                break;
                            case "2072":
                            case "2161":
                                strID = R.string.kd_bbt;
                                resID = R.drawable.main_kd;

                                KdRef.setProduct(KdRef.PRODUCT.BBT);
                                break;
                            case "2203":
                            case "2202":
                                strID = R.string.kd_cbt;
                                resID = R.drawable.main_kd122;

                                KdRef.setProduct(KdRef.PRODUCT.CBT);
                                break;
                            case "2280":
                                strID = R.string.dtt;
                                resID = R.drawable.main_dtt;

                                KdRef.setProduct(KdRef.PRODUCT.DTT);
                                break;
                        }
                    }
                    break;
                case "KN":
                    strID = R.string.kn;
                    resID = R.drawable.main_kn;
                    ProductRef.curPID = PID.KN;
                    ProductRef.select_type=PID.KN.ordinal();
                    break;
                default:
                    switch (ProductRef.deviceName){
                        case "Health Scale":
                        case "Sictech_ble":
                            strID = R.string.kb;
                            resID = R.drawable.main_kb;
                            ProductRef.select_type = PID.KB.ordinal();
                            ProductRef.curPID = PID.KB;
                            break;
                    }
            }
            Evvavik.setRotate(this, resID);
            Log.i("rob", "ProductRef.select_type:" + ProductRef.select_type + " resID:" + resID);
        }
    }

    /**
     * Enables Bluetooth after the location or app-settings screens return, checks the headset
     * again after the volume request, and records the current orientation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode < UiTodo.values().length) {
            switch (UiTodo.values()[requestCode]) {
                case GO_APP_DETAILS_SETTINGS:
                    if (CheckBLEScan.ability(getApplicationContext())) {
                        BLEProcessor.enableBLE(getApplicationContext());
                    }
                    break;
                case GO_APP_LOCATION_SETTINGS:
                    BLEProcessor.enableBLE(this);
                    break;
            }
        }
        if(requestCode== CheckAudioStatus.REQUEST_VOLUME){
            if(CheckAudioStatus.Companion.checkPlugDialog(ProductRef.headsetPlugged,this) == VolumeDialog.RaiseVolume){
                CheckAudioStatus.Companion.showRaiseVolumeDialog(context);
            }else{
                if(CheckAudioStatus.Companion.checkDialog(ProductRef.deviceName,ProductRef.headsetPlugged,this) == VolumeDialog.Replug){
                    CheckAudioStatus.Companion.showReplugDialog(this);
                }
            }
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if(dm.heightPixels > dm.widthPixels){
            curOrientation = 0;
        }else {
            curOrientation = 1;
        }
        if(preOrientation==curOrientation && !SharedPrefsUtil.BLE_RECONNECTING_FAILED || preOrientation==-100)
            preOrientation = curOrientation;
        else {
            preOrientation = curOrientation;
        }
    }

    /**
     * Opens the mat flow after a link, only when not already measuring, a device is linked and the
     * adapter is on. One device name goes to the main screen and the others to the measure screen;
     * an exception, such as a device without a name, also goes to main.
     */
    public static void MATAutomaticallyMeasuring(){
        Log.d("dialog", "ProductRef.bleConnected:" + ProductRef.bleConnected+", MyServiceWithBle.mBluetoothAdapter.isEnabled:"+ MyServiceWithBle.mBluetoothAdapter.isEnabled());
        if (ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal() && ProductRef.bleConnected && MyServiceWithBle.mBluetoothAdapter.isEnabled()) {
            MyDialog.cancel();
            sharedPreferences = activity.getSharedPreferences("data", MODE_PRIVATE);
            try {
                if (SharedPrefsUtil.KPCID2.equals("lichi")) {
                    LANGUAGE language = LANGUAGE.values()[SharedPrefsUtil.getValue(activity, ("language" + ProductRef.userId), LANGUAGE.ENIGISH.ordinal())];
                    mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_RELAX.ordinal(), language.ordinal(), LANGUAGE.ENIGISH.ordinal()));
                }
                if(ProductRef.bleDevice != null) {
                    if (ProductRef.bleDevice.getName().equals("KS-4520")) {
                        ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                    } else {
                        ProductRef.screen_type = SCREEN_TYPE.MEASURE.ordinal();
                    }
                }
            } catch (Exception e) {
                ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends an Analytics screen view named tag_value.
     */
    public void initTracker(Activity activity,String tag,String value) {
        // Get the singleton Tracker instance to use.
        Tracker mTracker = ((DataDevice) activity.getApplication()).getTracker(
                DataDevice.TrackerName.APP_TRACKER);
        mTracker.enableAdvertisingIdCollection(true);
        // Set screen name.
        mTracker.setScreenName(tag+"_"+value);
        // Send a screen view.
        mTracker.send(new HitBuilders.AppViewBuilder().build());
        mTracker.enableAdvertisingIdCollection(true);
        Log.v(TAG, "GA screen: " + value);
    }

    /**
     * Sends a BLE connect event labelled with the device name.
     */
    public static void bleTracker(Activity activity,String device){
        Tracker mTracker = ((DataDevice) activity.getApplication()).getTracker(
                DataDevice.TrackerName.APP_TRACKER);
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("BLE")
                .setAction("connect")
                .setLabel(device)
                .build());
        Log.i(TAG, "GA ble connect device name:" + device);
    }

    /**
     * Captures the window and drops the status bar: the bitmap starts at the visible frame's top
     * and is the display width by the display height minus that top.
     */
    public static Bitmap takeScreenShot(Activity activity){
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b1 = view.getDrawingCache();
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;//整個螢幕頂端距離頁面內容部分的頂端
        Log.d("jiangqq", "狀態欄的高度為:" + statusBarHeight);
        return Bitmap.createBitmap(b1, 0, statusBarHeight,
                    activity.getWindowManager().getDefaultDisplay().getWidth(),
                    activity.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight);
    }

    /**
     * PNG ignores the quality value; returns false when the file cannot be written.
     */
    private static boolean savePic(Bitmap b,String strFileName) {
        try (FileOutputStream fos = new FileOutputStream(strFileName)) {
            b.compress(Bitmap.CompressFormat.PNG,90, fos);
            fos.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean shoot(Activity a) {
        return savePic(takeScreenShot(a), "sdcard/EvvaVik.png");
    }

    private static void makeTextAndShow(final Context context, final String text, final int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        toast.show();
    }

    /**
     * For the DTT product, once FIRST50 and FIND58 are both set, clears them and sends the
     * time-sync command ten times, 500 ms apart, from a new thread; each send happens only while a
     * headset is plugged. FIRST54 is cleared at once, before any send.
     */
    public void readTime() {
        if (SharedPrefsUtil.FIRST50 == 1 && KdRef.getProduct() == KdRef.PRODUCT.DTT && SharedPrefsUtil.FIND58 == 1) {

            SharedPrefsUtil.FIRST50 = 0;
            SharedPrefsUtil.FIND58 = 0;

            ProductRef.cmd_status = CMD_STATUS.SYNCHRONIZEDTIME;
            final COMMAND command = COMMAND.SYNCHRONIZEDTIME;
            new Thread() {
                @Override
                public void run() {
                    synchronized (this) {
                        for (int i = 0; i < 10; i++) {
                            delay(500);
                            if (ProductRef.headsetPlugged) {
                                try {
                                    mAudioCmdTaskGrad = new AudioCmdTaskGrad(context, context.getResources(), (AudioManager) context.getSystemService(AUDIO_SERVICE), command);
                                    mAudioCmdTaskGrad.executeOnExecutor(FULL_TASK_EXECUTOR);
                                } catch (Exception e) {
                                    mAudioCmdTaskGrad.cancel(true);
                                }
                            }
                        }
                    }
                }
            }.start();
            Log.d("testOtherAlgorithm", "Sync time over");
            SharedPrefsUtil.FIRST54 = 0;
        }
    }

    /**
     * When the language file is missing, selects entry 1 and offers its download if online, or
     * shows the network error.
     */
    public void getSDPath() {
        String[] language_filepath = {"/sdcard/Android/data/com.evvavik.EvvaVik/files/raw/1"};
        File file = new File(language_filepath[0]);
        if (!file.exists()) {
            ProductRef.select_other_language = 1;
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  //確認是否連接上網路
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                String[] itemsUrl = getResources().getStringArray(R.array.CONTRTY_URI);
                String[] itemsLanguage = getResources().getStringArray(R.array.CONTRTY_NAME);
                int[] itemsType = getResources().getIntArray(R.array.CONTRTY_ID);

                itemLanguage.setLanguage(itemsLanguage[1]);
                itemLanguage.setUrl(itemsUrl[1]);
                itemLanguage.setLangType(itemsType[1]);

                errDialog(POP.DOWNLOAD_TW.ordinal());
            } else {
                DialogSwitch.info(this, POP.INTERNET_ERR.ordinal());
            }
        } else {
            System.out.println("已有下載華語");
        }
    }

    /**
     * Plays nothing while the app is in the background on any screen but measure. Otherwise it
     * vibrates 1.5 s, replaces the player and picks the unplug sound, the stored ringtone file or
     * the default alarm; each alarm kind loops in onCompletion while its flag and
     * isMATAlarmPlaying stay set.
     */
    public void isPlayMusic(String str) {
        Log.d("isPlayMusic123", "s = " + str);
        Log.d(TAG, "isPlayMusic: "+str);
        if (SharedPrefsUtil.isBackground && (!SharedPrefsUtil.isBackground || ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal())) {
        } else {
            try {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(1500);
                SharedPrefsUtil.isMATAlarmPlaying = true;
                Log.d("MAT DBG", "isPlayMusic: "+mediaPlayer.isPlaying());
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);

                if (str.equals("UNPLUG")) {
                    Log.d(TAG, "isPlayMusic: setDataResource");
                    mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.unplug));

                } else {
                    if(!sharedPreferences.getString("MAT_RINGTONE","").equals("")){
                        mediaPlayer.setDataSource(context, Uri.parse("file://" + sharedPreferences.getString("MAT_RINGTONE", "")));
                    }else{
                        mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alarm));
                    }

                }
                switch (str) {
                    case "AFT":
                        Log.d("isPlayMusic123", "AFT_ON = " + SharedPrefsUtil.AFT_ON);
                        SharedPrefsUtil.DIALOG_MSG = R.drawable.not_found;
                        if (SharedPrefsUtil.AFT_ON) {
                            Log.d("isPlayMusic123", "isPlaying = " + activity.mediaPlayer.isPlaying());
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    Log.d("isPlayMusic123", "isMATAlarmPlaying = " + SharedPrefsUtil.isMATAlarmPlaying);

                                    if (SharedPrefsUtil.AFT_ON && SharedPrefsUtil.isMATAlarmPlaying) {
                                        mediaPlayer.start();
                                        isPlayAFH = true;
                                    } else {
                                        SharedPrefsUtil.isMATAlarmPlaying = false;
                                        mediaPlayer.stop();
                                    }
                                }
                            });

                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        }
                        break;
                    case "AFM":
                        SharedPrefsUtil.DIALOG_MSG = R.drawable.not_found;
                        if (SharedPrefsUtil.AFM_ON) {
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    if (SharedPrefsUtil.AFM_ON && SharedPrefsUtil.isMATAlarmPlaying) {
                                        mediaPlayer.start();
                                    } else {
                                        SharedPrefsUtil.isMATAlarmPlaying = false;
                                        mediaPlayer.stop();
                                    }
                                }
                            });

                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        }
                        break;
                    case "AFH":
                        SharedPrefsUtil.DIALOG_MSG = R.drawable.not_found;
                        if (SharedPrefsUtil.AFH_ON) {
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    if (SharedPrefsUtil.AFH_ON && SharedPrefsUtil.isMATAlarmPlaying) {
                                        mediaPlayer.start();
                                    } else {
                                        SharedPrefsUtil.isMATAlarmPlaying = false;
                                        mediaPlayer.stop();
                                    }
                                }
                            });
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        }
                        break;
                    case "LOWBAT":

                        if (SharedPrefsUtil.LOWBAT) {
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    if (SharedPrefsUtil.LOWBAT && SharedPrefsUtil.isMATAlarmPlaying) {
                                        mediaPlayer.start();
                                    } else {
                                        SharedPrefsUtil.isMATAlarmPlaying = false;
                                        mediaPlayer.stop();
                                    }
                                }
                            });

                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        }

                        break;

                    case "UNPLUG":
                        // 耳機拔出
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {

                                if (SharedPrefsUtil.isMATAlarmPlaying) {
                                    Log.d(TAG, "onCompletion: isPlaying -- start");
                                    EvvaVikActivity.this.mediaPlayer.start();
                                } else {
                                    Log.d(TAG, "onCompletion: isNotPlaying -- stop");
                                    SharedPrefsUtil.isMATAlarmPlaying = false;
                                    EvvaVikActivity.this.mediaPlayer.stop();
                                }
                            }
                        });
                        Log.d(TAG, "isPlayMusic: Start isPlaying = "+mediaPlayer.isPlaying());
                        // The unplug sound is prepared and started again until the player reports
                        // it is playing.
                        do {
                            Log.d(TAG, "isPlayMusic: Middle isPlaying = "+mediaPlayer.isPlaying());
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        } while(!mediaPlayer.isPlaying());
                        Log.d(TAG, "isPlayMusic: Final isPlaying = "+mediaPlayer.isPlaying());
                        break;
                }
            } catch (Exception e) {
                Log.d("isPlayMusic123", "Exception = " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the default ringtone as the player's source; any error is ignored.
     */
    private void Default() {
        // default ringtone as data source
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            mediaPlayer.setDataSource(context, notification);
        } catch (Exception e) {
            //ignore any errors...
        }
    }

    /**
     * Online, it starts one send task per target, up to five, that has a stored name and is
     * selected for this user. Offline it stores a timestamped message, up to 100, for
     * sendUnNetworkMsg to send later; the text comes from the last set flag in the order reconnect
     * failure, low battery, movement, temperature, so low battery with low movement stores the
     * movement text.
     */
    public void sendNotifiMsg() {
        Log.d("Firebase", "sendNotifiMsg");
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);  //確認是否連接上網路
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            for (int i = 0; i < 5; i++) {
                Log.d("Firebase:", "NOTIFI_NAME:" + "--->" + "NOTIFI_NAME" + i + ProductRef.userId);
                if (sharedPreferences.getString("NOTIFI_NAME" + i + ProductRef.userId, null) != null && SharedPrefsUtil.getValue(activity, SharedPrefsUtil.notifi_select[i] + ProductRef.userId, false)) {

                    new sendMsg().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(i));
                }
            }
        } else {
            if (networkInfo == null || !networkInfo.isConnected()) {
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                if (SharedPrefsUtil.UNNET < 100) {
                    SharedPrefsUtil.MAT_DATE[SharedPrefsUtil.UNNET] = sdf.format(date);

                    if (SharedPrefsUtil.BLE_RECONNECTING_FAILED) {
                        SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Bluetooth reconnecting failed";
                    }
                    if (SharedPrefsUtil.LOWBAT) {
                        SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Low Battery";
                    }
                    if (SharedPrefsUtil.AFM_ON) {
                        SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Movement is too small.";
                    }
                    if (SharedPrefsUtil.AFT_ON) {
                        if (SharedPrefsUtil.AFT_H_ON) {
                            SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Temperature is too high";
                        } else if (SharedPrefsUtil.AFT_L_ON) {
                            SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Temperature is too low";
                        }
                    }
                    SharedPrefsUtil.UNNET++;
                    System.out.println("*****************  " + SharedPrefsUtil.MAT_DATE[SharedPrefsUtil.UNNET - 1] + "   " + SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET - 1]);
                }
            }
        }
    }

    /**
     * Pushes notifications and shows the mat dialog unless one is already showing; does nothing
     * while NOTIFY is off.
     */
    public void Notify() {
        if (ProductRef.NOTIFY) {
            sendNotifiMsg();
            if (!SharedPrefsUtil.isDialogShowing)
                notifyDialog();
        }
    }

    /**
     * Skipped after a failed reconnect; otherwise posts one mat error dialog and clears the three
     * replay flags.
     */
    public void notifyDialog() {
        if (!SharedPrefsUtil.BLE_RECONNECTING_FAILED) {
            handler_matd.removeCallbacks(matDialog);
            handler_matd.post(matDialog);

            SharedPrefsUtil.AFT_REMUSIC = false;
            SharedPrefsUtil.AFM_REMUSIC = false;
            SharedPrefsUtil.AFH_REMUSIC = false;

        }
    }

    // 每五分鐘檢查 MAT 裝置電量，低電時報警並推送通知
    private void setActivityTask() {
        // Every 300 s, first after 300 s: for the two listed names with alerts on, a battery level
        // of 25 or less sets LOWBAT, plays the alarm, shows the dialog and pushes to the selected
        // targets when online; this path stores nothing for offline sending.
        activityTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            switch (ProductRef.bleDevice.getName()) {
                                case "KS-4390":
                                case "KD-3160":
                                    //MAT 異常 PUSH Message
                                    boolean isBatAlertMAT = SharedPrefsUtil.getValue(activity, "isAlertMAT", true);
                                    if (ProductRef.NOTIFY && isBatAlertMAT) {

                                        //低電提醒
                                        if (ProductRef.bat <= 25) {
                                            SharedPrefsUtil.LOWBAT = true;
                                            SharedPrefsUtil.isMATAlarmPlaying = true;
                                            BeaconFcmMessage = "Low Battery";
                                            activity.isPlayMusic("LOWBAT");

                                            activity.handler_mat_bat.removeCallbacks(activity.matDialogLowbat);
                                            activity.handler_mat_bat.post(activity.matDialogLowbat);

                                            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);  //確認是否連接上網路
                                            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                                            if (networkInfo != null && networkInfo.isConnected()) {
                                                for (int i = 0; i < 5; i++) {
                                                    if (sharedPreferences.getString("NOTIFI_NAME" + i + ProductRef.userId, null) != null && SharedPrefsUtil.getValue(activity, SharedPrefsUtil.notifi_select[i] + ProductRef.userId, false)) {
                                                        new sendMsg().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(i));
                                                    }
                                                }

                                            }
                                            Log.d("setActivityTask", "bat: ");
                                        }
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            Log.d("setActivityTask", "Exception: " + e);
                        }
                    }

                }, 300 * 1000, 300 * 1000);

    }

    /**
     * Static, and uses the BLETimer field created in onCreate. Each second during a beacon scan,
     * the current reading is added to the sums that setBeaconTimerTask averages, and drawn.
     */
    public static void setDrawLineTask() {

        BLETimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {

                        if (ProductRef.isBleScan) {
                            try {
                                switch (BluetoothScan.beaconDevice.getName()) {
                                    case "KS-4390":
                                    case "KS-43901":
                                        balanceTemp += ProductRef.Humidity;
                                        balanceTempCount += 1;
                                        AnimmalMeasure.setBitmap4390(ProductRef.Humidity);
                                        break;
                                    // Pill readings are hundredths of a degree (setshowTextTimer
                                    // divides by 100), so only readings between 32.00 and 44.00
                                    // enter the average, while every reading is drawn.
                                    case "KD-3160":
                                    case "KD-31601":
                                        //設置體溫上下限，濾除有時會因震動偏離
                                        if (ProductRef.Systolic < 4400 && ProductRef.Systolic > 3200) {
                                            balanceTemp += ProductRef.Systolic;
                                            balanceTempCount += 1;
                                        }
                                        BeaconMeasure.setiTemp(ProductRef.Systolic);
                                        BeaconMeasure.drawTempLine(ProductRef.Systolic);
                                        break;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }, 1000, 1000);
    }

    /**
     * Repeats the link-failed alert every 3 s on the UI thread until AlarmTimer is cancelled.
     */
    public static void setoffLineTimer() {
        AlarmTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyDialog.showErrMsgAlert(R.drawable.dialog_link_fail, "", 2);
                            }
                        });
                    }

                }, 3 * 1000, 3 * 1000);
    }

    /**
     * Sends the what = 1 tick to matSendTimeHandler once a second.
     */
    private void setTimerTask() {

        matTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                matSendTimeHandler.sendMessage(message);
                Log.d("disConnect", "disConnect:" + disConnect);
            }
        }, 1000, 1000);
    }

    /**
     * Diaper check once a second, only for the three listed mat names. It keeps ring buffers of
     * humidity and temperature, compares each new pair with their averages, raises the wet alarm
     * with its sound and push, and resets on a new diaper or a lost adapter.
     */
    public static void DiaperListener() {
        DiaperTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                String productName = "";
                try {
                    if ((ProductRef.bleDevice != null) && (ProductRef.bleDevice.getName() != null)) {
                        productName = ProductRef.bleDevice.getName();
                    }
                } catch (Exception e) {
                    // name stays empty
                }
                if ((productName.equals("KS-4310")) || (productName.equals("KS-4320")) || (productName.equals("KS-4390"))) {
                    // The sound setting is read from a different key during a beacon scan with
                    // bleStatus set.
                    String rDpKey = ProductRef.isBleScan && ProductRef.bleStatus ? "DIAPER2" : "DIAPER";
                    boolean isBle4390WR = SharedPrefsUtil.getValue(activity, rDpKey, true);

                    // The adapter and scanner statics are refreshed each second; an adapter that
                    // is off or missing starts a restart.
                    MyServiceWithBle.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    MyServiceWithBle.mBluetoothLeScanner = MyServiceWithBle.mBluetoothAdapter.getBluetoothLeScanner();
                    if (MyServiceWithBle.mBluetoothAdapter != null){
                        if (!MyServiceWithBle.mBluetoothAdapter.isEnabled()) { isDiaperReStart = true; }
                    } else { isDiaperReStart = true; }

                    Log.d("DiaperListener", "ProductRef.Humidity: " + ProductRef.Humidity);
                    Log.d("DiaperListener", "ProductRef.temperature: " + ProductRef.temperature);

                    Log.d("DiaperListener", "isDiaperReStart: " + isDiaperReStart);
                    Log.d("isComfortable2", "ReStartCount: " + ReStartCount);
                    String tempFormat = "";

                    if (ProductRef.Humidity > 0 && ProductRef.temperature > 0) {
                        if (!isDiaperReStart) {

                            // Averages leave out the slot about to be written. Before the buffer
                            // wraps, that slot is 0 and the average is over the filled slots: at
                            // index 3 with 400, 420 and 410 stored it is 1230 / 3 = 410. After
                            // wrapping it is the sum of the other slots over their count;
                            // temperature divides by runTimeValueT - 1, e.g. 299 for a 300 window.
                            if (DiaperList[indexArrD] == 0 && indexArrD != 0) {
                                diaperAvg = ArraytoSum(DiaperList, (indexArrD - 1)) / indexArrD;
                            }
                            if (TempList[indexArrT] == 0 && indexArrT != 0) {
                                tempAvg = ArraytoSum(TempList, (indexArrT - 1)) / indexArrT;
                            }
                            if (DiaperList[indexArrD] != 0) {
                                diaperAvg = (ArraytoSum(DiaperList, (DiaperList.length - 1)) - DiaperList[indexArrD]) / (DiaperList.length - 1);
                            }
                            if (TempList[indexArrT] != 0) {
                                tempAvg = (ArraytoSum(TempList, (TempList.length - 1)) - TempList[indexArrT]) / (runTimeValueT - 1);
                            }
                            TempList[indexArrT] = ProductRef.temperature;
                            DiaperList[indexArrD] = ProductRef.Humidity;
                            // Thresholds: the humidity average times 1.1 and the temperature
                            // average plus TempValue, so averages 4000 and 3300 give 4400 and
                            // 3400.
                            int peeD = (int) ((diaperAvg) * 1.1f);
                            int peeH = (tempAvg + TempValue);
                            if (!isDiaperAlarm && (diaperAvg != 0 && tempAvg != 0)) {

                                    Dplog1 = "";
                                    Dplog2 = "";
                                    Dplog3 = "";

                                    boolean isDpup = DiaperCompare(DiaperList, indexArrD, ProductRef.Humidity, 0);
                                    boolean isHup = DiaperCompare(TempList, indexArrT, ProductRef.temperature, 1);
                                    Log.d("isComfortable2", "isDpup:" + isDpup + ", isHup:" + isHup);

                                    // Wet when humidity reaches its threshold or temperature
                                    // reaches its own; humidity 4500 against 4400 is wet even at
                                    // temperature 3300.
                                    boolean isDiaperWet = (peeD > ProductRef.Humidity && peeH > ProductRef.temperature) ? false : true;
                                    // A humidity drop of more than 1000 below the average counts
                                    // as a new diaper and starts a restart with renewal.
                                    boolean isTemDiaper = ((diaperAvg - ProductRef.Humidity) > 1000) ? true : false;

                                    if (isDiaperWet) {
                                        isDiaperReStart = false;
                                        isDiaperAlarm = true;
                                        isAgain = true;
                                        peeCount = peeCount + 1;
                                        Log.d("isComfortable2", "fun 0");
                                    Dplog1 = "";
                                    Dplog2 = "";
                                    Dplog3 = "";

                                    if (peeD <= ProductRef.Humidity) {
                                        Dplog1 = "偵測1(濕度↑): " + ProductRef.Humidity + " >= " + diaperAvg + "*1.1=" + (diaperAvg * 1.1f) + "(濕度標準1)";
                                        Log.d("isComfortable2", "fun 0_1" + Dplog1);
                                    }
                                    if (peeH <= ProductRef.temperature) {
                                        Dplog2 = "偵測1(溫度↑): " + ProductRef.temperature + " >= " + tempAvg + "+" + TempValue + "=" + (tempAvg + TempValue) + "(溫度標準1)";
                                        Log.d("isComfortable2", "fun 0_2" + Dplog2);
                                    }
                                    CSVUtils.logFile(Dplog1 + "\n                   \t" + Dplog2 + "--------------------------------------------");
                                    tempFormat = " <= ";
                                } else if (isTemDiaper) {
                                    isDiaperReStart = true;
                                    isDiaperAlarm = false;
                                    isReNewDiaper = true;
                                    Log.d("isComfortable2", "fun 2 (diaperAvg: " + diaperAvg + " - Humidity: " + ProductRef.Humidity + ") >1000?");
                                } else {
                                        isDiaperReStart = false;
                                        isDiaperAlarm = false;
                                        String logText;

                                        if (!isDpup && peeD > ProductRef.Humidity) {
                                            if (!isHup && peeH > ProductRef.temperature) {
                                                logText = "濕度:" + ProductRef.Humidity + ", 溫度:" + ProductRef.temperature;
                                            } else {
                                                logText = "偵測(溫度↑): " + ProductRef.temperature + " >= " + tempAvg + "+" + TempValue + "=" + (tempAvg + TempValue) + "(溫度標準)";
                                            }
                                        } else {
                                            logText = "偵測(濕度↑): " + ProductRef.Humidity + " >= " + diaperAvg + "*1.1=" + (diaperAvg * 1.1f) + "(濕度標準)";
                                                if (isHup || peeH <= ProductRef.temperature)
                                                logText += "\n                   \t偵測(溫度↑): " + ProductRef.temperature + " >= " + tempAvg + "+" + TempValue + "=" + (tempAvg + TempValue) + "(溫度標準)";
                                        }
                                        CSVUtils.logFile(logText + "\n                   \t--------------------------------------------");
                                        Log.d("isComfortable2", "fun 4 " + logText);
                                        tempFormat = "  &  ";
                                }
                                AlarmCD = 0;
                                Log.d("isComfortable2", "peeD: " + peeD + tempFormat + ProductRef.Humidity);
                                Log.d("isComfortable2", "peeH: " + peeH + tempFormat + ProductRef.temperature);
                            }
                            // DiaperList wraps after slot 59 and TempList after runTimeValueT - 1.
                            if (indexArrD == DiaperList.length - 1) {
                                indexArrD = 0;
                            } else {
                                indexArrD = indexArrD + 1;
                            }

                            if (indexArrT == runTimeValueT - 1) {
                                indexArrT = 0;
                            } else {
                                indexArrT = indexArrT + 1;
                            }

                            for (int i = 0; i < DiaperList.length / 10; i++) {
                                int x = i * 10;
                                Log.d("isComfortable2", "DiaperList  :" + DiaperList[x] + "," + DiaperList[x + 1] + "," + DiaperList[x + 2] + "," + DiaperList[x + 3] + "," + DiaperList[x + 4] + "," + DiaperList[x + 5] + "," + DiaperList[x + 6] + "," + DiaperList[x + 7] + "," + DiaperList[x + 8] + "," + DiaperList[x + 9]);
                            }
                            Log.d("isComfortable2", "***************************************");
                            for (int i = 0; i < TempList.length / 10; i++) {
                                int x = i * 10;
                                Log.d("isComfortable2", "TempList    :" + TempList[x] + "," + TempList[x + 1] + "," + TempList[x + 2] + "," + TempList[x + 3] + "," + TempList[x + 4] + "," + TempList[x + 5] + "," + TempList[x + 6] + "," + TempList[x + 7] + "," + TempList[x + 8] + "," + TempList[x + 9]);
                            }
                            Log.d("isComfortable2", "peeCount: " + peeCount);
                            Log.d("isComfortable2", "------------------------------------------------------");

                        } else {
                            ProductRef.Humidity = 0;
                            ProductRef.temperature = 0;
                            // During a restart, readings are zeroed so each second needs a fresh
                            // pair, and ReStartCount counts such seconds up to 300.
                            if (ReStartCount != 300) {
                                ReStartCount = ReStartCount + 1;
                            }
                            Log.d("isComfortable2", "ReStartCount: " + ReStartCount);
                        }
                    }

                    // A renewal fully resets and ends the restart at once; otherwise DiaperInit
                    // keeps it going until ReStartCount reaches 300.
                    if (isDiaperReStart) {
                        if (isReNewDiaper) {
                            DiaperInit();
                            isReNewDiaper = false;
                            isDiaperReStart = false;
                            isDiaperAlarm = false;
                            ReStartCount = 0;
                            peeCount = 0;
                            if (activity.mediaPlayer.isPlaying()) { activity.mediaPlayer.stop(); }
                        } else {
                            DiaperInit();
                        }
                    }
                    // After the first wet detection, while the alarm is on, the temperature window
                    // becomes 600 and TempValue 50. Sound and push start at AlarmCD 0 when the
                    // setting is on or three detections were made, with one fcmTimer repeater; in
                    // later seconds the sound stops unless isDpAlarm is set.
                    if (peeCount >= 1) {
                        if (Count_s == runTimeValueT) {
                            Count_s = 1;
                        } else {
                            if (isDiaperAlarm) {
                                runTimeValueT = 600;
                                TempValue = 50;
                                boolean isBee = (isBle4390WR || peeCount >= 3) ? true : false;
                                Log.d("fcmTimer", "isBee: " + isBee);
                                if(isBee){
                                    Log.d("fcmTimer","AlarmCD: "+ AlarmCD);
                                    Log.d("fcmTimer","peeCount: "+ peeCount);
                                    Log.d("fcmTimer","isDpAlarm: "+ isDpAlarm);
                                    Log.d("fcmTimer","isTEMPOver: "+ isTEMPOver);
                                    if(AlarmCD == 0){
                                        boolean isMatAlarm = SharedPrefsUtil.getValue(activity, "isAlertMAT", true);
                                        if(ProductRef.NOTIFY && isMatAlarm){
                                            SharedPrefsUtil.isDialogShowing = false;
                                            SharedPrefsUtil.AFH_ON = true;
                                            SharedPrefsUtil.AFT_ON = false;
                                            activity.isPlayMusic("AFH");
                                            BeaconFcmMessage = "You should renew the diaper.";
                                            activity.notifyDialog();
                                            Log.d("isBeaconAlarm", "isBeaconAlarm 4390 WR:"+isBeaconAlarm);
                                        }
                                        if(!isTEMPOver) {
                                            isTEMPOver = true;
                                            fcmTimer = new Timer();
                                            setPillFCMTimer();
                                        }
                                    }else{
                                        if(!isDpAlarm){
                                            if (activity.mediaPlayer.isPlaying()) { activity.mediaPlayer.stop(); }
                                            if (isTEMPOver) {
                                                isTEMPOver = false;
                                                if (fcmTimer != null) {
                                                    fcmTimer.cancel();
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (isTEMPOver) {
                                    isTEMPOver = false;
                                    if (fcmTimer != null) {
                                        fcmTimer.cancel();
                                    }
                                }
                            }
                            Count_s++;
                        }
                        // AlarmCD counts to 300; the alarm then clears, unless isAgain keeps it on
                        // where three detections or the setting allow the sound.
                        if (isDiaperAlarm) {
                            if (AlarmCD == 300) {
                                AlarmCD = 0;
                                if(isBle4390WR){
                                    if(!isAgain){
                                        isDiaperAlarm = false;
                                    }
                                }else {
                                    if(peeCount >= 3){
                                        if(!isAgain){
                                            isDiaperAlarm = false;
                                        }
                                    }else{
                                        isDiaperAlarm = false;
                                    }
                                }

                            } else {
                                AlarmCD++;
                            }
                            Log.d("isComfortable2", "AlarmCD:" + AlarmCD);
                        }
                    }

                    Log.d("azzIIi", "Count_s: " + Count_s);
                    Log.d("azzIIi", "ReStartCount: " + ReStartCount);
                    Log.d("azzIIi", "isDiaperReStart: " + isDiaperReStart);
                    Log.d("azzIIi", "isDiaperAlarm: " + isDiaperAlarm);
                    Log.d("azzIIi", "AlarmCD: " + AlarmCD);
                    Log.d("azzIIi", "--------------------------------------");
                }
            }
        }, 1000, 1000);
    }

    /**
     * Sums arr[0] to arr[size] inclusive; a size of -1 returns 0.
     */
    public static int ArraytoSum(int[] arr, int size){ // 將陣列加總
        int result=0;
        for(int i=0;i<=size;i++){
            result+=arr[i];
        }
        return result;
    }

    /**
     * Clears the buffers, averages and counters and restores the window and TempValue, so
     * detection starts again with empty averages.
     */
    public static void DiaperInit(){ // 重置
        Log.d("isComfortable2","reStart");
        indexArrD = 0;
        indexArrT = 0;
        tempAvg = 0;
        diaperAvg = 0;
        peeCount = 0;
        isDiaperAlarm = false;
        isDiaperReStart = ReStartCount != 300;
        isAgain = false;
        Count_s = 0;
        runTimeValueT = (ProductRef.isBleScan && ProductRef.bleStatus) ? 240 : 300;
        TempValue = 100; //溫度上升的變化值
        diaperRecord = 0;
        Temp4390Record = 0;
        Arrays.fill(TempList, 0);
        Arrays.fill(DiaperList, 0);
        isTEMPOver = false;
        if(fcmTimer != null)
            fcmTimer.cancel();

        // The alarm flag is cleared only when a sound is actually playing.
        if(activity.mediaPlayer.isPlaying()){
            activity.mediaPlayer.stop();
            isDpAlarm = false;
        }
    }

    /**
     * Returns true when value reaches the threshold built from any other non-empty slot: the slot
     * times 1.1 in mode 0 (humidity) or the slot plus TempValue in mode 1 (temperature). With
     * slots 4000 and 3800 and value 4200 in mode 0, 3800 * 1.1 = 4180 passes.
     */
    public static boolean DiaperCompare(int [] arr, int idx, int value, int mode){
        int data = 0;
        for(int i=0;i<arr.length;i++){
            if(i == idx || arr[i] == 0){
                continue;
            }

            if(mode == 0){  //mode0 濕度
                data = (int)(arr[i] * 1.1f);
            }else if(mode == 1){    //mode1 溫度
                data = arr[i] + TempValue;
            }

            Log.d("DiaperCompare", "value:" + value + ", data:" + data + ", arr[" + i + "]: " + arr[i]);
            if(value < data)
                continue;

            if(mode == 0){
                Dplog1 = "偵測2(濕度↑): " + value + " >= " + arr[i] + "*1.1=" + arr[i] * 1.1f + "(濕度標準2)";
                Log.d("DiaperCompare", Dplog1);
            }else if(mode == 1){
                Dplog2 = "偵測2(溫度↑): " + value + " >= " + arr[i] + "+" + TempValue + "=" + (arr[i] + TempValue) + "(溫度標準2)";
                Log.d("DiaperCompare", Dplog2);
            }

            return true;
        }

        return false;
    }

    public static void insertFitNess() {
    }

    /**
     * Every 5 s during a beacon scan with the two pill names: the reading in hundredths becomes
     * degrees, converted to Fahrenheit when Scale is false, so 37.5 gives 99.5. The stored
     * threshold is in tenths, 370 or 986 by default. Above it with bleStatus set, the
     * high-temperature alarm is raised, sound and dialog follow when alerts are on, and one
     * fcmTimer repeater starts.
     */
    public static void setshowTextTimer() {

        showTextTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (ProductRef.isBleScan) {
                    try {
                        switch (BluetoothScan.beaconDevice.getName()) {
                            case "KD-31601":
                            case "KD-3160":
                                Log.d("showTemp", "Task is Life");
                                float temp;
                                BeaconMeasure.showTemp = (float)(ProductRef.Systolic / 100.0);
                                Log.d("showTemp", "showTemp:"+ BeaconMeasure.showTemp);

                                temp = ProductRef.Scale ? BeaconMeasure.showTemp : ((BeaconMeasure.showTemp * 9 / 5) + 32);
                                float defaultTEMP = (float) ((ProductRef.Scale ? sharedPreferences.getInt("BLEtimeUp", 370) : sharedPreferences.getInt("BLEtimeUpF", 986)) / 10.0);
                                Log.d("showTemp", "ProductRef.isBleScan :"+ ProductRef.isBleScan);
                                Log.d("showTemp", "ProductRef.bleStatus :"+ ProductRef.bleStatus);
                                Log.d("showTemp", "temp :"+ temp);
                                Log.d("showTemp", "defaultTEMP :"+ defaultTEMP);
                                if(ProductRef.isBleScan && ProductRef.bleStatus && temp > defaultTEMP){
                                    boolean isAFTOnOff = SharedPrefsUtil.getValue(activity, "isAlertMAT", true);
                                    Log.d("PillAlert", "ErrTimer:"+isAFTOnOff);
                                    Log.d("showTemp", "isAFTOnOff :"+ isAFTOnOff);
                                    SharedPrefsUtil.AFT_H_ON = true;
                                    SharedPrefsUtil.AFT_L_ON = false;
                                    SharedPrefsUtil.AFT_ON = true;
                                    if (ProductRef.NOTIFY && isAFTOnOff) {
                                        SharedPrefsUtil.isDialogShowing = false;
                                        SharedPrefsUtil.AFT_REMUSIC = true;
                                        BeaconFcmMessage = "Temperature is too high";
                                        activity.isPlayMusic("AFT");
                                        activity.notifyDialog();
                                        isBeaconAlarm = true;
                                        isBeaconAlarmCount +=1;
                                        Log.d("isBeaconAlarm","isBeaconAlarm 3160 WR:"+ isBeaconAlarm);
                                        Log.d("isBeaconAlarm","isBeaconAlarmCount 3160 WR:"+ isBeaconAlarmCount);
                                    }
                                    if(!isTEMPOver){
                                        isTEMPOver = true;
                                        fcmTimer = new Timer();
                                        setPillFCMTimer();
                                    }
                                }
                                break;
                        }
                    }
                    catch (Exception ere) {

                    }
                }
            }
        }, 5000, 5000);
    }

    /**
     * Every 15 s, first after 15 s. Setting isDialogShowing before Notify makes Notify push
     * without opening the dialog. Pill names push only when an alarm happened since the last push;
     * diaper names push every time.
     */
    public static void setPillFCMTimer(){
        fcmTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d("setPillFCMTimer", "Alarm");
                try {
                    boolean isAFTOnOff = SharedPrefsUtil.getValue(activity, "isAlertMAT", true);

                        switch (ProductRef.bleDevice.getName()) {
                            case "KD-31601":
                            case "KD-3160":
                                Log.d("PillAlert", "fcmTimer:"+isAFTOnOff);
                                SharedPrefsUtil.AFT_H_ON = true;
                                SharedPrefsUtil.AFT_L_ON = false;
                                SharedPrefsUtil.AFT_ON = true;
                                Log.d("isBeaconAlarm","isBeaconAlarm fcm 3160 RD:"+ isBeaconAlarm);
                                Log.d("isBeaconAlarm","isBeaconAlarmCount fcm 3160 RD:"+ isBeaconAlarmCount);
                                if (ProductRef.NOTIFY && isAFTOnOff && (isBeaconAlarm || isBeaconAlarmCount >0)) {
                                    SharedPrefsUtil.isDialogShowing = true;
                                    activity.Notify();
                                    isBeaconAlarmCount = 0;
                                    isBeaconAlarm = false;
                                }
                                break;
                            case "KS-4390":
                            case "KS-43901":
                                Log.d("PillAlert", "fcmTimer:"+isAFTOnOff);
                                SharedPrefsUtil.AFT_H_ON = true;
                                SharedPrefsUtil.AFT_L_ON = false;
                                SharedPrefsUtil.AFH_ON = true;
                                SharedPrefsUtil.AFT_ON = false;
                                Log.d("isBeaconAlarm","isBeaconAlarm fcm 4390 RD:"+ isBeaconAlarm);
                                if (ProductRef.NOTIFY && isAFTOnOff) {
                                    SharedPrefsUtil.isDialogShowing = true;
                                    activity.Notify();
                                }
                                break;
                    }
                }catch (Exception e) {

                }
            }
        }, 15000, 15000);
    }

    public static void setConTimer() {
        connectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1000, 1000);
    }

    public static void DebugTask(){
        DebugTimer.schedule(new TimerTask() {
            @Override
            public void run() {

            }
        }, 1000, 1000);

    }

    public void PillType() {
    }

    /**
     * 60 s after a pill tap the pill area is dimmed and unmarked and the timer cancelled; while no
     * tap is marked it runs again each minute.
     */
    public static void setPillTimerTask() {
        pillTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                if(BeaconMeasure.isPillTouch) {
                    BeaconMeasure.PillAlpha = 100;
                    BeaconMeasure.isPillTouch = false;
                    ProductRef.refashScreen = true;
                    iBeaconTransfer.ID_img.put(iBeaconTransfer.PillId,R.drawable.checkbox_off);
                    pillTimer.cancel();
                }
            }
        }, 60000, 60000);
    }

    /**
     * Asks the server for the pairing state: OK posts success, WAIT posts nothing so the progress
     * keeps polling, and any other reply posts failure unless READY is still set from an earlier
     * WAIT.
     */
    private class waitRecord extends AsyncTask<String,Integer,Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            //region 取得server登記狀態
            Log.d("waitRecordCurry:","doInBackground");
            String state = ConnectServerN.ouChick(SharedPrefsUtil.ID, SharedPrefsUtil.secret);
            Log.d("waitRecordCurry:","ID "+SharedPrefsUtil.ID);
            Log.d("waitRecordCurry:","secret set: "+(SharedPrefsUtil.secret != null));
            Log.d("waitRecordCurry:","msg: "+state);
            if (state.equals("OK")) {
                SharedPrefsUtil.T= "YES";
                SharedPrefsUtil.READY = false;
            } else if (state.equals("WAIT")) {
                SharedPrefsUtil.T = "";
                SharedPrefsUtil.READY = true;
            } else {
                SharedPrefsUtil.T="";
            }
            if(!SharedPrefsUtil.READY) {
                handler.removeCallbacks(SharedPrefsUtil.T.equals("YES") ? success : failure);
                handler.postDelayed(SharedPrefsUtil.T.equals("YES") ? success : failure, 100);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
        }
    }
    /**
     * Every minute: the pill average is saved when between 3200 and 4400, or even outside that
     * when the current reading is at least 4390 and the pill was tapped. The diaper beacon saves
     * its average humidity, and a linked mat its last temperature and humidity. Sums restart at 1,
     * and an exception turns the beacon scan off.
     */
    private void setBeaconTimerTask() {
        beaconTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (ProductRef.isBleScan) {
                        switch (BluetoothScan.beaconDevice.getName()) {
                            case "KD-3160":
                            case "KD-31601":
                                int avg1 = balanceTemp / balanceTempCount;
                                if (avg1 < 4400 && avg1 > 3200) {
                                    Log.d("setBeaconTimerTask", "ProductRef.Systolic2:" + avg1);
                                    new SaveResult(activity).Data(BluetoothList.kd3160Format, avg1);
                                } else if(ProductRef.Systolic >= 4390 && BeaconMeasure.isPillTouch){
                                    new SaveResult(activity).Data(BluetoothList.kd3160Format, avg1);
                                }
                                break;
                            case "KS-4390":
                            case "KS-43901":
                                ProductRef.Humidity = balanceTemp / balanceTempCount;
                                new SaveResult(activity).Data(BluetoothList.ks4390Format);
                                break;
                        }
                    } else if (ProductRef.bleConnected && ProductRef.temperature > 0) {
                        // the linked mat's last reading (the diaper check zeroes it while it restarts)
                        switch (ProductRef.bleDevice.getName()) {
                            case "KS-4310":
                            case "KS-4320":
                                new SaveResult(activity).mat(ProductRef.temperature, ProductRef.Humidity);
                                break;
                        }
                    }
                    balanceTemp = 1;
                    balanceTempCount = 1;

                } catch (Exception ere) {
                    ProductRef.isBleScan = false;
                }
            }
        }, 60000, 60000);
    }

    /**
     * Each second until more than 10 ticks: once connect2GattSever has found a mat, switches to
     * the scan list and stops.
     */
    private void setDeviceListenerTimerTask() {
        DeviceListenerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d("isFindDevice", "RealtimeTaskRun:"+ProductRef.RealtimeTaskRun);
                Log.d("isFindDevice", "bleDevice:"+ (ProductRef.bleDevice != null));
                if (isFindDevice) {
                    ProductRef.screen_type = SCREEN_TYPE.BLE_SCAN_LIST.ordinal();
                    DeviceListenerTimer.cancel();
                }
                if (findCount > 10) {
                    DeviceListenerTimer.cancel();
                } else findCount++;
            }
        }, 1000, 1000);
    }

    /**
     * Cancels every timer field that was set and releases the player; each receiver registered in
     * onCreate is unregistered here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(matTimer != null) {
            matTimer.cancel();
        }
        if(BLETimer != null) {
            BLETimer.cancel();
        }
        if(DeviceListenerTimer != null) {
            DeviceListenerTimer.cancel();
        }
        if(beaconTimer != null) {
            beaconTimer.cancel();
        }
        if(connectTimer != null) {
            connectTimer.cancel();
        }
        if(DiaperTimer != null) {
            DiaperTimer.cancel();
        }
        if(DebugTimer != null) {
            DebugTimer.cancel();
        }
        if(activityTimer != null) {
            activityTimer.cancel();
        }
        if(showTextTimer != null) {
            showTextTimer.cancel();
        }
        if(DeviceNameChecker != null) {
            DeviceNameChecker.cancel();
        }
        if(fcmTimer != null) {
            fcmTimer.cancel();
        }
        if(pillTimer != null) {
            pillTimer.cancel();
        }
        mediaPlayer.release();

        unregisterReceiver(bleStateReceiver);
        unregisterReceiver(uiReceiver);
        unregisterReceiver(locationSwitchStateReceiver);
        unregisterReceiver(headPhonePlugReceiver);
    }

    /**
     * Hands the permission result to RequestPermissionsResultEvent.
     */
    @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            Log.d("testBLE", "onRequestPermissionsResult");
            RequestPermissionsResultEvent.doThingEvent(getApplicationContext(),requestCode, permissions, grantResults);
        }

    /**
     * Resets the static activity to this instance before each UI broadcast is processed.
     */
    private void uiProcess(Context context, Intent intent) {
        activity = this;
        UiProcessor.uiReceiverProcess(this, context, intent);
    }

	/**
	 * Does nothing in the background except publish once; onProgressUpdate then runs initData and
	 * lays out the list for the new screen on the main thread.
	 */
	private class DataBaseInit extends AsyncTask<String, Integer, Void> {

		@Override
		protected Void doInBackground(String... params) {
			publishProgress(0);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// show init screen
			initData();

			switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
			case INIT_SETTING:
			case KIDENY:
			case DENTIST:
			case INIT_SETTING_INSIDE:
				PID p = PID.values()[ProductRef.select_type];
				setListView(0);
				langList.setVisibility(View.VISIBLE);
				break;
			case TOP_USERID:
			case USERID:
			case NOTIFICATIONS:
			case LANGUAGE:
			case OTHER_LANG:
			case EMAIL:
			case SMS:
			case WECHAT:
			case LINE:
			case RESULT_TO_SMS:
			case RESULT_TO_EMAIL:

			// The settings, user and contact lists start with a new, empty selection map.
			case INIT_TO_USERID:
				Log.d("rob", "new SparseBooleanArray");
				ProductRef.isSelected = new SparseBooleanArray();
				setListView(0);
				langList.setVisibility(View.VISIBLE);
				break;

			case TREND_LINE:
			case TREND_BAR:
			case TREND_LINE_BMI:
			case TREND_LINE_FAT:
			case TREND_LINE_VISFAT:
			case TREND_WHO:

				setListView(0);
				langList.setVisibility(View.INVISIBLE);
				break;
			case SAVE:
			case FILTER:
				System.out.println("setListView ");
				if (isPortrait) {
					// Save lists pass half the title height in portrait and 0 in landscape; the
					// history and delete lists below pass the full title height.
					setListView(lebelH / 2);
				} else {
					setListView(0);
				}

				langList.setVisibility(View.VISIBLE);
				break;

			case HISTORY:
			case HISTORY1:
			case HISTORY2:
			case HISTORY3:
			case HISTORY4:
			case DELETE:
			case DATA_TO_SERVER:
			case MAT_MESSAGE:
			case MAT_DEL_MESSAGE:
			case FILTER_HISTORY:

				setListView(lebelH);
				langList.setVisibility(View.VISIBLE);
				break;
			case PRODUCT_SELECTOR:
				setListView(0);
				langList.setVisibility(View.VISIBLE);
				break;
			case REG_PAGE:
				setListView(lebelH);
				langList.setVisibility(View.VISIBLE);
				break;

			case BLE_SCAN_LIST:
				setBleListView();
				break;
			case PICTURE_LIST:
				setPicutreListView();
				langList.setDividerHeight(50);
				langList.setVisibility(View.VISIBLE);
				break;

			case SHOW_PICTURE:

				setListView(0);
				langList.setVisibility(View.VISIBLE);
				break;

			case SELECT_IMG_Type:
				setPicutreTypeView();
				langList.setVisibility(View.VISIBLE);
				break;
			
			case SCAN_QR_CODE:
				System.out.println("SCAN_QR_CODE");
				// The QR scan screen sets up the camera view and then falls into default.
				setCameraView();
			default:
				break;
			}

		}
	}

	/// Ad
	public static class AdDialog extends Fragment {

		/**
		 * Fragment that loads the advert image from ProductRef.IMAGE_URL when attached, hides the
		 * image if loading fails, stops the request queue on detach, and opens ProductRef.LINK
		 * when tapped.
		 */
		public static final String TAG = "AdDialog";
		private ImageView adImage;
		private int background;
		private RequestQueue queue;

		public static AdDialog newInstance() {
			return new AdDialog();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.ad_dialog_layout, container, false);

			adImage = (ImageView) v.findViewById(R.id.adImage);
			adImage.setOnClickListener(adLink);

			return v;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// Instantiate the RequestQueue.
			queue = Volley.newRequestQueue(activity);

			ImageRequest imgRequest = new ImageRequest(ProductRef.IMAGE_URL, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap bitmap) {
					adImage.setImageBitmap(bitmap);
				}
			}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					adImage.setVisibility(View.INVISIBLE);
				}
			});

			// Add the request to the RequestQueue.
			queue.add(imgRequest);
		}


		@Override
		public void onDetach() {
			super.onDetach();
			queue.stop();
		}

		protected View.OnClickListener adLink = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// START AD WEBSITE
				ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

				manager.getActiveNetworkInfo();
				Intent adLink = new Intent(Intent.ACTION_VIEW, Uri.parse(ProductRef.LINK));

				startActivity(adLink);

			}
		};

	};

	// sends the messages stored while offline, then clears them

	public static class sendUnNetworkMsg extends
			AsyncTask<String, Integer, Bitmap> {
		/**
		 * Keys are built as in the pairing success runnable, so target 2 for user 0 reads
		 * NOTIFI_ID20 and NOTIFI_SECRET20.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {

			// one task for all the targets: each gets every kept message before they are cleared
			for (String productId : params)
			try {
				for (int index = 0; index < SharedPrefsUtil.UNNET; index++) {
					System.out.println(productId
							+ "  =============   UP  UP "
							+ SharedPrefsUtil.MAT_DATE[index]);
					ConnectServerN.sendUnNetworkMsg(
							sharedPreferences.getString("NOTIFI_ID"
									+ productId + ProductRef.userId, ""),
							sharedPreferences.getString("NOTIFI_SECRET"
									+ productId + ProductRef.userId, ""),
							SharedPrefsUtil.MAT_MSG[index],
							SharedPrefsUtil.MAT_DATE[index]);

				}
			} catch (Exception e) {
				Log.d("sendUnNetworkMsg", "Exception:" + e);
				e.printStackTrace();
				// kept for the next time the network comes back
				return null;
			}
			// The stored messages are cleared once every target has been sent all of them.
			SharedPrefsUtil.MAT_MSG = new String[100];
			SharedPrefsUtil.MAT_DATE = new String[100];
			SharedPrefsUtil.UNNET = 0;
			return null;
		}
	}

	/**
	 * The four beacon names push BeaconFcmMessage; any other device name sends the plain alert,
	 * and so does a missing device through the catch.
	 */
	private class sendMsg extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				String productId = params[0];
				try {
					int device = -1;
					switch (ProductRef.bleDevice.getName()) {
					case "KD-31601":
						device = 1;
						break;
					case "KD-3160":
						device = 0;
						break;
					case "KS-4390":
						device = 2;
						break;
					case "KS-43901":
						device = 3;
						break;
					}

					if (device != 0 && device != 1 && device != 2
							&& device != 3) {
						ConnectServerN.sendMsg(
								sharedPreferences.getString("NOTIFI_ID"
										+ productId + ProductRef.userId, ""),
								sharedPreferences.getString("NOTIFI_SECRET"
										+ productId + ProductRef.userId, ""),
								false);

					} else {
						Log.d("FcmMsgTest", "sendMsg: ");
						ConnectServerN.sendMsg(
								sharedPreferences.getString("NOTIFI_ID"
										+ productId + ProductRef.userId, ""),
								sharedPreferences.getString("NOTIFI_SECRET"
										+ productId + ProductRef.userId, ""),
								BeaconFcmMessage);
					}

				} catch (Exception e) {
					ConnectServerN.sendMsg(
							sharedPreferences.getString("NOTIFI_ID"
									+ productId + ProductRef.userId, ""),
							sharedPreferences.getString("NOTIFI_SECRET"
									+ productId + ProductRef.userId, ""), false);
					Log.d("FcmMsgTest", "Exception: " + e);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

		}
	}

}

package evvavik.com.mainpage;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.HealthDataTypes;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evvavik.dev.R;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import evvavik.Debug.AudioDebug.AudioRecordDebug;
import evvavik.NetworkConnectChangedReceiver;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.bluetooth.BluetoothList;
import evvavik.com.bluetooth.BluetoothScan;
import evvavik.com.cloud.ConnectServer;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.com.permission.MyRequestCode;
import evvavik.com.usb.UsbRef;
import evvavik.hospital.HospitalRef;
import evvavik.kb.KbRef;
import evvavik.kd.KdRef;
import evvavik.kp.KP_Interface;
import evvavik.kp.WaveMoveTask;
import evvavik.kw.KwRef;
import evvavik.misc.SaveFile;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.DataDevice;
import evvavik.ou21010518.MyService;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.KD2206.HeadphonePlugListener;
import evvavik.pub.NFC_Interface;
import evvavik.pub.TemperatureUnit;
import evvavik.ui.history.KdHistory;

public class EvvaVikActivity extends UiListFrame implements
        SubFunctionBar, MainFunctionBar, ViewFunction, NFC_Interface, KP_Interface, HeadphonePlugListener {

    public static Timer BLETimer;
    public static Timer DebugTimer;
    public static Timer DeviceListenerTimer;
    public static Timer DiaperTimer;
    public static Timer activityTimer;
    public static Timer connectTimer;
    public static Timer showTextTimer;
    public static int actStatus = 0;
    private Timer beaconTimer;
    private Timer matTimer;
    private PendingIntent mPendingIntent;

    private static FitnessOptions fitnessOptions;
    private static GoogleSignInAccount account;

    BroadcastReceiver headPhonePlugReceiver;

    /**
     * Static nested receiver that holds only the listener it is given, and forwards headset plug
     * broadcasts to it.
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
                // A missing "state" extra falls back to 0, so anything other than an explicit 1 is
                // reported as unplugged.
                boolean isPlugged = intent.getIntExtra("state", 0) == 1;
                Log.d("Test headphone plug", "onReceive = " + isPlugged);
                listener.headphonePlugListener(isPlugged);
            }
        }
    }

    public static EvvaVikActivity activity;

    private Context context = this;

    FirebaseAnalytics mFirebaseAnalytics;
    private String deviceNameCheckerString = "";
    public static Timer DeviceNameChecker;

    private final BroadcastReceiver bleStateReceiver;

    private final BroadcastReceiver locationSwitchStateReceiver;

    private final BroadcastReceiver uiReceiver;

    static SharedPreferences sharedPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        headPhonePlugReceiver = new HeadPhonePlugReceiver(this);
        IntentFilter headphoneIntentFilter = new IntentFilter();
        headphoneIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headPhonePlugReceiver, new IntentFilter(headphoneIntentFilter));

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        Bundle bundle = new Bundle();

        mFirebaseAnalytics.logEvent("testOnCreate", bundle);
        TemperatureUnit.initTemperatureUnit(this);
        DeviceNameChecker = new Timer();
        // Polls once a second after a one second delay; the body is posted to the UI thread so the
        // checker string and the analytics call are only touched on the main thread.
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
                            // Logs select_device only once per activity instance: the first time a
                            // device name shows up while the checker string is still "", it is
                            // copied into the checker string, and from then on the first test
                            // fails.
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


        // The path ends in a separator, so callers can append file names directly.
        ProductRef.imagePath = this.getApplicationContext().getFilesDir().getPath() + "/MomiSure/";

        // From Android 12 (S) on, a PendingIntent must state its mutability or creation throws, so
        // FLAG_MUTABLE is added only there.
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

        activity = this;

        List<String> needCheckPermission = new ArrayList<>();

        String PermissionStr[];
        // The permission list depends on API level: one list for S and up, one for M up to S, and
        // one below M.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            PermissionStr = ProductRef.permissionStrAboveAPI30;
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            PermissionStr = ProductRef.permissionStrAboveAPI22;
        } else {
            PermissionStr = ProductRef.permissionStr;
        }

        // Only permissions not yet granted are asked for; when all are granted no request dialog
        // is shown.
        for (String s : PermissionStr) {
            if (ContextCompat.checkSelfPermission(this, s) !=
                    PackageManager.PERMISSION_GRANTED) {
                needCheckPermission.add(s);
            }
        }
        if (needCheckPermission.size() != 0) {

            String[] array = new String[needCheckPermission.size()];

            for (int i = 0; i < needCheckPermission.size(); i++) {

                array[i] = needCheckPermission.get(i);
            }
            // The request code is the enum ordinal, so the permission result handler must compare
            // against the same ordinal.
            ActivityCompat.
                    requestPermissions(this, array, MyRequestCode.REQUEST_CODE_PERMISSION.ordinal());
        }

        // Each java.util.Timer runs its own background thread; they are all created here, before
        // the task setup calls below.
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

        // Firebase failures are logged and swallowed so the rest of onCreate still runs.
        try {
            FirebaseApp.initializeApp(this);
            //Firebase Cloud Messaging
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(getToken);
        } catch (Exception err) {
            Log.d("PushPair", "Exception:+\n" + err);
        }

        try {

            networkConnectChangedIntent = new Intent(context, NetworkConnectChangedReceiver.class);

            // startForegroundService requires the started service to call startForeground shortly
            // after, or the system stops it.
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

        // Matches Samsung style names by position, skipping index 2; e.g. "SM-G955F" has '9' and
        // '5' at indexes 4 and 5, so SMN becomes 1 and PHONENAME becomes "SMG".
        if (model.charAt(0) == 'S' && model.charAt(1) == 'M' && model.charAt(3) == 'G') {

            if (model.charAt(4) == '9' && model.charAt(5) == '5') {

                SharedPrefsUtil.SMN = 1;
            }
            // Every SM?G model collapses to "SMG", so none of them reach the full model names in
            // the switch below.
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

        // Only exact full model names match here; everything else keeps the values set above.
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
        ProductRef.isLiteVersion = SharedPrefsUtil.getValue(this, "Basic", true);
        ProductRef.KGUNIT = SharedPrefsUtil.getValue(getApplicationContext(), "kgunit", true);

        Evvavik.InitScreenIcon(this);

        // Picks the service class from ProductRef.BLEsupport; the same intent is then started as a
        // foreground service on P and up.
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

        MyDialog.setContext(this);
        ProductRef.rawFileDir = SaveFile.toRaw(this);
        SaveFile.initLanguageBase(context, ProductRef.rawFileDir);
        // Voice status is stored per user id and defaults to on.
        ProductRef.voiceStatus = SharedPrefsUtil.getValue(getApplicationContext(), "voice_status" + ProductRef.userId, true);
        ProductRef.cur_activity = this;
        ConnectServer.init(getBaseContext());
        KwRef.init(getApplicationContext());
        KdRef.init(getApplicationContext());
        KbRef.init(getApplicationContext());
        HospitalRef.init();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted.
        notificationManager.cancelAll();

        KdHistory.CreateFolder();

        lockScreenOrientation(activity);

        // actStatus is only set to 1 after all of the setup above has run.
        actStatus = 1;

        Log.d("ActivityDebug", "onCreate");

        // These static instances are replaced each time the activity is created.
        BluetoothList.bluetoothList = new BluetoothList(this);
        BluetoothScan.bluetoothScan = new BluetoothScan(activity, mServiceMessenger);
        AudioRecordDebug.deleteAudioRecord(this);

        BluetoothScan.LoadDevice(this);

    }

    /**
     * True only when the account for these fitness options already holds the requested
     * permissions.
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
     * Writes 100 test rows with fixed pressure values of 3200; any exception ends the loop and is
     * only logged.
     */
    private void SaveToDbKg() {

        try {

            int i = 0;

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            while (i < 100) {

                Date time = new Date();

                // Date is lenient, so day numbers past the month's length roll forward; in a
                // 31-day month, day 32 becomes the 1st of the next month. The rows span about
                // three months.
                time.setDate(++i);

                ContentValues contentValues = new ContentValues();
                Log.d("SaveToDbKg", "date:　" + simpleDateFormat.format(time));
                contentValues.put("mydatetime", simpleDateFormat.format(time));
                contentValues.put("systonic", 3200);
                contentValues.put("diastonic", 3200);
                contentValues.put("ipd", 0);
                contentValues.put("heartrate", 0);

                // RESULT_ID ends up holding the result of the last save.
                ProductRef.RESULT_ID = DBConnection.queryDbThenSave(EvvaVikActivity.activity, contentValues, "kg_result_data_db_");

            }

        } catch (Exception err) {
            Log.d("SaveToDbKg", "Exception :" + err);
        }

    }

    /**
     * Reads body temperature for the last week, one bucket per day, and passes every data set to
     * dumpDataSet.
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
     * Each data point is saved on its own, so one point that throws is logged and skipped without
     * stopping the rest.
     */
    private static void dumpDataSet(DataSet dataSet) {

        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

        for (DataPoint dp : dataSet.getDataPoints()) {

            try {

                LocalDateTime t = getStartTimeString(dp.getStartTime(TimeUnit.SECONDS));

                getEndTimeString(dp.getEndTime(TimeUnit.SECONDS));

                List<Field> fields = dp.getDataType().getFields();

                Log.d("dumpDataSet", "field: " + fields);

                // The first field of the data type is read as a float value and the second as an
                // int.
                Field f1 = fields.get(0);
                Field f2 = fields.get(1);

                float value = dp.getValue(f1).asFloat();
                int valueRepetition = dp.getValue(f2).asInt();

                // Stores tenths as an int with truncation, e.g. 36.57 becomes 365.
                SaveToDB((int) (value * 10), valueRepetition, dateTimeFormatter.format(t));

            } catch (Exception err) {

                Log.d("dumpDataSet", "Exception: " + err);
            }

        }
    }


    /**
     * Deletes body temperature data in the 24-hour window ending at the fixed instant on the line
     * below, taken in the device time zone.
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

}

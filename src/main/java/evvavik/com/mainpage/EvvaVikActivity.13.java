package evvavik.com.mainpage;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import com.evvavik.dev.R;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import evvavik.SCREEN_TYPE;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.bluetooth.BluetoothList;
import evvavik.com.bluetooth.BluetoothScan;
import evvavik.com.cloud.ConnectServerN;
import evvavik.com.filter.UiProcessor;
import evvavik.com.frame.UiListFrame;
import evvavik.com.permission.RequestPermissionsResultEvent;
import evvavik.kp.KP_Interface;
import evvavik.misc.SaveResult;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.KD2206.HeadphonePlugListener;
import evvavik.pub.NFC_Interface;
import evvavik.ui.measure.BeaconMeasure;
import evvavik.ui.transfer.iBeaconTransfer;

public class EvvaVikActivity extends UiListFrame implements SubFunctionBar, MainFunctionBar, ViewFunction, NFC_Interface, KP_Interface, HeadphonePlugListener  {
    public static EvvaVikActivity activity;
    private Handler handler = new Handler();

    private Runnable success;
    private Runnable failure;
    public MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * These timers are static, so they outlive any one activity. Once cancelled, a timer must be
     * replaced with a new Timer before its set… method is called again.
     */
    public static Timer activityTimer, BLETimer, DeviceListenerTimer, connectTimer, showTextTimer, fcmTimer, pillTimer, DebugTimer, DiaperTimer;
    private Timer matTimer, beaconTimer;

    public static boolean isTEMPOver = false;
    public static int balanceTemp = 0, balanceTempCount = 1, diaperRecord = -1, Temp4390Record = -1, TempValue = 100;
    public static int Count_s = 0, runTimeValueT = (ProductRef.isBleScan && ProductRef.bleStatus) ? 240 : 300, peeCount = 0;
    public static int[] TempList = new int[600], DiaperList = new int[60];
    public static int indexArrD = 0, indexArrT = 0;
    public static boolean isAgain = false, isDpAlarm = false, isDiaperAlarm = false, isDiaperReStart = false;
    public static int ReStartCount = 60;

    private final BroadcastReceiver bleStateReceiver;
    private final BroadcastReceiver uiReceiver;
    private final BroadcastReceiver locationSwitchStateReceiver;
    public static int diaperAvg = 0, tempAvg = 0;
    public static String Dplog1 = "", Dplog2 = "";

    public static String BeaconFcmMessage = "";
    public static boolean isBeaconAlarm = false;
    public static int isBeaconAlarmCount = 0;
    public static int findCount=0;
    public static boolean isFindDevice = false;
    static SharedPreferences sharedPreferences;

    /**
     * size is the last index, not a count, because the loop is inclusive. size 2 sums arr[0..2],
     * so size must be below arr.length.
     */
    public static int ArraytoSum(int[] arr, int size){ // 將陣列加總
        int result=0;
        for(int i=0;i<=size;i++){
            result+=arr[i];
        }
        return result;
    }

    /**
     * Reads activity, so uiProcess must have set it first.
     */
    public static void DiaperInit(){ // 重置
        Log.d("isComfortable2","reStart");
        indexArrD = 0;
        indexArrT = 0;
        tempAvg = 0;
        diaperAvg = 0;
        peeCount = 0;
        isDiaperAlarm = false;
        // Becomes true unless ReStartCount is exactly 300.
        isDiaperReStart = ReStartCount != 300;
        isAgain = false;
        Count_s = 0;
        // Same rule as the field initialiser: 240 while scanning with BLE connected, 300
        // otherwise.
        runTimeValueT = (ProductRef.isBleScan && ProductRef.bleStatus) ? 240 : 300;
        TempValue = 100; //溫度上升的變化值
        diaperRecord = 0;
        Temp4390Record = 0;
        Arrays.fill(TempList, 0);
        Arrays.fill(DiaperList, 0);
        isTEMPOver = false;

        // The alarm flag and fcmTimer are cleared only when a sound is actually playing.
        if(activity.mediaPlayer.isPlaying()){
            activity.mediaPlayer.stop();
            isDpAlarm = false;
            if(fcmTimer != null)
                fcmTimer.cancel();
        }
    }

    /**
     * Returns true as soon as value reaches the threshold from any non-zero entry other than idx.
     * Zero entries are empty slots. Mode 0 uses arr[i]*1.1 truncated, so 500 gives 550. Mode 1
     * uses arr[i]+TempValue, so 3500 gives 3600. The matching log text is written to Dplog1 or
     * Dplog2 first.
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

    public static void setshowTextTimer() {

        // Starts after 5 s and repeats every 5 s. showTextTimer must be non-null.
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
                                // Systolic is in hundredths of a degree Celsius, so 3725 gives
                                // 37.25.
                                BeaconMeasure.showTemp = (float)(ProductRef.Systolic / 100.0);
                                Log.d("showTemp", "showTemp:"+ BeaconMeasure.showTemp);

                                // Scale true keeps Celsius. Otherwise 37.25 becomes 37.25*9/5+32 =
                                // 99.05 °F.
                                temp = ProductRef.Scale ? BeaconMeasure.showTemp : ((BeaconMeasure.showTemp * 9 / 5) + 32);
                                // Thresholds are stored in tenths: 370 gives 37.0 °C and 986 gives
                                // 98.6 °F.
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
                                    // A cancelled java.util.Timer cannot schedule again, so a new
                                    // fcmTimer is made. isTEMPOver keeps this to one timer until
                                    // DiaperInit clears it.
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

    public static void setPillFCMTimer(){
        // Runs every 15 s and checks the name of bleDevice, not beaconDevice.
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
                                // The KD-3160 alarm is sent only if the 5 s task raised one since
                                // the last send. Clearing the count afterwards limits this to one
                                // notification per 15 s tick.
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
                                // The KS-4390 path has no such count, so it notifies on every tick
                                // while NOTIFY and the setting allow it.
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

    public static void setPillTimerTask() {
        pillTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                // Checks once a minute. After the first touch it resets the pill state and cancels
                // the timer, so this is one-shot.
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
     * Asks the server for the registration state off the main thread. The result is only kept in
     * SharedPrefsUtil fields, and the returned Bitmap is always null.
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
                // Removing before posting keeps at most one pending copy of the chosen runnable.
                // The handler was built on the thread that created the activity, so success or
                // failure runs there about 100 ms later. On WAIT nothing is posted. On any other
                // reply READY keeps its earlier value.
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
    private void setBeaconTimerTask() {
        beaconTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (ProductRef.isBleScan) {
                        switch (BluetoothScan.beaconDevice.getName()) {
                            case "KD-3160":
                            case "KD-31601":
                                // balanceTempCount is never reset below 1, so this division cannot
                                // be by zero. The average is in hundredths of a degree: 3200 to
                                // 4400, exclusive, is 32.00 to 44.00.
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
                    }
                    // The sum and count restart every minute, whether or not a result was saved,
                    // so each saved value covers only that minute's readings.
                    balanceTemp = 1;
                    balanceTempCount = 1;

                } catch (Exception ere) {
                    // Any failure, including a null beaconDevice, turns off scanning. That also
                    // silences the tasks that check isBleScan.
                    ProductRef.isBleScan = false;
                }
            }
        }, 60000, 60000);
    }

    private void setDeviceListenerTimerTask() {
        DeviceListenerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d("isFindDevice", "RealtimeTaskRun:"+ProductRef.RealtimeTaskRun);
                Log.d("isFindDevice", "bleDevice:"+ (ProductRef.bleDevice != null));
                // Polls every second. When a device is found, the screen switches to the scan list
                // and polling stops.
                if (isFindDevice) {
                    ProductRef.screen_type = SCREEN_TYPE.BLE_SCAN_LIST.ordinal();
                    DeviceListenerTimer.cancel();
                }
                // Gives up on the tick where findCount passes 10, about 12 s from a fresh start.
                // findCount is static and not reset here, so a later run continues from its old
                // value.
                if (findCount > 10) {
                    DeviceListenerTimer.cancel();
                } else findCount++;
            }
        }, 1000, 1000);
    }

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

        // unregisterReceiver throws if a receiver was not registered, so all four must have been
        // registered before the activity is destroyed.
        unregisterReceiver(bleStateReceiver);
        unregisterReceiver(uiReceiver);
        unregisterReceiver(locationSwitchStateReceiver);
        unregisterReceiver(headPhonePlugReceiver);
    }

    @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            Log.d("testBLE", "onRequestPermissionsResult");
            RequestPermissionsResultEvent.doThingEvent(getApplicationContext(),requestCode, permissions, grantResults);
        }

    private void uiProcess(Context context, Intent intent) {
        // Static tasks and DiaperInit reach the activity only through this field.
        activity = this;
        UiProcessor.uiReceiverProcess(this, context, intent);
    }

    BroadcastReceiver headPhonePlugReceiver;
}

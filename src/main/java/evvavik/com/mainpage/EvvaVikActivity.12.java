package evvavik.com.mainpage;
import android.bluetooth.BluetoothAdapter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import java.util.Timer;
import java.util.TimerTask;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.excel.CSVUtils;
import evvavik.com.frame.UiListFrame;
import evvavik.kp.KP_Interface;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.KD2206.HeadphonePlugListener;
import evvavik.pub.NFC_Interface;

public class EvvaVikActivity extends UiListFrame implements SubFunctionBar, MainFunctionBar, ViewFunction, NFC_Interface, KP_Interface, HeadphonePlugListener {

    public static int disConnect = 0;
    private Timer matTimer;

    private Handler matSendTimeHandler;

    public static Timer DiaperTimer;
    public static boolean isTEMPOver = false;
    public static Timer fcmTimer;
    public static int TempValue = 100;
    public static int Count_s = 0;
    public static int runTimeValueT = (ProductRef.isBleScan && ProductRef.bleStatus) ? 240 : 300;
    public static int peeCount = 0;

    public static int AlarmCD = 0;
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
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public static String Dplog1 = "";
    public static String Dplog2 = "";
    public static String Dplog3 = "";
    public static boolean isReNewDiaper = false;
    public static String BeaconFcmMessage = "";
    public static boolean isBeaconAlarm = false;
    public static EvvaVikActivity activity;

    private void setTimerTask() {

        // Fires every second after a one-second delay. TimerTask runs on the Timer's background
        // thread, so the work is posted as message what=1 to matSendTimeHandler instead of being
        // done here.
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
     * Samples the diaper sensor once per second on DiaperTimer's thread. All state is static and
     * shared across ticks. DiaperTimer and activity must be set before this is called.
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
                // Only these three device names are processed. Any other name, or a failed name
                // lookup, leaves the tick with no effect.
                if ((productName.equals("KS-4310")) || (productName.equals("KS-4320")) || (productName.equals("KS-4390"))) {
                    String rDpKey = ProductRef.isBleScan && ProductRef.bleStatus ? "DIAPER2" : "DIAPER";
                    boolean isBle4390WR = SharedPrefsUtil.getValue(activity, rDpKey, true);

                    MyServiceWithBle.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    MyServiceWithBle.mBluetoothLeScanner = MyServiceWithBle.mBluetoothAdapter.getBluetoothLeScanner();
                    // A missing or disabled Bluetooth adapter forces restart mode, which skips
                    // comparison this tick.
                    if (MyServiceWithBle.mBluetoothAdapter != null){
                        if (!MyServiceWithBle.mBluetoothAdapter.isEnabled()) { isDiaperReStart = true; }
                    } else { isDiaperReStart = true; }

                    Log.d("DiaperListener", "ProductRef.Humidity: " + ProductRef.Humidity);
                    Log.d("DiaperListener", "ProductRef.temperature: " + ProductRef.temperature);

                    Log.d("DiaperListener", "isDiaperReStart: " + isDiaperReStart);
                    Log.d("isComfortable2", "ReStartCount: " + ReStartCount);
                    String tempFormat = "";

                    // Ticks with a zero or negative humidity or temperature reading neither update
                    // the windows nor count toward a restart.
                    if (ProductRef.Humidity > 0 && ProductRef.temperature > 0) {
                        if (!isDiaperReStart) {

                            // Averages are taken before the current reading is stored, so they
                            // exclude it. While the window is still filling (current slot zero),
                            // divide by the samples so far. Once full, subtract the slot about to
                            // be overwritten and divide by the window size minus one: 59 for
                            // humidity, runTimeValueT - 1 for temperature.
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
                            // Humidity threshold is 110% of the average; for example, an average
                            // of 2000 gives 2200.
                            int peeD = (int) ((diaperAvg) * 1.1f);
                            // Temperature threshold is the average plus TempValue: 100 at start,
                            // 50 once an alarm has raised it.
                            int peeH = (tempAvg + TempValue);
                            // Comparison runs only when no alarm is active and both averages are
                            // nonzero, meaning at least one earlier sample exists.
                            if (!isDiaperAlarm && (diaperAvg != 0 && tempAvg != 0)) {

                                    Dplog1 = "";
                                    Dplog2 = "";
                                    Dplog3 = "";

                                    boolean isDpup = DiaperCompare(DiaperList, indexArrD, ProductRef.Humidity, 0);
                                    boolean isHup = DiaperCompare(TempList, indexArrT, ProductRef.temperature, 1);
                                    Log.d("isComfortable2", "isDpup:" + isDpup + ", isHup:" + isHup);

                                    // True when humidity reaches peeD or temperature reaches peeH.
                                    // Both must stay below their thresholds for this to be false.
                                    boolean isDiaperDry = (peeD > ProductRef.Humidity && peeH > ProductRef.temperature) ? false : true;
                                    // A humidity drop of more than 1000 below the average is
                                    // handled as a renewed diaper. It triggers a restart that
                                    // clears counters and alarm.
                                    boolean isTemDiaper = ((diaperAvg - ProductRef.Humidity) > 1000) ? true : false;

                                    // A detection starts the alarm and counts it. peeCount decides
                                    // below whether the alarm sounds.
                                    if (isDiaperDry) {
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

                                        // Reached only when neither threshold was met.
                                        // DiaperCompare results only shape the log text here.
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
                                // Every completed comparison restarts the alarm countdown.
                                AlarmCD = 0;
                                Log.d("isComfortable2", "peeD: " + peeD + tempFormat + ProductRef.Humidity);
                                Log.d("isComfortable2", "peeH: " + peeH + tempFormat + ProductRef.temperature);
                            }
                            // Humidity index cycles through all 60 slots.
                            if (indexArrD == DiaperList.length - 1) {
                                indexArrD = 0;
                            } else {
                                indexArrD = indexArrD + 1;
                            }

                            // Temperature index wraps at runTimeValueT, not the array length.
                            // TempList has 600 slots so the largest window (600) still fits.
                            if (indexArrT == runTimeValueT - 1) {
                                indexArrT = 0;
                            } else {
                                indexArrT = indexArrT + 1;
                            }

                            // Dumps ten values per line. Both array lengths are multiples of 10,
                            // so every index stays in range.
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
                            // In restart mode, readings are zeroed so the next tick processes only
                            // a fresh value. ReStartCount stops at 300.
                            ProductRef.Humidity = 0;
                            ProductRef.temperature = 0;
                            if (ReStartCount != 300) {
                                ReStartCount = ReStartCount + 1;
                            }
                            Log.d("isComfortable2", "ReStartCount: " + ReStartCount);
                        }
                    }

                    if (isDiaperReStart) {
                        // A renewed diaper also clears the alarm, counters and any playing sound.
                        // Other restarts only reinitialise.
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
                    if (peeCount >= 1) {
                        // Count_s cycles from 1 to runTimeValueT. On the tick it wraps, the alarm
                        // handling below is skipped.
                        if (Count_s == runTimeValueT) {
                            Count_s = 1;
                        } else {
                            if (isDiaperAlarm) {
                                // After a detection, the temperature window widens to 600 samples
                                // and the margin drops to 50.
                                runTimeValueT = 600;
                                TempValue = 50;
                                // Sound and notification need the per-device preference, or three
                                // or more detections.
                                boolean isBee = (isBle4390WR || peeCount >= 3) ? true : false;
                                Log.d("fcmTimer", "isBee: " + isBee);
                                if(isBee){
                                    Log.d("fcmTimer","AlarmCD: "+ AlarmCD);
                                    Log.d("fcmTimer","peeCount: "+ peeCount);
                                    Log.d("fcmTimer","isDpAlarm: "+ isDpAlarm);
                                    Log.d("fcmTimer","isTEMPOver: "+ isTEMPOver);
                                    // AlarmCD of 0 marks the start of an alarm cycle: notify once
                                    // and start the repeat timer. Later ticks in the cycle stop
                                    // the sound and the timer unless isDpAlarm is set.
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
                                            // A cancelled java.util.Timer cannot be rescheduled,
                                            // so a new one is created each cycle.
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
                        // AlarmCD counts ticks up to 300, about five minutes at one tick per
                        // second, then resets. With the preference set or three or more
                        // detections, the alarm stays active only while isAgain is true. Otherwise
                        // it is cleared.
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

}

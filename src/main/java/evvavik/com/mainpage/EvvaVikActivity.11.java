package evvavik.com.mainpage;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import com.evvavik.dev.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import evvavik.CMD_STATUS;
import evvavik.COMMAND;
import evvavik.SCREEN_TYPE;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.bluetooth.BluetoothScan;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.kd.KdRef;
import evvavik.kp.KP_Interface;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.AudioCmdTaskGrad;
import evvavik.pub.DialogSwitch;
import evvavik.pub.KD2206.HeadphonePlugListener;
import evvavik.pub.NFC_Interface;
import evvavik.pub.POP;
import evvavik.ui.language.OtherLangItem;
import evvavik.ui.measure.AnimmalMeasure;
import evvavik.ui.measure.BeaconMeasure;

public class EvvaVikActivity extends UiListFrame implements SubFunctionBar, MainFunctionBar, ViewFunction, NFC_Interface, KP_Interface, HeadphonePlugListener {
    private static AudioCmdTaskGrad mAudioCmdTaskGrad;
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Static timer tasks reach the instance through this field, so it must be set before any of
     * them is scheduled.
     */
    public static EvvaVikActivity activity;
    static SharedPreferences sharedPreferences;

    public static Timer activityTimer;
    public static Timer AlarmTimer;
    public static Timer BLETimer;

    /**
     * These are the running sum and count fed by the draw-line task. The count starts at 1, so it
     * is never zero when used as a divisor.
     */
    public static int balanceTemp = 0;
    public static int balanceTempCount = 1;

    public static boolean isPlayAFH = false;
    public static String BeaconFcmMessage = "";
    public MediaPlayer mediaPlayer = new MediaPlayer();

    private Context context = this;

    private Handler handler_matd = new Handler();
    private Handler handler_mat_bat = new Handler();

    private Runnable matDialog;

    private Runnable matDialogLowbat;

    public OtherLangItem itemLanguage;

    public void readTime() {
        if (SharedPrefsUtil.FIRST50 == 1 && KdRef.getProduct() == KdRef.PRODUCT.DTT && SharedPrefsUtil.FIND58 == 1) {

            // Both flags are cleared before the thread starts, so a repeated call does not launch
            // a second sync.
            SharedPrefsUtil.FIRST50 = 0;
            SharedPrefsUtil.FIND58 = 0;

            ProductRef.cmd_status = CMD_STATUS.SYNCHRONIZEDTIME;
            final COMMAND command = COMMAND.SYNCHRONIZEDTIME;
            new Thread() {
                @Override
                public void run() {
                    synchronized (this) {
                        // This makes up to ten attempts 500 ms apart, about five seconds in all.
                        // Every attempt made while the headset is plugged starts a fresh command
                        // task on the cached pool.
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
            // This log and the FIRST54 reset run as soon as the thread is started, not after the
            // attempts finish.
            Log.d("testOtherAlgorithm", "Sync time over");
            SharedPrefsUtil.FIRST54 = 0;
        }
    }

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

                // Index 1 selects the matching entry in all three arrays, so CONTRTY_URI,
                // CONTRTY_NAME and CONTRTY_ID must stay aligned by position.
                itemLanguage.setLanguage(itemsLanguage[1]);
                itemLanguage.setUrl(itemsUrl[1]);
                itemLanguage.setLangType(itemsType[1]);

                errDialog(POP.DOWNLOAD_TW.ordinal());
            } else if (networkInfo == null) {
                DialogSwitch.info(this, POP.INTERNET_ERR.ordinal());
            }
        } else {
            System.out.println("已有下載華語");
        }
    }

    public void isPlayMusic(String str) {
        Log.d("isPlayMusic123", "s = " + str);
        Log.d(TAG, "isPlayMusic: "+str);
        // This reduces to isBackground && screen_type != MEASURE. The alarm therefore sounds
        // whenever the app is in the foreground, and in the background only while the measure
        // screen is current; otherwise the call does nothing.
        if (SharedPrefsUtil.isBackground && (!SharedPrefsUtil.isBackground || ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal())) {
        } else {
            try {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(1500);
                // This is set before any listener is attached because every completion listener
                // below restarts playback only while this flag is true.
                SharedPrefsUtil.isMATAlarmPlaying = true;
                Log.d("MAT DBG", "isPlayMusic: "+mediaPlayer.isPlaying());
                mediaPlayer = new MediaPlayer();

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);

                if (str.equals("UNPLUG")) {
                    Log.d(TAG, "isPlayMusic: setDataResource");
                    mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.unplug));

                } else {
                    // A ringtone path stored under MAT_RINGTONE is played as a file URI. An empty
                    // or absent entry falls back to the bundled alarm sound.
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

                                    // Restarting from the completion listener loops the alarm. It
                                    // stops only after AFT_ON or isMATAlarmPlaying goes false and
                                    // one more playback ends. Each repeat also sets isPlayAFH.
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
                        // This repeats prepare and start until the player reports playing. A throw
                        // from either call leaves the loop through the catch below.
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

    private void Default() {
        // default ringtone as data source
        try {
            // setDataSource only works on a player that is still idle, so this must run before
            // prepare. Any failure is ignored and leaves the player without a source.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            mediaPlayer.setDataSource(context, notification);
        } catch (Exception e) {
            //ignore any errors...
        }
    }

    public void sendNotifiMsg() {
        Log.d("Firebase", "sendNotifiMsg");
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);  //確認是否連接上網路
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            for (int i = 0; i < 5; i++) {
                Log.d("Firebase:", "NOTIFI_NAME:" + "--->" + "NOTIFI_NAME" + i + ProductRef.userId);
                // Slot i (0 to 4) is sent only when a name is stored for it under the current
                // userId and its notifi_select flag is on. The index is passed to sendMsg as a
                // string.
                if (sharedPreferences.getString("NOTIFI_NAME" + i + ProductRef.userId, null) != null && SharedPrefsUtil.getValue(activity, SharedPrefsUtil.notifi_select[i] + ProductRef.userId, false)) {

                    new sendMsg().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(i));
                }
            }
        } else {
            if (networkInfo == null || !networkInfo.isConnected()) {
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                // Offline events are buffered in MAT_DATE and MAT_MSG at index UNNET. Once 100 are
                // stored, further events are dropped.
                if (SharedPrefsUtil.UNNET < 100) {
                    SharedPrefsUtil.MAT_DATE[SharedPrefsUtil.UNNET] = sdf.format(date);

                    if (SharedPrefsUtil.BLE_RECONNECTING_FAILED) {
                        SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Bluetooth reconnecting failed";
                    }
                    // Later checks overwrite earlier ones, so an entry records only the last
                    // matching cause, in this order: temperature, then low movement, then low
                    // battery, then Bluetooth failure. If no flag is set, the slot keeps whatever
                    // it held before.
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

    public void Notify() {
        if (ProductRef.NOTIFY) {
            sendNotifiMsg();
            // The notification is sent on every call, but the dialog only when none is already
            // showing.
            if (!SharedPrefsUtil.isDialogShowing)
                notifyDialog();
        }
    }

    public void notifyDialog() {
        // This is skipped entirely while Bluetooth reconnection has failed, which also leaves the
        // REMUSIC flags unchanged.
        if (!SharedPrefsUtil.BLE_RECONNECTING_FAILED) {
            // Removing before posting keeps at most one matDialog pending.
            handler_matd.removeCallbacks(matDialog);
            handler_matd.post(matDialog);

            SharedPrefsUtil.AFT_REMUSIC = false;
            SharedPrefsUtil.AFM_REMUSIC = false;
            SharedPrefsUtil.AFH_REMUSIC = false;

        }
    }

    // 每五分鐘檢查 MAT 裝置電量，低電時報警並推送通知
    private void setActivityTask() {
        activityTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            // This runs on the Timer thread. A null bleDevice ends in the catch,
                            // and a name not listed here does nothing.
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

                                            // The dialog is posted through the handler rather than
                                            // shown from the timer thread.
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

    public static void setoffLineTimer() {
        AlarmTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // The dialog must be shown on the UI thread. It is shown again every 3 s,
                        // after a first 3 s delay, until AlarmTimer is cancelled.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyDialog.showErrMsgAlert(R.drawable.dialog_link_fail, "", 2);
                            }
                        });
                    }

                }, 3 * 1000, 3 * 1000);
    }
}

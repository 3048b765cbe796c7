package evvavik.com.mainpage;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.evvavik.dev.R;

import dccoucare.main.main.nfc.NfcATagFn;
import java.util.Timer;
import java.util.TimerTask;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.bar.InductTitle;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.cloud.Ks4310_LineSever;
import evvavik.com.frame.UiListFrame;
import evvavik.com.nfc.KgWriteTask;
import evvavik.com.nfc.Ki8180WriteTask;
import evvavik.com.nfc.Ki8186WriteTask;
import evvavik.com.nfc.KpWriteTask;
import evvavik.com.nfc.NFCAReadTask;
import evvavik.com.nfc.NFCAWrite;
import evvavik.com.nfc.NFCWriteIn;
import evvavik.kd.KdRef;
import evvavik.kp.KP_Interface;
import evvavik.kp.KP_Who;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou21010518.SurfaceDrawThread;
import evvavik.pub.BLE_SET;
import evvavik.pub.KD2206.HeadphonePlugListener;
import evvavik.pub.NFC_Interface;
import evvavik.ui.measure.MatMeasure;
import evvavik.ui.measure.MeasurePage;
import evvavik.ui.result.ResultPage;
import evvavik.uicalculator.ButtonPosition;
import evvavik.uicalculator.ScreenScale;
import evvavik.uicalculator.ViewSize;

public class EvvaVikActivity extends UiListFrame implements SubFunctionBar, MainFunctionBar, ViewFunction, NFC_Interface, KP_Interface,

        HeadphonePlugListener{
    public MediaPlayer mediaPlayer = new MediaPlayer();
    static SharedPreferences sharedPreferences;
    private CheckBox selectAll;
    private boolean selectAllValue;
    private boolean doDrawing;
    private Handler backGroundHandler;
    private MeasurePage measurePage;
    private ResultPage resultPage;

    private static long onStartAt;
    private Context context = this;

    public static boolean fityRestart = false;
    public static boolean dialogLowBAT = true;
    private Handler handler2 = new Handler();
    private Handler handler_mat_bat = new Handler();
    private Runnable waitReaback, matDialogLowbat;

    private static TimerTask task = new TimerTask(){
        public void run(){
            // AFT_TIME rises by one each minute and stops at 22: the check passes at 21, and the
            // increment then makes it 22.
            if (SharedPrefsUtil.AFT_TIME <= 21) {
                SharedPrefsUtil.AFT_TIME++;
            }
        }
    };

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

    private static TimerTask threeSec = new TimerTask() {
        @Override
        public void run() {
            // THREESEC is set only while isMoveAbnormal holds; on other ticks nothing changes.
            if (SharedPrefsUtil.isMoveAbnormal)
                SharedPrefsUtil.THREESEC = true;
        }
    };


    private void isodepIntent(Intent intent) {
        Log.i("NFCA", "May be NfcA");

        final Bundle extra = intent.getExtras();
        Log.i("NFCA", "May be NfcA 1");

        NfcATagFn ott = new NfcATagFn(this);
        Log.i("NFCA", "May be NfcA 2");

        ProductRef.mTag = ott.OpenTag(intent);
        Log.i("NFCA", "May be NfcA 3");


        // Any failure here is only logged and no tag task starts. That covers missing extras or
        // tag, an empty ID, or an ordinal outside the enum.
        try {
            // Get NFCA tag
            final Tag tag = extra.getParcelable(NfcAdapter.EXTRA_TAG);
            Log.d("CurryTag", "tag:" + tag.toString());

            byte[] ida = ott.ChipID(tag);
            // The mask turns the signed first ID byte into 0..255 so it can match the case values.
            int itemp = ida[0] & 0xff;

            Log.d("NFC", "Dr.Chen's Chip: ID %2X" + itemp);
            Log.d("MyD64write", "APP.MAT:true");
            switch (itemp) {
                case 106:   //NT3H2211/2111
                case 100:   //NTAG216
                    Log.d("NFC", "Dr.Chen's Chip: ID %2X " + itemp + " INTO");


                    switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {


                        case INIT_SETTING:
                            NFCWriteIn ndef = new NFCWriteIn(
                                    context,
                                    mServiceMessenger,
                                    tag);

                            String ndefName = ndef.NFCReadName();
                            // A tag that reads as KP-6525 is handled by NFCWriteIn whatever
                            // product is selected, and its name is stored in ProductRef.ndefName.
                            // The break leaves the screen switch.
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
                                    // The KD tag is written only in BASAL mode on the BBT product;
                                    // every other KD case reads the tag.
                                    if ((ProductRef.KdRfcType == KdRef.MODE.BASAL.ordinal()) && KdRef.getProduct() == KdRef.PRODUCT.BBT) {
                                        NFCAWrite ddd = new NFCAWrite(
                                                this,
                                                mServiceMessenger,
                                                tag,
                                                intent);
                                        ddd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        NFCAReadTask ccc = new NFCAReadTask(
                                                this,
                                                mServiceMessenger,
                                                tag,
                                                intent);
                                        ccc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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


                                    NFCAReadTask ccc = new NFCAReadTask(
                                            this,
                                            mServiceMessenger,
                                            tag,
                                            intent);
                                    ccc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    break;
                            }
                            break;

                        default:
                            // On every screen except INIT_SETTING, a supported tag is only read.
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

    public void languageSpeaker(int language) throws RemoteException {
        switch (PID.values()[ProductRef.select_type]) {
            case HOSPITAL:
                // Hospital mode uses one shared language value, other modes one per userId; -1 is
                // sent when nothing is stored. The message carries the given language in arg1 and
                // the stored value in arg2.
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

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {


        Log.i("ph", "surfaceChanged");

        super.surfaceChanged(holder, format, width, height);

        Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        Log.i("ph", "DrawActivity: surfaceChanged EvvaVikActivity");
        {
            new Paint();

            layoutFrame = (AbsoluteLayout) findViewById(R.id.frameLayout);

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


            // Both bars are laid out with 5 buttons, and the loop below reads exactly 5 entries
            // from each result.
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
            // The camera result screen keeps its current content and skips changContext.
            if (ProductRef.screen_type != SCREEN_TYPE.CAMERA_RESULT.ordinal()) {
                changContext(ProductRef.screen_type);
            }

            // A new draw thread is made on each surface change, so the isAlive check always passes
            // and the thread is started.
            drawThread = new SurfaceDrawThread(this, holder);
            drawThread.setProcessTime(SleepTime.getDelay(ProductRef.screen_type));
            Log.d("setProcessTime", "SleepTime: " + SleepTime.getDelay(ProductRef.screen_type));
            if (!drawThread.isAlive())
                drawThread.start();


        }

    }

    @Override
    public synchronized void doDraw(Canvas canvas) {

        // doDrawing blocks a nested draw while one is in progress, and nothing is drawn while the
        // activity is not running.
        if (!ProductRef.isActRunning || doDrawing) {
            return;
        }
        super.doDraw(canvas);

        doDrawing = true;
        // The background handler gets the current screen type in arg1 on every frame, even when
        // the screen has changed and nothing is drawn below.
        final Message msg = backGroundHandler.obtainMessage();
        msg.arg1 = ProductRef.screen_type;
        drawThread.setProcessTime(SleepTime.getDelay(ProductRef.screen_type));
        backGroundHandler.sendMessage(msg);

        // Screen content is drawn only when the previous and current screen types match.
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
                    // Overrides the delay set from SleepTime above, for the product screen only.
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
                // cases are SCREEN_TYPE ordinals
                switch (SCREEN_TYPE.values()[ProductRef.screen_type].ordinal()) {
                    case 1:
                        if (SharedPrefsUtil.AFT_ON || SharedPrefsUtil.AFM_ON || SharedPrefsUtil.AFH_ON) {
                            // The alarm flags are cleared only when playback is actually running;
                            // otherwise they stay set.
                            if (mediaPlayer.isPlaying()) {
                                SharedPrefsUtil.AFT_ON = SharedPrefsUtil.AFM_ON = SharedPrefsUtil.AFH_ON = false;
                                mediaPlayer.stop();
                            }
                        }
                        break;
                    case 6:
                        if (SharedPrefsUtil.AFT_TIME == 0) {
                            try {
                                Timer BLETimer = new Timer(false);
                                // A TimerTask can be scheduled only once; a second schedule of the
                                // same static task throws IllegalStateException, which the catch
                                // below logs. AFT_TIME moving off 0 is what keeps this block from
                                // running again.
                                BLETimer.schedule(task, 60 * 1000, 60 * 1000);
                                SharedPrefsUtil.AFT_TIME = 1;
                                // fityRestart is static and only ever set true here, so the four
                                // timers below start at most once per process. They use non-daemon
                                // threads and are never cancelled in this class.
                                if (!fityRestart) {
                                    fityRestart = true;
                                    Timer fiveminT=new Timer(false);
                                    fiveminT.schedule(fiveMin, 5*60*1000, 5*60*1000);
                                    Timer sixtysT=new Timer(false);
                                    // Fires every 15 s, first after 15 s.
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

                        if (SharedPrefsUtil.LOWBAT == true) {
                            // dialogLowBAT makes the low-battery notice go out once per
                            // low-battery episode. It is cleared after sending and set again only
                            // when LOWBAT drops back to false.
                            if (dialogLowBAT) {
                                sendNotifiMsg();
                                for (int lineno = 0; lineno < 5; lineno++) {
                                    SharedPreferences appSate = getSharedPreferences("Setting", MODE_PRIVATE);
                                    if (appSate.getBoolean("linelect" + lineno + "0", false)) {
                                        Log.d("rob", "sending Low BAT NotifiMsg");
                                        // pos is set to the slot index before each send starts, so
                                        // every checked slot from 0 to 4 gets its own send.
                                        ProductRef.pos = lineno;
                                        Ks4310_LineSever.sendLineMsg makingLines = new Ks4310_LineSever.sendLineMsg();
                                        makingLines.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
                                    }
                                }

                                // Removing before posting leaves at most one pending low-battery
                                // dialog callback.
                                handler_mat_bat.removeCallbacks(matDialogLowbat);
                                handler_mat_bat.post(matDialogLowbat);
                                dialogLowBAT = false;
                            }

                        } else {
                            dialogLowBAT = true;
                        }

                        if (ProductRef.Scale) {
                            // Default sensitivities: 320 or 20 when Scale is set, and 896 or 40
                            // otherwise, each pair chosen by whether BLE scanning is on.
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

                        measurePage.doDraw(this, canvas);

                        break;
                    case 3:
                        KP_Who.doDraw(this, canvas);
                        break;
                    case 33:
                        BLE_SET.doDraw(this, canvas);

                        break;
                    case 12:
                        // For KB the measure page draws this screen instead of the result page.
                        if (ProductRef.select_type == PID.KB.ordinal()) {
                            measurePage.doDraw(this, canvas);
                            break;
                        }
                        resultPage.doDraw(canvas, isPortrait);
                        break;
                    case 13:
                    case 27:
                        resultPage.doDraw(canvas, isPortrait);
                        break;
                    case 46:
                        if (SharedPrefsUtil.WATEREBACK) {
                            Log.d("MAT", "waitRecord: ");
                            new waitRecord().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                            // Clearing the flag means one waitRecord task per time it is raised.
                            // waitReaback then runs 100 ms later, and any earlier pending run is
                            // dropped.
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
     * The result starts true, so an empty list checks the box. The loop stops at the first
     * unselected item, and isSelected must hold at least getCount entries.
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

    @Override
    protected void onStart() {
        super.onStart();
        // onStartAt is recorded only on API 29 and above; on older versions it keeps its previous
        // value.
        if (Build.VERSION.SDK_INT >= 29) {
            onStartAt = System.currentTimeMillis();
        }
        if (ProductRef.pre_screen_type != ProductRef.screen_type) {
            // Analytics start is reported only when the screen type has changed.
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Analytics stop is reported whenever pre_screen_type is not -1, independent of the start
        // condition above.
        if (ProductRef.pre_screen_type != -1) {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
    }
}

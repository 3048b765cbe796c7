package evvavik.com.mainpage;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import com.evvavik.dev.R;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import evvavik.COMMAND;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.bluetooth.BLEProcessor;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.com.location.LocationProcess;
import evvavik.com.usb.UsbRef;
import evvavik.hospital.HospitalRef;
import evvavik.kd.KdRef;
import evvavik.kp.KP_Interface;
import evvavik.misc.NameMask;
import evvavik.misc.RocID;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou21010518.SurfaceDrawActivity;
import evvavik.pub.AudioCmdTaskGrad;
import evvavik.pub.KD2206.HeadphonePlugListener;
import evvavik.pub.KD2206.KD2206FlowChecker;
import evvavik.pub.NFC_Interface;
import evvavik.pub.POP;
import evvavik.ui.delete.DeletePage;
import evvavik.ui.delete.KbDelete;
import evvavik.ui.delete.KdDelete;
import evvavik.ui.delete.KeDelete;
import evvavik.ui.delete.KgDelete;
import evvavik.ui.delete.KiDelete;
import evvavik.ui.delete.KpDelete;
import evvavik.ui.delete.KwDelete;
import evvavik.ui.delete.MatDelete;
import evvavik.ui.history.BeaconHistory;
import evvavik.ui.history.DdcHistory;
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
import evvavik.ui.history.bleScanPage;
import evvavik.ui.language.OtherLangItem;
import evvavik.ui.measure.KbMeasure;
import evvavik.ui.measure.KdMeasure;
import evvavik.ui.measure.KeMeasure;
import evvavik.ui.measure.KgMeasure;
import evvavik.ui.measure.KiMeasure;
import evvavik.ui.measure.KnMeasure;
import evvavik.ui.measure.KpMeasure;
import evvavik.ui.measure.MeasurePage;
import evvavik.ui.register.RegisterPage;
import evvavik.ui.result.HospitalResult;
import evvavik.ui.result.KdResult;
import evvavik.ui.result.KeResult;
import evvavik.ui.result.KgResult;
import evvavik.ui.result.KiResult;
import evvavik.ui.result.KnResult;
import evvavik.ui.result.KpResult;
import evvavik.ui.result.KsResult;
import evvavik.ui.result.ResultPage;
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
import evvavik.ui.transfer.KpTransfer;
import evvavik.ui.transfer.TransferPage;
import evvavik.ui.trend.KbTrendWithMpa;
import evvavik.ui.trend.KdTrend;
import evvavik.ui.trend.KeTrend;
import evvavik.ui.trend.KgTrendWithMpa;
import evvavik.ui.trend.KiTrendWithMpa;
import evvavik.ui.trend.KpTrendWithMpa;
import evvavik.ui.trend.KwTrend;
import evvavik.ui.trend.MatTrendWithMpa;
import evvavik.ui.trend.TrendPage;

public class EvvaVikActivity extends UiListFrame implements
        SubFunctionBar,
        MainFunctionBar,
        ViewFunction,
        NFC_Interface,
        KP_Interface,
        HeadphonePlugListener
{
    int j = 0, close = 0, memorycount = 0;
    private Context context = this;
    private Handler handler2 = new Handler();
    public static EvvaVikActivity activity;
    final String SESSION_NAME = "session name";
    private MediaRecorder recorder = null;
    int NFC_CMD = 0;
    public int result_count = 0;
    private boolean selectAllValue;
    private boolean doDrawing = false;
    /**
     * A cached pool gives each submitted task an idle thread or a new one, so command tasks do not
     * queue behind each other.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    static SharedPreferences sharedPreferences;
    private static AudioCmdTaskGrad mAudioCmdTaskGrad;
    public static boolean isMeasureMAT = false;
    Intent intent;
    private Handler backGroundHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if((UsbRef.isUsbDeviceAttached)&&(!UsbRef.isConnecting))
            {
                UsbRef.requestPermission();
            }
            // The layout is rebuilt when the screen type changed or a refresh was requested.
            // pre_screen_type only moves forward after changContext succeeds. On failure the
            // return skips the rest of this pass, and refashScreen stays true, so the next message
            // tries again.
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
            try {
                // The measure icon looks enabled (alpha 255) or dimmed (alpha 100), and
                // isMeasureMAT always mirrors that state. The main screen uses mainViewImg, every
                // other screen uses mainBarViewImg.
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

                // The calendar page always shows the bar icon at full alpha, whatever the branch
                // above decided.
                if (ProductRef.screen_type == SCREEN_TYPE.CALENDAR_PAGE.ordinal()) {

                    mainBarViewImg[0].getDrawable().setAlpha(255);

                    mainBarViewImg[0].invalidate();

                }
                // Any exception in this block skips this line too, so prePID keeps its old value
                // for that pass.
                ProductRef.prePID = ProductRef.curPID;
            } catch (Exception e) {
                // ignored
            }

            try {

                if (ProductRef.select_type == PID.HOSPITAL.ordinal()) {
                    if (ProductRef.userIdstr.length() > 6) {
                        int version;
                        // The history-to-result screen takes getDataVersion, every other screen
                        // takes getVersion. The version 3 card-type tests always use getVersion.
                        if (SCREEN_TYPE.HISTORY_TO_RESULT.ordinal() == ProductRef.screen_type)
                            version = HospitalRef.getDataVersion();
                        else
                            version = HospitalRef.getVersion();
                        // Name and ID are masked for version 1 or card type 1, and shown as stored
                        // for version 2 or card type 2. Other values leave the text unchanged. So
                        // does an ID of 6 characters or fewer, because of the length check above.
                        if (version == 1 || (HospitalRef.getVersion() == 3 && HospitalRef.getCardType() == 1)) {
                            userNameTextview.setText(new NameMask(ProductRef.userName).toString() + "\n" + new RocID(ProductRef.userIdstr).MaskString());
                        } else if (version == 2 || (HospitalRef.getVersion() == 3 && HospitalRef.getCardType() == 2)) {
                            userNameTextview.setText(ProductRef.userName + "\n" + ProductRef.userIdstr);
                        }
                        userNameTextview.invalidate();
                    }
                } else {
                    if (userNameTextview != null) {
                        // userId is 0-based and shown 1-based: userId 0 with name "A" gives "(1)
                        // A".
                        String temp = "(" + (ProductRef.userId + 1) + ") " + ProductRef.userName;
                        // Layout rebuild and language refresh only run when this label differs, so
                        // an unchanged user costs only the comparison.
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
            Date now = new Date();
            if (timeTextview != null) {
                // The time and date views are only touched when the formatted text changed, which
                // avoids a redraw on every message.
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
                    // The main button is only enabled when getRegAcount is set and all five
                    // registration values are stored. The single & evaluates every flag, and a
                    // missing value leaves the button dimmed and unclickable.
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

                // On the privacy page the button follows RegAgree alone.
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

            // Only reached when no early return happened above.
            ProductRef.refashScreen = false;
        }
    };
    private DeletePage deletePage = null;
    /**
     * Page arrays are indexed by PID ordinal. A null entry means that product has no page of this
     * kind. The arrays differ in length, so an ordinal past the end throws instead of giving null.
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
    /**
     * All ten entries are KdTransfer except index 2 (KdCbtTransfer) and index 9 (KdBbtTransfer).
     */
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
    private MeasurePage measurePage = null;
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
     * Indexes 6 and 8 reuse the KP and KD result pages.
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
    private final HistoryPage Beacon_history = new BeaconHistory(this);
    private final HistoryPage ScanPage = new bleScanPage(this);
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
    private int background_id = 0;
    /**
     * context is assigned earlier in field order, so it is already this when the checker is built.
     */
    KD2206FlowChecker kd2206FlowChecker = new KD2206FlowChecker(context);
    Boolean readMemStatus = false;

    public OtherLangItem itemLanguage = new OtherLangItem();

    private Runnable success = new Runnable() {
        @Override
        public void run() {
            Log.d("MAT SIX", "Pairing Successful! ");
            Log.d("MAT SIX", SharedPrefsUtil.notifi_select[ProductRef.pos] + ProductRef.userId);
            // Keys append pos and userId, so each pos/user pair keeps its own ID, secret and name:
            // pos 1, userId 2 gives "NOTIFI_ID12".
            sharedPreferences.edit()
                    .putString("NOTIFI_ID" + ProductRef.pos + ProductRef.userId, SharedPrefsUtil.ID)
                    .putString("NOTIFI_SECRET" + ProductRef.pos + ProductRef.userId, SharedPrefsUtil.secret)
                    .putString("NOTIFI_NAME" + ProductRef.pos + ProductRef.userId, SharedPrefsUtil.sourceName)
                    .apply();
            SharedPrefsUtil.putValue(activity, SharedPrefsUtil.notifi_select[ProductRef.pos] + ProductRef.userId, true);
            // ID is emptied once it has been stored.
            SharedPrefsUtil.ID = "";

            MyDialog.getResultSuccessfully("Pairing\nSuccessful!");
        }
    };

    private Runnable failure = new Runnable() {
        @Override
        public void run() {
            MyDialog.getResultSuccessfully("Pairing\nFailed!");
        }
    };
    private Runnable waitReaback = new Runnable() {
        @Override
        public void run() {
            EvvaVikActivity.this.errDialog(POP.PROGRESS_BAR2.ordinal());
            // Shows the progress dialog, then checks failNumber once a second.
            handler2.removeCallbacks(waitReaback);
            handler2.postDelayed(failNumber, 1000);
        }
    };
    private Runnable failNumber = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every second until status404 is set, then clears the flag so one
            // event is reported once. removeCallbacks before posting keeps at most one pending
            // check.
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
            // Polls every 100 ms while READDTT has not passed ALLMEMORY and close is 0. Each of
            // the nine LOSTMEMORY slots (0..8) that is non-zero gets two ReadspecificMemory
            // requests, and the slot is then zeroed so it is only requested once.
            if (SharedPrefsUtil.READDTT <= SharedPrefsUtil.ALLMEMORY && close == 0) {
                String message = "Read..." + SharedPrefsUtil.READDTT + "/" + SharedPrefsUtil.ALLMEMORY;
                MyDialog.setProgressPercent(message);
                handler2.postDelayed(this, 100);
                for (int L = 0; L < 9; L++) {


                    if (SharedPrefsUtil.LOSTMEMORY[L] != 0) {

                        SharedPrefsUtil.READBACKLOST = 1;

                        for (int LL = 0; LL < 2; LL++) {
                            SharedPrefsUtil.WAIT50 = 1;

                            // Each request first waits up to 2 s for FIRST50 and then clears it,
                            // so the next wait starts from 0. With two requests per slot, one lost
                            // slot can hold this tick for up to 4 s.
                            long run50 = System.currentTimeMillis() + 2000;

                            // busy-wait up to 2 s for FIRST50 to be set
                            while (SharedPrefsUtil.FIRST50 == 0 && System.currentTimeMillis() <= run50) {

                            }

                            SharedPrefsUtil.FIRST50 = 0;

                            COMMAND prtCommand = COMMAND.ReadspecificMemory;

                            // Index 9 carries the slot being requested to the command task. It is
                            // rewritten before every request, so indexes 0..8 are never
                            // overwritten here.
                            SharedPrefsUtil.LOSTMEMORY[9] = SharedPrefsUtil.LOSTMEMORY[L];

                            mAudioCmdTaskGrad = new AudioCmdTaskGrad(
                                    context, getResources(),
                                    (AudioManager) getSystemService(Context.AUDIO_SERVICE),
                                    prtCommand);
                            mAudioCmdTaskGrad.executeOnExecutor(FULL_TASK_EXECUTOR, new Integer[0]);

                            // Goes up by 2 per lost slot, so memorycount / 2 below is the number
                            // of slots re-requested.
                            memorycount++;
                        }
                        SharedPrefsUtil.LOSTMEMORY[L] = 0;
                        // Example: ALLMEMORY 20, READDTT 19 and one lost slot give memorycount 2,
                        // and 19 + 2/2 = 20 ends the read. RESAVE is set, the error toast shows
                        // because 19 != 20, and close = 1 stops further polling.
                        if (SharedPrefsUtil.ALLMEMORY <= (SharedPrefsUtil.READDTT + memorycount / 2)) {
                            SharedPrefsUtil.RESAVE = 1;
                            if (SharedPrefsUtil.READDTT != SharedPrefsUtil.ALLMEMORY)
                                makeTextAndShow(EvvaVikActivity.this, "Read-Memory Error occurred!!", 2000);
                            close = 1;
                        }
                    }
                }
            }
            // This check counts each re-request (memorycount, not memorycount / 2). With the
            // numbers above, 19 + 2 >= 20, so the history screen is shown 2 s later. READDTT and
            // memorycount go back to 0 there, ready for the next read.
            if (SharedPrefsUtil.ALLMEMORY <= (SharedPrefsUtil.READDTT + memorycount)) {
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

    CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.checkBoxAll) {
                // Acts only when the value really changes. Both select-all listeners share
                // selectAllValue.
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
    CompoundButton.OnCheckedChangeListener myOnCheckedChangeListenerMAT = new CompoundButton.OnCheckedChangeListener() {

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.checkboxAll) {
                if (isChecked != selectAllValue) {
                    selectAllValue = isChecked;
                    for (int i = 0; i < SharedPrefsUtil.messagerHistoryCount; i++) {
                        SharedPrefsUtil.messagerIsSelected.put(i, isChecked);

                    }
                    // The delete page reloads after every selection flag is set.
                    deletePage.initData();
                }
            }
        }
    };

    private final BroadcastReceiver bleStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("bleState", "bleStateReceiver");

            // Both receivers hand the intent to the processor together with
            // SurfaceDrawActivity.mServiceMessenger.
            BLEProcessor.bleStateReceiverProcessor(SurfaceDrawActivity.mServiceMessenger, context, intent);


        }
    };

    private final BroadcastReceiver locationSwitchStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("bleState", "locationSwitchStateReceiver");

            LocationProcess.locationStateReceiverProcessor(SurfaceDrawActivity.mServiceMessenger, context, intent);
        }
    };

    private final BroadcastReceiver uiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {


            Log.d("bleState", "uiReceiver");
            uiProcess(context, intent);
        }
    };

    private Runnable matDialog = new Runnable() {
        @Override
        public void run() {
            try {
                int errConst = POP.MAT_ERR.ordinal();
                // A null device or null name makes the switch throw, and the catch shows the same
                // MAT_ERR dialog.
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

    private Runnable matDialogLowbat = new Runnable() {
        @Override
        public void run() {
            EvvaVikActivity.this.errDialog(POP.BAT_ERR.ordinal());
        }
    };

    public View.OnClickListener KdRfcHistoryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // From the daily view, a tap returns to the HISTORY screen before the page is chosen.
            if (ProductRef.screen_type == SCREEN_TYPE.HISTORY_DAY.ordinal()) {
                ProductRef.screen_type = SCREEN_TYPE.HISTORY.ordinal();
                ((ImageView) view).setImageResource(KdRef.getMomiSureDrawableRes(true));
            } else {
                ((ImageView) view).setImageResource(KdRef.getMomiSureDrawableRes(true));
            }
            Log.d("NFCA", "onClick: KdRfcHistoryListener " + SCREEN_TYPE.values()[ProductRef.screen_type]);
            switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                // On the delete screens only the delete list reloads. No history page is picked.
                case DELETE:
                case MAT_DEL_MESSAGE:
                    Log.d("NFCA", "onClick: DELETE");
                    deletePage.initData();
                    break;
                default:
                    Log.d("NFCA", "onClick: HISTORY " + ProductRef.KdRfcType);
                    changContext(ProductRef.screen_type);
                    // The mode picks the page: BASAL sets the BBT product, the listed temperature
                    // and humidity modes set CBT, both use the KD history page. PILL and HUMIDITY
                    // use the beacon page, and any other mode falls back to the KS page.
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

    private Handler matSendTimeHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // what == 1 adds one second to the use time with carry: 0:59:59 becomes 1:00:00.
                // Other what values are ignored.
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

}

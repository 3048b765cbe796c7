package evvavik.com.mainpage;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcV;
import android.os.AsyncTask;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.HealthDataTypes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.evvavik.dev.R;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.GregorianCalendar;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.bluetooth.BLEProcessor;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.com.nfc.KDNdefReader;
import evvavik.com.nfc.NDEFReadTask;
import evvavik.com.nfc.NFCVReadTask;
import evvavik.com.nfc.NdefAfterRead;
import evvavik.com.nfc.NfcD65S2Task;
import evvavik.com.nfc.ST;
import evvavik.com.nfc.ST25DV16KTask;
import evvavik.com.nfc.ST_NFCCommand;
import evvavik.com.nfc.st.CheckSTVersion;
import evvavik.com.nfc.st.ST25DV16KReader;
import evvavik.com.nfc.st.STM24LR04Reader;
import evvavik.com.nfc.st.STVersion;
import evvavik.com.nfc.st.STWriteKP;
import evvavik.com.nfc.st.kp.NdefAfterReadKP;
import evvavik.com.usb.UsbReader;
import evvavik.hospital.HospitalRef;
import evvavik.kd.KdRef;
import evvavik.kp.KP_Interface;
import evvavik.misc.SaveResult;
import evvavik.misc.SpeakVoice;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.DataDevice;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.KD2206.HeadphonePlugListener;
import evvavik.pub.NFC_Interface;
import evvavik.pub.POP;
import evvavik.ui.trend.KwTrend;
import evvavik.ui.trend.TrendPage;

public class EvvaVikActivity extends UiListFrame
        implements SubFunctionBar, MainFunctionBar, ViewFunction, NFC_Interface, KP_Interface, HeadphonePlugListener {
    public static EvvaVikActivity activity;
    public static int actStatus = 0;
    private Context context = this;


    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;

    private TrendPage trendPage;

    /**
     * Saves a body temperature record unless the same record is already stored.
     *
     * @param systolic   Systolic
     * @param extra      extra
     * @param cur_date_t cur_date_t
     */
    private static void SaveToDB(int systolic, int extra, String cur_date_t) {
        Log.d("dumpDataSet", "***********************");
        KdRef.setProduct(KdRef.PRODUCT.CBT);
        // Converts tenths of a degree Celsius to tenths of Fahrenheit. The multiply runs before
        // the integer divide, so only the final result is truncated. Example: 365 → 365*9/5 = 657,
        // + 320 = 977.
        int Fahrenheit = systolic * 9 / 5 + 320;
        boolean isSave = true;

        try {
            SQLiteDatabase db = new DBConnection(activity, KdRef.getDatabaseName() + ProductRef.userId).getWritableDatabase();
            String whereClause = "mydatetime=? and systonic=? and diastonic=? and heartrate=?";
            // The duplicate test matches all four stored columns, including the fixed heartrate
            // value of 8 written below.
            String[] whereArgs = new String[]{cur_date_t, String.valueOf(systolic), String.valueOf(Fahrenheit), String.valueOf(8)};
            String orderBy = "mydatetime DESC , id DESC";
            Cursor rstCursor = db.query("resultdata", null, whereClause, whereArgs, null, null, orderBy);
            Log.d("dumpDataSet", "getCount: " + rstCursor.getCount());
            // isSave is true when a matching row already exists, so it means "already saved". If
            // the query throws, it stays true and nothing is written.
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
            // The new row id is kept in ProductRef.RESULT_ID only when a row is actually inserted.
            ProductRef.RESULT_ID = DBConnection.queryKdDbThenSave(activity, values, KdRef.getDatabaseName());
        }
    }
    /**
     * The input is seconds since the epoch, not milliseconds. It is converted in the device's
     * current time zone, so the same value gives different local times on devices in different
     * zones.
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

    private static GoogleSignInAccount account;
    /**
     * Success and failure are only logged, and nothing waits on the result.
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

    @Override
    protected void onResume() {
        Log.d("ActivityDebug", "onResume");
        // The status is set before super.onResume(), so code running during the superclass call
        // already sees the resumed value.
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
                // Tags from the launch intent are handled here too. A launch without a tag throws
                // inside resolveIntent, and this catch absorbs it so the rest of onResume still
                // runs.
                try {
                    resolveIntent(getIntent());
                } catch (Exception ee) {
                    Log.d("resolveIntent:", "ee:" + ee);
                }
                mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);

            } else {
                System.out.println("Trur on NFC");
                // The flag is cleared before the prompt, so the turn-on-NFC dialog appears only
                // once until something sets the flag again.
                if (ProductRef.check_turn_on_nfc) {
                    ProductRef.check_turn_on_nfc = false;
                    errDialog(POP.TURN_ON_NFC.ordinal());

                }
            }
        }
        // DCC measure mode is recomputed on every resume from the current intent's action. A null
        // intent or action means the mode is off.
        boolean isDccMeasureMode = (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("com.evvavik.dcc.MEASURE"));
        HospitalRef.setDccMeasureMode(isDccMeasureMode);
        if (HospitalRef.isDccMeasureMode()) {
            // Without BLE support, measure mode closes the activity and skips the remaining setup.
            if (!ProductRef.BLEsupport) {
                finish();
                return;
            }
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            if (!bluetoothAdapter.isEnabled()) {
                // turn on Bluetooth.
                BLEProcessor.enableBLE(getApplicationContext());
            }
            // Forces the hospital result screen unless hospital is already selected on a screen
            // other than the product screen.
            if (ProductRef.select_type != PID.HOSPITAL.ordinal() || ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal()) {
                ProductRef.select_type = PID.HOSPITAL.ordinal();
                ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Any failure while reading a new tag is silently ignored.
        try {
            resolveIntent(intent);
        } catch (Exception ee) {
        }
    }

    private void resolveIntent(Intent intent) {
        if ("android.nfc.action.NDEF_DISCOVERED".equals(intent.getAction())) {
            LogoType = R.drawable.button_empty;
        }
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // A missing EXTRA_TAG throws here. Both callers catch that exception.
        Log.d("nfcDebug", "Tag = " + tag.toString());

        IsoDep isodep;
        NfcV nfcv;
        Ndef ndef;
        boolean found = false;

        isodep = IsoDep.get(tag);
        nfcv = NfcV.get(tag);
        ndef = Ndef.get(tag);

        // The D65S2 chip is handled by its own task and returns before prorcol_id is reset or any
        // NDEF, NfcV or IsoDep handling happens.
        if (isodep != null) {
            if (NfcD65S2Task.CheckD65S2IC(isodep)) {
                if (ProductRef.screen_type != SCREEN_TYPE.TOP_USERID.ordinal() && ProductRef.screen_type != SCREEN_TYPE.USERID.ordinal()) {
                }

                NfcD65S2Task nfcD65S2Task = new NfcD65S2Task(isodep, tag, mServiceMessenger);
                nfcD65S2Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            }
        }
        ProductRef.prorcol_id = -1;

        if (nfcv == null)
            Log.d("nfcDebug", "nfcv is null");

        Log.d("NFCA", "MAT NFCA " + isodep + "ProductRef.isReadISODEP " + ProductRef.isReadISODEP);
        // NDEF is tried first. NfcV and IsoDep are only reached when the NDEF path did not report
        // a finished read.
        if (!found && ndef != null) {
            System.out.println("NDEF3");
            found = ndefIntent(intent);
        }

        // NfcV takes priority over IsoDep. Each is skipped while a read of that kind is already in
        // progress.
        if (!found && nfcv != null && !ProductRef.isReadNFCV) {
            Log.d("NFCV", "NDEFV : ");
            nfcvIntent(intent);
        } else if (!found && !ProductRef.isReadISODEP && isodep != null) {
            Log.d("NFCA", "NDEFA: ");
            isodepIntent(intent);
        }
    }

    private void ndefIntent(int[] data) {

        Log.i("kavor", "May be Ndef");

        NDEFReadTask nDefReadTask = new NDEFReadTask(this, data);
        nDefReadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns true when the tag was consumed: always for a KP tag on an ST25DV16K chip, and for
     * other tags only when the KD reader reports a finished NDEF.
     */
    private boolean ndefIntent(Intent intent) {
        ST25DV16KReader st25DV16KReader = null;
        Log.i("kavor", "May be Ndef");
        Log.d("nfcDebug", "getAction: " + intent.getAction());

        String action = intent.getAction();
        // Check if it was triggered by a tag discovered interruption.
        NdefMessage[] ndefmsgs = null;
        // NDEF messages are taken only from NDEF_DISCOVERED intents. Tech-discovered intents reach
        // here with no messages and return false.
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
            // Only the first NDEF message is examined.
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

            if ((st25DV16KReader != null) && (st25DV16KReader.getKjumpNdefReader().getProductType() == PID.KP)) {

                // On the initial-settings screen, settings are written to the tag synchronously,
                // and stored readings are saved only if "read_mem" is set for this product
                // (default true).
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
                    // Otherwise a progress dialog is shown on the UI thread and the read runs in
                    // the background.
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


    private void nfcvIntent(Intent intent) {
        Log.i("kavor", "May be NfcV");
        MyDialog.cancel();
        tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        dataDevice = ((DataDevice) getApplication());
        Log.d("NFCVReadTask", "tagFromIntent" + tagFromIntent.toString());

        dataDevice.setCurrentTag(tagFromIntent);

        int retry = 0;

        ST.GetSystemInfoAnswer = null;
        // Sends Get System Info up to five times until the response's first byte is 0x00.
        do {
            ST.GetSystemInfoAnswer = ST_NFCCommand.SendGetSystemInfoCommandCustom(tagFromIntent, dataDevice);
            retry++;
        } while ((ST.GetSystemInfoAnswer[0] != 0x00) && (retry < 5));

        if (ST.DecodeGetSystemInfoResponse(dataDevice) && retry < 5) {
            if (!ProductRef.isReadNFCV) {
                try {
                    // Any playing voice is stopped before the read starts. A failed send is
                    // ignored and the read still proceeds.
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
     * USB variant: it reuses the tag held from the last NFC intent and reports status in
     * modeData[0], where only 0x00 continues.
     */
    public void nfcvIntent(byte[] modeData) {
        Log.i("kavor", "May be NfcV");
        MyDialog.cancel();
        if (modeData[0] != 0x00) {
            return;
        }

        // Set before decoding, and cleared again below if decoding fails or a read is already
        // running.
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

    Tag tagFromIntent;

    private void changeScreen(KDNdefReader kdNdefReader) {
        // Stores temperatures as hundredths, truncated. Example: 36.5 °C → 3650.
        ProductRef.Systolic = (int) (kdNdefReader.getMeasure_Temperature_C() * 100);
        ProductRef.Diastolic = (int) (kdNdefReader.getMeasure_Temperature_F() * 100);
        // Taken together, these branches always leave the result screen shown for the tag's
        // product. Nothing changes when both already match.
        if (ProductRef.screen_type != SCREEN_TYPE.RESULT.ordinal() && ProductRef.select_type == kdNdefReader.getProductID()) {
            ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
        } else if (ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal() && ProductRef.select_type != kdNdefReader.getProductID()) {
            ProductRef.select_type = kdNdefReader.getProductID();
        } else if (ProductRef.screen_type != SCREEN_TYPE.RESULT.ordinal() || ProductRef.select_type != kdNdefReader.getProductID()) {
            ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
            ProductRef.select_type = kdNdefReader.getProductID();
        }
        ProductRef.KdRfcType = kdNdefReader.getMeasure_Part();

        // The result is dated with the phone's clock at read time, not a time from the tag.
        ProductRef.calendar = new GregorianCalendar();
        new SaveResult(context).withDate(ProductRef.calendar.getTime());

        try {
            new SpeakVoice(context).send(mServiceMessenger, STATUS.VOICE_RESULT);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    public void productSwitch(PID pid, boolean swScreen) {
        // Screen and product are set before the Evvavik calls so that those calls see the new
        // product.
        ProductRef.screen_type = SCREEN_TYPE.PRODUCT.ordinal();

        ProductRef.select_type = pid.ordinal();
        ProductRef.curPID = pid;
        // Blocks the calling thread for 500 ms.
        SystemClock.sleep(500);
        ProductRef.isNFC = true;
        Evvavik.isNFC_Product(this, pid);
        Evvavik.setRotate(this);
        ProductRef.autoSwitchScreen = swScreen;
    }


    @Override
    protected void onPause() {
        Log.d("ActivityDebug", "onPause");
        actStatus = 4;
        super.onPause();
        if (mNfcAdapter != null)
            mNfcAdapter.disableForegroundDispatch(this);
        // The activity is marked as backgrounded only when no dialog is showing.
        if(!SharedPrefsUtil.isDialogShowing)
            SharedPrefsUtil.isBackground = true;
        if (ProductRef.deviceWithNFC) {
            // The adapter is fetched again if onResume never set it, so foreground dispatch is
            // still disabled.
            if (mNfcAdapter == null) {
                mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
            }
            if (mNfcAdapter != null && mNfcAdapter.isEnabled())
                mNfcAdapter.disableForegroundDispatch(this);
        } else {
            System.out.println("Phone without NFC");
        }

    }


    @Override
    public void backFunction() {
        switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
            case TREND_LINE:
                // On a KwTrend page, back first undoes the multi-trend view. It only leaves the
                // screen when nothing was restored.
                if (trendPage instanceof KwTrend && ((KwTrend) trendPage).restoreMutiTrend()) {
                    return;
                }
                break;
            default:
                break;
        }
        super.backFunction();
    }

}

package evvavik.com.mainpage;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evvavik.dev.R;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import evvavik.LANGUAGE;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.bluetooth.BLEProcessor;
import evvavik.com.bluetooth.BluetoothScan;
import evvavik.com.bluetooth.CheckBLEScan;
import evvavik.com.filter.UiTodo;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.kd.KdRef;
import evvavik.kp.KP_Interface;
import evvavik.kw.ProductSelectorPage;
import evvavik.ou21010518.DataDevice;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DialogSwitch;
import evvavik.pub.KD2206.CheckAudioStatus;
import evvavik.pub.KD2206.HeadphonePlugListener;
import evvavik.pub.KD2206.VolumeDialog;
import evvavik.pub.NFC_Interface;
import evvavik.pub.POP;
import evvavik.ui.delete.DeletePage;
import evvavik.ui.history.HistoryPage;
import evvavik.ui.language.LangIndexDownloadTask;
import evvavik.ui.language.Language;
import evvavik.ui.language.OtherLangItem;
import evvavik.ui.register.RegisterPage;
import evvavik.ui.save.SavePage;
import evvavik.ui.transfer.TransferPage;

/**
 * List-driven main screen. List clicks are routed by the current screen type, a BLE device name is
 * mapped to a product, and screenshots and toasts are handled here.
 */
public class EvvaVikActivity extends UiListFrame implements SubFunctionBar, MainFunctionBar,
        ViewFunction, NFC_Interface, KP_Interface, HeadphonePlugListener {
    private Context context =this;
    public static EvvaVikActivity activity;
    int resID, strID;
    private HistoryPage historyPage;
    private RegisterPage registerPage;
    private DeletePage deletePage;
    private TransferPage transferPage;
    public OtherLangItem itemLanguage;
    private SavePage savePage;
    static SharedPreferences sharedPreferences;
    /**
     * -100 means no orientation has been measured yet; otherwise 0 is portrait and 1 is landscape.
     */
    static int preOrientation = -100;
    static int curOrientation = -100;
    public static boolean isFindDevice = false;
    private static Toast toast;
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Log.d("CurryDelete","onListItemClick:"+position);
        // cases are SCREEN_TYPE ordinals
        switch (SCREEN_TYPE.values()[ProductRef.screen_type].ordinal())
        {
            // The numeric labels depend on SCREEN_TYPE declaration order, so reordering or
            // inserting enum constants silently reroutes these clicks.
            case 2:
            case 29:
            case 30:
            case 35:
            case 36:
            case 47:
            {
                historyPage.onListItemClick(l, v, position, id);
            }
            break;
            case 8:
            case 31:
            {
                System.out.println("savePage.onListItemClick ");
                if(savePage!=null) {
                    savePage.onListItemClick(l, v, position, id);
                }
            }
            break;
            case 10:
            case 14: {
                // The row index is stored before the dialog opens, so the dialog knows which entry
                // it edits.
                ProductRef.pos = position;
                errDialog(POP.SMS_SETTING.ordinal());
            }
            break;

            case 9:
            case 15: {
                ProductRef.pos = position;
                errDialog(POP.EMAIL_SETTING.ordinal());
            }
            break;

            case 7:
            case 18:
            case 21: {
                ProductRef.pos = position;
                // In hospital mode, tapping a user ID row does nothing.
                if (!ProductRef.hospitalMode) {
                    Log.d("BBTCurry","start");
                    errDialog(POP.USERID_SETTING.ordinal());
                }
            }
            break;

            case 11:
            case 37:
            case 51: {
                deletePage.onListItemClick(l,v,position,id);
            }
            break;

            case 5:
            case 34:
            case 44:
            case 45:

                transferPage.onListItemClick(l,v,position,id);
                break;

            case 22:
                ProductSelectorPage.onListItemClick(l,v,position,id);
                break;
            case 25:
                registerPage.onListItemClick(l,v,position,id);
                break;
            case 42: {
                Log.d("rob", "onListItemClick: LINE");
                ProductRef.pos = position;
                // Only the screen type changes here; nothing is redrawn in this handler.
                ProductRef.screen_type = SCREEN_TYPE.WEB_LINE.ordinal();
            }
            break;
            case 46: {
                ProductRef.pos = position;
            }
            break;
            case 4:
                ProductRef.select_other_language = position;
                ConnectivityManager connManager =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    String [] CONTRTY_URI,CONTRTY_NAME;
                    int [] CONTRTY_ID;
                    // position is used as a LANGUAGE ordinal, so the list must not have more rows
                    // than LANGUAGE has constants.
                    switch (LANGUAGE.values()[position]) {
                        case ENIGISH:
                        case DEUTSCH:
                        case FRANCE:
                        case CHINESE:
                        case SPANISH: {
                            // CONTRTY_NAME, CONTRTY_URI and CONTRTY_ID are read at the same index,
                            // so the three arrays must stay parallel and hold at least tatal_lang
                            // entries.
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
                            // The language index is fetched off the UI thread, and the task gets
                            // this activity to report back to.
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new EvvaVikActivity[]{this});
                        }
                        break;
                    }
                }
                else{
                    // The error dialog appears only when there is no active network at all; a
                    // network that exists but is not connected shows nothing.
                    if(networkInfo ==null){
                        DialogSwitch.info(this, POP.INTERNET_ERR.ordinal());
                    }
                }
                break;
        }
    }


    /**
     * device.getName() must be non-null, because a switch on a null String throws
     * NullPointerException. The 8 s timeout is armed and the 500 ms sleep runs for every device,
     * even names not listed below. The sleep blocks the calling thread.
     */
    private void connect2GattSever(BluetoothDevice device) {
        Log.d("gattConBleSever","device: "+device.getName());
        Log.d("CurryBLE", "device:"+device.getName() + " enter connect2GattSever");
        mHandler.postDelayed(mConnectTimeout, TimeUnit.SECONDS.toMillis(8));
        switch (device.getName()) {
            case "KS-4520":
            case "KS-4310":
            case "KS-4320": {
                // The device counts as found even when auto-connect is off.
                isFindDevice = true;
                Log.w("connectKS4520", "isAutoConnect: " + BluetoothScan.isAutoConnect);
                Log.d("gattConBleSever","isAutoConnect: "+BluetoothScan.isAutoConnect);
                if (BluetoothScan.isAutoConnect) {
                    ProductRef.bleConnected = true;
                    ProductRef.bleDevice = device;
                    ProductRef.connectbleDevice = ProductRef.bleDevice;
                    try {
                        // Scanning is flagged off before the connect request goes to the service.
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
     * deviceName is expected as two prefix letters, one separator, then a model. For example,
     * "KD-2070" gives prefix "KD" and model "2070". Names shorter than 3 characters throw
     * StringIndexOutOfBoundsException, and "7800" models skip this mapping entirely. Branches that
     * set no resID or strID leave the previous values, and those values are what setRotate
     * receives.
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
                    // Of the KS/KF/VS family, only KS-4520 is remapped to the KP product.
                    if (ProductRef.deviceName.equals("KS-4520")) {
                        Log.w("connectKS4520", "select_type: " + ProductRef.select_type + ", curPID: " + ProductRef.curPID);
                        ProductRef.select_type = PID.KP.ordinal();
                        ProductRef.curPID = PID.KP;
                    }
                }
                break;
                case "KD": {
                    ProductRef.select_type = PID.KD.ordinal();

                    // An unlisted KD model still sets the KD type but keeps the previous resID and
                    // strID.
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
                    // Names without the two-letter prefix format are matched whole.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is used directly as a UiTodo ordinal.
        if (requestCode - 1 < UiTodo.values().length) {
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
        // This request code is checked after the UiTodo switch. The replug check runs only when
        // the raise-volume dialog is not chosen.
        if(requestCode== 187){
            if(CheckAudioStatus.Companion.checkPlugDialog(ProductRef.headsetPlugged,this) == VolumeDialog.RaiseVolume){
                CheckAudioStatus.Companion.showRaiseVolumeDialog(context);
            }else{
                if(CheckAudioStatus.Companion.checkDialog(ProductRef.deviceName,ProductRef.headsetPlugged,this) == VolumeDialog.Replug){
                    CheckAudioStatus.Companion.showReplugDialog(this);
                }
            }
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Taller than wide counts as portrait (0); a square or wider screen counts as 1.
        if(dm.heightPixels > dm.widthPixels){
            curOrientation = 0;
        }else {
            curOrientation = 1;
        }
        // Both branches assign the same value, so preOrientation always ends up equal to
        // curOrientation.
        if(preOrientation==curOrientation && !SharedPrefsUtil.BLE_RECONNECTING_FAILED || preOrientation==-100)
            preOrientation = curOrientation;
        else {
            preOrientation = curOrientation;
        }
    }

    /**
     * Requires activity and MyServiceWithBle.mBluetoothAdapter to be set. It acts only when not
     * already measuring, a device is connected and Bluetooth is on. KS-4520 goes to MAIN instead
     * of MEASURE. A null bleDevice leaves screen_type unchanged, and any exception falls back to
     * MAIN.
     */
    public static void MATAutomaticallyMeasuring(){
        Log.d("dialog", "ProductRef.bleConnected:" + ProductRef.bleConnected+", MyServiceWithBle.mBluetoothAdapter.isEnabled:"+ MyServiceWithBle.mBluetoothAdapter.isEnabled());
        if (ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal() && ProductRef.bleConnected && MyServiceWithBle.mBluetoothAdapter.isEnabled()) {
            MyDialog.cancel();
            sharedPreferences = activity.getSharedPreferences("data", MODE_PRIVATE);
            try {
                if (SharedPrefsUtil.KPCID2.equals("lichi")) {
                    // The stored language is keyed per user as "language"+userId and defaults to
                    // the ENIGISH ordinal.
                    LANGUAGE tmp = LANGUAGE.values()[SharedPrefsUtil.getValue(activity, ("language" + ProductRef.userId), LANGUAGE.ENIGISH.ordinal())];
                    mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_RELAX.ordinal(), tmp.ordinal(), LANGUAGE.ENIGISH.ordinal()));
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
     * The screen name is sent as tag_value, for example "history_kd".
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
     * frame.top is the status bar height, and that strip is cropped off. For example, a 1080x1920
     * display with top 72 yields a 1080x1848 bitmap starting at y=72. The drawing cache is left
     * enabled on the decor view.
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
        Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight,
                    activity.getWindowManager().getDefaultDisplay().getWidth(),
                    activity.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight);
        return b;
    }

    private static boolean savePic(Bitmap b,String strFileName) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(strFileName);
            // PNG is lossless, so the quality argument 90 has no effect.
            b.compress(Bitmap.CompressFormat.PNG,90, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any file or write error is reported only as false.
        return false;
    }

    public static boolean shoot(Activity a) {
        // Each call truncates and rewrites the same file.
        return savePic(takeScreenShot(a), "sdcard/EvvaVik.png");
    }

    /**
     * A single Toast is reused, so a new message replaces the showing one instead of queuing. The
     * context passed on the first call is the one kept.
     */
    private static void makeTextAndShow(final Context context, final String text, final int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        toast.show();
    }
}

/*
 * Reads one ISO-DEP tag in the background with a single fixed command, parses the reply into a
 * PayloadForD64, checks the device it names and turns the payload into a KdFormatRFC result.
 * Outcomes travel to the UI thread as NFCV ordinals through publishProgress, and onProgressUpdate
 * maps them to page switches, toasts and liquid-temperature dialogs. Decisions read and write the
 * static fields of ProductRef and KdRef, so the product, screen and selection state set here is
 * shared with the rest of the app. CheckD65S2IC is a separate static probe that sends the same
 * command and inspects only the reply's type byte.
 */
package evvavik.com.nfc;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.evvavik.dev.R;

import java.io.IOException;

import evvavik.NFCV;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Evvavik;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.KdFormatRFC;
import evvavik.data.fromat.PayloadForD64;
import evvavik.kd.KdRef;
import evvavik.misc.SaveResult;
import evvavik.misc.SpeakVoice;
import evvavik.ou21010518.RFCInfo;
import evvavik.ou21010518.SharedPrefsUtil;

public class NfcD65S2Task extends AsyncTask<Void, Integer, Void> {
    private Tag tag;
    private IsoDep isoDep;


    private static final String TAG = NfcD65S2Task.class.getSimpleName();


    private Context context;
    private Messenger mServiceMessenger;
    /**
     * Sent unchanged by both doInBackground and CheckD65S2IC, each time on a freshly connected
     * tag.
     */
    private static final byte[] READ = {0x00, (byte) 0xB0, 0x00, 0x00, 0x1B};

    private KdFormatRFC formatRFC;

    private byte pType;
    private RFCInfo rfcDevice;

    /**
     * The context comes from the static EvvaVikActivity.activity rather than the caller, so that
     * activity must be set before the task runs.
     */
    public NfcD65S2Task(IsoDep isoDep, Tag tag, Messenger messenger) {
        this.tag = tag;
        this.isoDep = isoDep;
        context = EvvaVikActivity.activity;
        this.mServiceMessenger = messenger;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // With no IsoDep the task ends without publishing anything, so no dialog is closed and
            // no toast is shown.
            if (isoDep == null) return null;
            isoDep.connect();
            byte[] response = isoDep.transceive(READ);
            Log.d(TAG, "response:" + Helper.getHexStr(response));
            // The payload drops the first 9 bytes and the last 2 of the reply, so a 29-byte reply
            // gives 18 data bytes copied from index 9 through 26. Replies of 20 bytes or fewer
            // leave data too short, and the task ends silently.
            byte[] data = new byte[response.length > 11 ? response.length - 11 : 0];
            if (data.length > 9) {
                System.arraycopy(response, 0x9, data, 0, data.length);
                PayloadForD64 p = new PayloadForD64(data, tag);
                rfcDevice = new RFCInfo(p.getdType());

                Log.d(TAG, "isValided:" + rfcDevice.isValided());
                // An invalid device record is not fatal: the PID check is skipped and the code
                // still goes on to the payload type switch below.
                if (rfcDevice.isValided()) {
                    ProductRef.prorcol_id = 0;
                    // checkPid also sets KdRef's product and type, so a passing check has already
                    // changed shared state before any product page switch.
                    if (!checkPid(rfcDevice.getCurPID(), rfcDevice.getDevice_type())) {
                        publishProgress(NFCV.RETRAY.ordinal());
                        Log.d(TAG, "checkPid:" + checkPid(rfcDevice.getCurPID(), rfcDevice.getProductPageType()));
                        return null;
                    } else {
                        ProductRef.isReadNFCA = true;
                        // The product page is switched only when the product screen is already
                        // showing; on other screens the read just proceeds.
                        if (ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal()) {
                            productSwitch(rfcDevice.getCurPID(), false);
                            Log.d(TAG, "productSwitch:" + checkPid(rfcDevice.getCurPID(), rfcDevice.getProductPageType()));
                        }
                    }

                }
                // The type byte picks how the result is built: 'f', 'P', 'Q' and 'R' build it from
                // the three counts and force the CBT product, 't' builds it from the whole
                // payload, and anything else resets the selection to KD and asks for a retry.
                switch (p.getpType()) {
                    case 'f':
                    case 'P':
                    case 'Q':
                    case 'R':
                        this.formatRFC = new KdFormatRFC((short) p.getRFC_RS1count(), (short) p.getRFC_RS2count(),
                                (short) p.getRFC_RFcount(), rfcDevice.getDevice_type());
                        KdRef.setProduct(KdRef.PRODUCT.CBT);
                        break;
                    case 't':
                        if (p.isFail()) {
                            ProductRef.select_type = PID.KD.ordinal();
                            KdRef.setProduct(PayloadForD64.proType);
                            ProductRef.isReadNFCA = true;
                            publishProgress(NFCV.RETRAY.ordinal());
                            Log.d("NFCA", "1 doInBackground: " + p.isFail());
                            return null;
                        } else {
                            this.formatRFC = new KdFormatRFC(p);
                            KdRef.setProduct(PayloadForD64.proType);
                            ProductRef.isReadNFCA = true;
                            ProductRef.prorcol_id = 0;
                            SharedPrefsUtil.putValue(context, "kdunit", ProductRef.Scale);
                        }
                        break;
                    default:
                        ProductRef.select_type = PID.KD.ordinal();
                        KdRef.setProduct(PayloadForD64.proType);
                        ProductRef.isReadNFCA = true;
                        publishProgress(NFCV.RETRAY.ordinal());
                        return null;

                }

                ReadDataResult rst = new ReadDataResult();
                // A valid 't' result returns here without saving or publishing, while an invalid
                // result of any type falls through to a RETRAY.
                if (formatRFC == null || !formatRFC.isValid()) {
                    rst.setResult(NFCV.RETRAY.ordinal());
                } else {
                    if (p.getpType() != 't') {
                        new SaveResult(context).Data(formatRFC);
                        rst.setSpeak(formatRFC.isSpeak());
                        rst.setResult(NFCV.GET_DATA.ordinal());
                    } else {
                        return null;
                    }
                }
                switch (NFCV.values()[rst.getResult()]) {
                    case GET_DATA:
                        ProductRef.VoiceTaskStop = true;
                        publishProgress(NFCV.GET_DATA.ordinal());
                        break;
                    case RETRAY:
                        publishProgress(NFCV.RETRAY.ordinal());
                        break;
                }

                // Outside-humidity mode uses the combined temperature and humidity voice message;
                // a failed remote send is only printed, and the task carries on.
                if (rst.isSpeak()) {
                    try {
                        if (ProductRef.KdRfcType == KdRef.MODE.OUTSIDE_HUMIDITY.ordinal()) {
                            new SpeakVoice(EvvaVikActivity.activity).sendTemperatureHumidity(mServiceMessenger, STATUS.VOICE_RESULT);

                        } else {
                            new SpeakVoice(context).send(mServiceMessenger, STATUS.VOICE_RESULT);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                }
                publishProgress(NFCV.CLOSE_DIALOG.ordinal());
                //供應餵食提醒
                 if(ProductRef.select_type == PID.KD.ordinal()){
                    if(ProductRef.KdRfcType == KdRef.MODE.LIQUID.ordinal() && formatRFC.isDisplay() ) {
                        boolean ReminderMakChecked = SharedPrefsUtil.getValue(EvvaVikActivity.activity, "reminder_making_checked", true);
                        boolean ReminderServChecked = SharedPrefsUtil.getValue(EvvaVikActivity.activity, "reminder_serving_checked", true);
                        if (ReminderServChecked || ReminderMakChecked) {
                            // Both ranges are inclusive, each shown only with its own reminder
                            // on; a value outside both publishes nothing.
                            if (ReminderServChecked && ProductRef.Systolic >= 690 && ProductRef.Systolic <= 710) {
                                publishProgress(NFCV.SERVING.ordinal());
                            } else if (ReminderMakChecked && ProductRef.Systolic >= 367 && ProductRef.Systolic <= 373) {

                                publishProgress(NFCV.MAKING.ordinal());
                            }
                        }
                    }
                }

            }

        } catch (Exception e) {
            // Any exception thrown while reading or parsing ends in a RETRAY, and the finally
            // block still closes the tag, ignoring a failed close.
            publishProgress(NFCV.RETRAY.ordinal());
        } finally {
            try {
                if (isoDep != null) isoDep.close();
            } catch (IOException e) {
            }
        }


        return null;
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // The first value is an NFCV ordinal; codes without a case here, such as CLOSE_DIALOG,
        // have no effect in this method.
        switch (NFCV.values()[values[0]]) {
            case GET_DATA:
                Evvavik.switchPage();
                Toast.makeText(context, context.getResources().getString(R.string.SUCCESS), Toast.LENGTH_SHORT).show();


                MyDialog.cancel();
                break;

            case RETRAY:
                Toast.makeText(context, " Retry again !!", Toast.LENGTH_SHORT).show();
                MyDialog.cancel();
                break;

            case MAKING:

                // Each alert rebinds the shared cancel button so that a tap just closes the
                // dialog.
                MyDialog.showLiquidAlert("Temperature is ok for baby FEEDING.");
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyDialog.cancel();
                    }
                });
                break;

            case SERVING:

                MyDialog.showLiquidAlert("Temperature is ok for preparing FORMULA.");
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyDialog.cancel();
                    }
                });
                break;
        }

    }


    /**
     * Returns true only when the byte at index 9 of the reply is 't' or 'f', so 'P', 'Q' and 'R',
     * which doInBackground also accepts, make it return false. Any failure, including a reply
     * shorter than 10 bytes, yields false after a second close attempt. The tag is closed before
     * returning so that the task can connect to it again.
     */
    public static boolean CheckD65S2IC(IsoDep isoDep) {
        if (isoDep == null) return false;
        boolean isType = false;
        try {
            isoDep.connect();
            byte[] response = isoDep.transceive(READ);
            isoDep.close();
            switch (response[9]) {
                case 't':
                case 'f':
                    isType = true;
                    break;
                default:
                    isType = false;
                    break;
            }

        } catch (Exception e) {
            try {
                isoDep.close();
            } catch (IOException closeFailed) {
            }
        }

        return isType;
    }

    /**
     * For KD the type indexes KdRef.MODE, so an out-of-range type throws, and doInBackground turns
     * that into a retry. A KD mode with no product fails; an NFC product also sets the type to
     * BATH for bath mode and to BODY otherwise. OUWATCH and KP always pass, HEALTH_CARD passes
     * only on the two user-ID screens, and any other PID fails.
     */
    public boolean checkPid(PID pid, int type) {
        boolean isValided = false;
        switch (pid) {
            case KD:
                Log.d("NFCA", "deviceType: " + type+" KdRef.MODE: "+ KdRef.MODE.values()[type]);
                KdRef.PRODUCT p = KdRef.getProduct(KdRef.MODE.values()[type]);
                if (p == null) {
                    Log.d("NFCA", "checkPid:  product == null");
                    return false;
                }else {
                    KdRef.setProduct(p);
                    Log.d("NFCA", "checkPid: " + p);
                    if(KdRef.PRODUCT.NFC == p){
                        if(KdRef.MODE.BATH == KdRef.MODE.values()[type]) {
                            KdRef.setType(KdRef.TYPE.BATH);
                        }else {
                            KdRef.setType(KdRef.TYPE.BODY);
                        }
                    }
                    isValided = true;
                }
                break;

            case OUWATCH:
                isValided = true;
                break;
            case KP:
                isValided = true;
                break;
            case HEALTH_CARD:
                isValided = SCREEN_TYPE.TOP_USERID.ordinal() == ProductRef.screen_type ||
                        SCREEN_TYPE.USERID.ordinal() == ProductRef.screen_type;
                break;
        }

        return isValided;
    }

    /**
     * Marks the product screen and the given PID as selected, waits 500 ms on the calling thread,
     * then calls Evvavik to show that product and set the rotation. doInBackground passes false,
     * which leaves autoSwitchScreen off.
     */
    public void productSwitch(PID pid, boolean manSwitchPage) {
        ProductRef.screen_type = SCREEN_TYPE.PRODUCT.ordinal();
        ProductRef.select_type = pid.ordinal();
        ProductRef.curPID = pid;

        SystemClock.sleep(500);
        ProductRef.isNFC = true;
        Evvavik.isNFC_Product(EvvaVikActivity.activity, pid);
        Evvavik.setRotate(EvvaVikActivity.activity);
        ProductRef.autoSwitchScreen = manSwitchPage;
    }

}

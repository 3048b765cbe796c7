/*
 * Takes one reading from a KDNdefReader and pushes it into the app's shared static state.
 * Temperatures, measured part and product go into ProductRef and KdRef, the unit choice is saved
 * under "kdunit", and the bottom logo is reset from the reader's CID. It then picks the screen and
 * selected device, stamps the result with the current time through SaveResult, and asks the
 * messenger's service to speak the result.
 */
package evvavik.com.nfc;

import android.content.Context;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.GregorianCalendar;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.nfc.deviceMessages.KD2188Messages;
import evvavik.kd.KdRef;
import evvavik.misc.SaveResult;
import evvavik.misc.SpeakVoice;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou21010518.SurfaceDrawActivity;

public class NdefAfterRead {

    private static final String TAG = KDNdefReader.class.getSimpleName();

    public static void readAfterKD2188(KDNdefReader reader, Context context, Messenger messenger) {
        // Temperatures are scaled by 100 and rounded to whole numbers, so 36.5 °C is carried as
        // 3650.
        KD2188Messages msgs = new KD2188Messages(
                Math.round(reader.getMeasure_Temperature_C() * 100),
                Math.round(reader.getMeasure_Temperature_F() * 100),
                reader.getMeasure_Temperature_Scale(),
                reader.getMeasure_Part(),
                reader.getProductID(),
                reader.getCID());

        ProductRef.Systolic = msgs.getTemperature_C();
        ProductRef.Diastolic = msgs.getTemperature_F();

        KdRef.SelectMode = msgs.getMeasure_Part();

        // Product and part IDs index enum values directly, so an ID past the enum's length throws
        // ArrayIndexOutOfBoundsException, which nothing here catches.
        ProductRef.curPID = PID.values()[msgs.getProduct_ID()];

        KdRef.setProduct(KdRef.getProduct(KdRef.MODE.values()[msgs.getMeasure_Part()]));
        ProductRef.Scale = msgs.getTemperatrue_Scale() == 0;
        SharedPrefsUtil.putValue(context, "kdunit", ProductRef.Scale);
        //Notify bottom logo id change.
        SurfaceDrawActivity.LogoType = BottomLogoSetting.getBottomLogo(reader.getCID());
        SurfaceDrawActivity.setLogo(SurfaceDrawActivity.LogoType);
        ProductRef.KdRfcType = KdRef.MODE.BASAL.ordinal();


        // When the result screen is already showing and the same device is selected, no branch
        // matches and both fields stay as they are.
        boolean retflag = ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal();
        boolean deviceflag = ProductRef.select_type == msgs.getProduct_ID();

        if (retflag == false && deviceflag == true) {            //繼續量測
            ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
        } else if (retflag == true && deviceflag == false) {      //設備變換
            ProductRef.select_type = msgs.getProduct_ID();
        } else if (retflag == false && deviceflag == false) {     //設備啟動
            ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
            ProductRef.select_type = msgs.getProduct_ID();

        }

        ProductRef.calendar = new GregorianCalendar();
        new SaveResult(context).withDate(ProductRef.calendar.getTime());
        try {
            new SpeakVoice(context).send(messenger, STATUS.VOICE_RESULT);
        } catch (RemoteException e) {
            e.printStackTrace();
        }



    }
}

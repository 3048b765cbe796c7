package evvavik.pub;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;

import com.evvavik.dev.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The messages that the other jobs raise: their texts, and where their close button leads. */
public class MessageDialogsTest extends DialogTestBase {

    @Test
    public void messagesShowTheirTextsAndCloseWhereTheySay() throws Exception {
        // a phone with NFC turned off: the app asks to turn it on, once
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
        startApp();
        assertEquals(activity.getString(R.string.TURN_ON_NFC), message());
        MyDialog.btnOK.performClick();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        ProductRef.isLiteVersion = false;
        activity.errDialog(POP.TURN_ON_NFC.ordinal());
        assertEquals("NFC is off.\nPlease turn on NFC in the settings to read the device.", message());

        // a language chosen with no network
        tapProduct(0);
        openSettings();
        tap("Language");
        frame();
        frame();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap("Deutsch");
        assertEquals(activity.getString(R.string.CHECK_NET), message());

        // as the server's answer and the monitor's low battery leave them
        ProductRef.modelName_str = "KD-2070";
        ProductRef.lowBettary = true;
        Object[][] messages = {
                {POP.CHECK_EMAIL, activity.getString(R.string.EMAIL_COMFIRM), SCREEN_TYPE.LANGUAGE},
                {POP.CHECK_EVVAVIK, activity.getString(R.string.CHECK_EVVAVIK), SCREEN_TYPE.LANGUAGE},
                {POP.UPDATA_OK, activity.getString(R.string.UPDATA_OK), SCREEN_TYPE.RESULT},
                {POP.DEVICE_MODEL, "KD-2070", SCREEN_TYPE.RESULT},
                {POP.NFC_PROGRESS_BAR, activity.getString(R.string.NEAR_PHONE), SCREEN_TYPE.RESULT},
                {POP.BAT_ERR, "Low Battery", SCREEN_TYPE.RESULT},
                {POP.LOW_BETTERY, "", SCREEN_TYPE.MAIN},
                {POP.LL_ERR, activity.getString(R.string.LL_ERR), SCREEN_TYPE.MAIN},
                {POP.UU_ERR, activity.getString(R.string.UU_ERR), SCREEN_TYPE.MAIN},
                {POP.P_ERR, activity.getString(R.string.P_ERR), SCREEN_TYPE.MAIN},
                {POP.RR_ERR, activity.getString(R.string.RR_ERR), SCREEN_TYPE.MAIN},
                {POP.HI_ERR, activity.getString(R.string.HI_ERR), SCREEN_TYPE.MAIN},
        };
        for (Object[] m : messages) {
            ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
            activity.errDialog(((POP) m[0]).ordinal());
            assertEquals(m[0].toString(), m[1], message());
            MyDialog.btnCancel.performClick();
            assertEquals(m[0].toString(), ((SCREEN_TYPE) m[2]).ordinal(), ProductRef.screen_type);
        }
        activity.errDialog(POP.LL_ERR.ordinal());
        assertEquals(activity.getString(R.string.ERROR_LL), MyDialog.typeTxt.getText().toString());
        assertFalse(ProductRef.lowBettary);
    }
}

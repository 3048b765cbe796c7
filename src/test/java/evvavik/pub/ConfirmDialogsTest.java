package evvavik.pub;

import android.view.KeyEvent;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Test;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.stub.server.WebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The confirmations: Cancel leaves all as it was; OK does what they ask. */
public class ConfirmDialogsTest extends DialogTestBase {

    private void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private void enterEmailAndBirth(String email, String year) {
        activity.getListView().performItemClick(null, 0, 0);
        MyDialog.nameEdit.setText(email);
        MyDialog.emailEdit.setText(year);
        ok();
    }

    @After
    public void stopServer() {
        WebServer.stop();
    }

    @Test
    public void confirmationsDoWhatTheyAskOnlyOnOk() throws Exception {
        WebServer.start();
        startApp();
        // back on the product page asks to close the app
        back();
        MyDialog.btnCancel.performClick();
        assertFalse(ProductRef.exitApp);
        back();
        MyDialog.btnOK.performClick();
        assertTrue(ProductRef.exitApp);
        // the app's next tick would end the process (System.exit)
        ProductRef.exitApp = false;

        tapProduct(1);
        openSettings();
        tap("Language");
        frame();
        frame();
        tap("Deutsch");
        MyDialog.btnCancel.performClick();
        assertNull(message());
        activity.errDialog(POP.RESEND_EMAIL.ordinal());
        assertEquals(activity.getString(R.string.RESEND_EMAIL), message());
        MyDialog.btnCancel.performClick();
        assertNull(message());

        // the email and birth year: each saved when valid; the query starts when both are
        show(SCREEN_TYPE.REG_PAGE);
        enterEmailAndBirth("ann@", "1980");
        enterEmailAndBirth("ann@example.com", "1900");
        assertEquals("ann@example.com", SharedPrefsUtil.getValue(activity, SharedPrefsUtil.REG_EMAIL, null));
        assertEquals("1980", SharedPrefsUtil.getValue(activity, SharedPrefsUtil.REG_BIRTH, null));
        assertTrue(WebServer.received().isEmpty());
        enterEmailAndBirth("ann@example.com", "1981");
        assertEquals("/query", WebServer.received().get(0).path);
    }
}

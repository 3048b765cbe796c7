package evvavik.pub;

import android.widget.TextView;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import evvavik.AppTestBase;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.stub.server.WebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Registration with the server, from the registration page: the email and birth year dialog asks
 * for a registration already made (QUERY), the OK button registers (REGISTER), the resend dialog
 * sends it again (RESEND).
 */
public class RegHttpTaskTest extends AppTestBase {

    @Before
    public void startServer() throws Exception {
        WebServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        startApp();
        show(SCREEN_TYPE.REG_PAGE);
    }

    @After
    public void stopServer() {
        WebServer.stop();
    }

    /** The page's first row: its dialog filled in and confirmed. */
    private void enterEmailAndBirth(String email, String year) {
        enterRow(0, email, year);
    }

    /** A row's dialog: its two fields filled in and confirmed. */
    private void enterRow(int position, String first, String second) {
        activity.getListView().performItemClick(null, position, position);
        MyDialog.nameEdit.setText(first);
        MyDialog.emailEdit.setText(second);
        MyDialog.btnOK.performClick();
        frame();
    }

    /** An unknown email, then the other fields filled in and the OK button. */
    private void register() {
        enterEmailAndBirth("ann@example.com", "1980");
        SharedPrefsUtil.putValue(activity, SharedPrefsUtil.REG_FIRST_NAME, "Ann");
        SharedPrefsUtil.putValue(activity, SharedPrefsUtil.REG_LAST_NAME, "Lee");
        SharedPrefsUtil.putValue(activity, SharedPrefsUtil.REG_COUNTRY, "Norway");
        SharedPrefsUtil.putValue(activity, SharedPrefsUtil.REG_PRODUCT_MODEL, "KD-2070");
        enterRow(3, "KD-2070", "SN-0042");
        SharedPrefsUtil.putValue(activity, SharedPrefsUtil.REG_PURCHASE, "2024-03-07");
        frame();
        assertTrue(activity.mainImgButton.isClickable());
        activity.mainImgButton.performClick();
        idle();
    }

    private String pref(String key) {
        return SharedPrefsUtil.getValue(activity, key, null);
    }

    /** The value column of a row of the page. */
    private String row(int position) {
        TextView value = activity.getListAdapter().getView(position, null, activity.getListView()).findViewById(R.id.itemValue);
        return value.getText().toString();
    }

    private String dialogText() {
        return MyDialog.dialog != null && MyDialog.dialog.isShowing() ? MyDialog.msgTxt.getText().toString() : null;
    }

    @Test
    public void unknownEmailClearsTheFields() {
        SharedPrefsUtil.putValue(activity, SharedPrefsUtil.REG_FIRST_NAME, "Old");
        enterEmailAndBirth("bob@example.com", "1975");
        WebServer.Hit query = WebServer.received().get(0);
        assertEquals("POST /query", query.method + " " + query.path);
        assertTrue(query.body, query.body.contains("<reg_email>bob@example.com</reg_email><reg_birth>1975</reg_birth>"));
        assertNull(pref(SharedPrefsUtil.REG_FIRST_NAME));
        assertEquals("1", pref(SharedPrefsUtil.REG_GANDER_BOOL));
        assertEquals("bob@example.com 1975", row(0));
        assertEquals("", row(1));
    }

    @Test
    public void registrationComesBackOnAnotherPhone() {
        register();
        WebServer.Hit put = WebServer.received().get(1);
        assertEquals("PUT /user/ann@example.com", put.method + " " + put.path);
        assertTrue(put.body, put.body.contains("<reg_product_model>KD-2070</reg_product_model><reg_product_sn>SN-0042</reg_product_sn>"));
        assertEquals(activity.getString(R.string.EMAIL_COMFIRM), dialogText());
        assertEquals("1980", pref(SharedPrefsUtil.REG_BIRTH_BE_SET));

        // another phone: nothing stored; the same email and birth year find the registration
        activity.getSharedPreferences(SharedPrefsUtil.NAME, 0).edit().clear().commit();
        MyDialog.cancel();
        enterEmailAndBirth("ann@example.com", "1980");
        assertEquals("Ann", pref(SharedPrefsUtil.REG_FIRST_NAME));
        assertEquals("Norway", pref(SharedPrefsUtil.REG_COUNTRY));
        assertEquals("Ann Lee", row(1));
        assertEquals("Norway", row(2));
    }

    @Test
    public void resendSendsTheRegistrationAgain() {
        register();
        MyDialog.cancel();
        activity.errDialog(POP.RESEND_EMAIL.ordinal());
        MyDialog.btnOK.performClick();
        idle();
        WebServer.Hit resend = WebServer.received().get(2);
        assertEquals("POST /resend", resend.method + " " + resend.path);
        assertEquals(WebServer.received().get(1).body, resend.body);
        assertEquals(activity.getString(R.string.EMAIL_COMFIRM), dialogText());
    }

    @Test
    public void serverErrorShowsItsDialogUntilClosedWithItsButton() {
        WebServer.stop();
        enterEmailAndBirth("ann@example.com", "1980");
        assertEquals(activity.getString(R.string.CHECK_EVVAVIK), dialogText());
        // closed by the back key: the next failure shows nothing
        MyDialog.dialog.dismiss();
        enterEmailAndBirth("ann@example.com", "1980");
        assertNull(dialogText());
        // closed with its button: the next failure shows it again
        activity.errDialog(POP.CHECK_EVVAVIK.ordinal());
        MyDialog.btnCancel.performClick();
        show(SCREEN_TYPE.REG_PAGE);
        enterEmailAndBirth("ann@example.com", "1980");
        assertEquals(activity.getString(R.string.CHECK_EVVAVIK), dialogText());
    }
}

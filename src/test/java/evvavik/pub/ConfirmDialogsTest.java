package evvavik.pub;

import android.view.KeyEvent;
import android.view.View;

import com.evvavik.dev.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.misc.SaveResult;
import evvavik.ou21010518.SharedPrefsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The confirmations: Cancel leaves all as it was; OK does what they ask. */
public class ConfirmDialogsTest extends DialogTestBase {
    private final List<Runnable> started = new ArrayList<>();

    /** A KD reading (°C in tenths) of 2024-03-day, as the app saves it. */
    private void save(int celsius, int day) {
        ProductRef.Systolic = celsius;
        ProductRef.Diastolic = celsius * 9 / 5 + 320;
        new SaveResult(activity).withDate(new GregorianCalendar(2024, 2, day, 8, 0).getTime());
    }

    private void tapBar(int i) {
        FuncBtnHandler.getBtn(i).performClick();
        frame();
        frame();
    }

    private void backKey() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The tasks that the app starts from now on are held here, not run. */
    private void hold() {
        started.clear();
        ShadowPausedAsyncTask.overrideExecutor(started::add);
    }

    private void enterEmailAndBirth(String email, String year) {
        activity.getListView().performItemClick(null, 0, 0);
        MyDialog.nameEdit.setText(email);
        MyDialog.emailEdit.setText(year);
        hold();
        MyDialog.btnOK.performClick();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        frame();
    }

    @Test
    public void confirmationsDoWhatTheyAskOnlyOnOk() throws Exception {
        startApp();
        // back on the product page asks to close the app
        backKey();
        MyDialog.btnCancel.performClick();
        assertFalse(ProductRef.exitApp);
        backKey();
        MyDialog.btnOK.performClick();
        assertTrue(ProductRef.exitApp);
        // the app's next tick would end the process (System.exit)
        ProductRef.exitApp = false;

        // DELETE on a reading's result page
        ProductRef.KdRfcType = KdRef.MODE.FOREHEAD.ordinal();
        KdRef.setProduct(KdRef.PRODUCT.CBT);
        save(365, 7);
        save(372, 8);
        save(368, 9);
        tapProduct(1);
        activity.getListView().performItemClick(null, 0, 0);
        frame();
        tapBar(4);
        MyDialog.btnCancel.performClick();
        assertEquals(SCREEN_TYPE.HISTORY_TO_RESULT.ordinal(), ProductRef.screen_type);
        tapBar(4);
        ok();
        frame();
        assertEquals(2, activity.getListAdapter().getCount());
        // both left ticked: the progress's stop button ends the task after its first row
        tapBar(1);
        for (int i = 0; i < 2; i++) {
            activity.getListView().performItemClick(activity.getListAdapter().getView(i, null, activity.getListView()), i, i);
        }
        hold();
        FuncBtnHandler.getBtn(4).performClick();
        MyDialog.btnOK.performClick();
        assertEquals(View.VISIBLE, MyDialog.percentBar.getVisibility());
        assertEquals("=", MyDialog.btnCancel.getText().toString());
        MyDialog.btnCancel.performClick();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        started.get(0).run();
        idle();
        frame();
        assertEquals(SCREEN_TYPE.HISTORY.ordinal(), ProductRef.screen_type);
        assertEquals(1, activity.getListAdapter().getCount());

        show(SCREEN_TYPE.PRODUCT);
        settingsOf(1);
        tap("Language");
        hold();
        tap("Deutsch");
        MyDialog.btnCancel.performClick();
        activity.errDialog(POP.RESEND_EMAIL.ordinal());
        assertEquals(activity.getString(R.string.RESEND_EMAIL), message());
        MyDialog.btnCancel.performClick();
        assertTrue(started.isEmpty());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // the email and birth year: each saved when valid; the query starts when both are
        show(SCREEN_TYPE.REG_PAGE);
        enterEmailAndBirth("ann@", "1980");
        enterEmailAndBirth("ann@example.com", "1900");
        assertEquals("ann@example.com", SharedPrefsUtil.getValue(activity, SharedPrefsUtil.REG_EMAIL, null));
        assertEquals("1980", SharedPrefsUtil.getValue(activity, SharedPrefsUtil.REG_BIRTH, null));
        assertTrue(started.isEmpty());
        enterEmailAndBirth("ann@example.com", "1981");
        assertEquals(1, started.size());
        assertEquals("[reg_email$ann@example.com, reg_birth$1981]", GenerateXML.vData.toString());
    }
}

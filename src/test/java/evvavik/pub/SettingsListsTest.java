/*
 * Walks the settings lists opened by openSettings(1): each list's row count and its "name = value"
 * texts, what a row tap opens, and the statics a choice leaves in ProductRef, SharedPrefsUtil and
 * KwRef. Rows are found by label through tap and by position through row.
 */
package evvavik.pub;

import org.junit.Test;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.kw.KwRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ui.transfer.SettingsTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SettingsListsTest extends SettingsTestBase {

    @Test
    public void listsShowStoredEntriesAndRowsOpenTheirDialogs() throws Exception {
        openSettings(1);
        tap("SMS");
        assertEquals(SCREEN_TYPE.SMS.ordinal(), ProductRef.screen_type);
        assertEquals(5, activity.getListAdapter().getCount());
        // "SMS 2" is position 1; the saved number lands in ProductRef.smsAdress as well as in the
        // row.
        tap("SMS 2");
        MyDialog.nameEdit.setText("Mom");
        MyDialog.emailEdit.setText("0912345678");
        MyDialog.btnOK.performClick();
        frame();
        assertEquals("Mom = 0912345678", row(1));
        assertEquals("[0912345678]", ProductRef.smsAdress.toString());

        back();
        tap("Email");
        tap("Email 1");
        MyDialog.nameEdit.setText("Doctor");
        MyDialog.emailEdit.setText("doc@clinic.example");
        MyDialog.btnOK.performClick();
        frame();
        assertEquals("Doctor = doc@clinic.example", row(0));

        back();
        tap("LINE");
        assertEquals("LINE 5 = ", row(4));
        tap("LINE 3");
        assertEquals(SCREEN_TYPE.WEB_LINE.ordinal(), ProductRef.screen_type);
        assertEquals(2, ProductRef.pos);

        show(SCREEN_TYPE.INIT_SETTING);
        tap("WeChat");
        assertEquals("WeChat 1 = ", row(0));

        // a paired source as the pairing stores it
        SharedPrefsUtil.putValue(activity, "NOTIFI_NAME1" + ProductRef.userId, "Mat A");
        SharedPrefsUtil.putValue(activity, SharedPrefsUtil.notifi_select[1] + ProductRef.userId, true);
        back();
        tap("Notifications");
        assertEquals("Mat A = ✓", row(1));
        // Position 3 is clicked through its own view, which sets pos and opens the ENTER_SIX_PEN
        // dialog.
        activity.getListAdapter().getView(3, null, activity.getListView()).performClick();
        assertEquals(3, ProductRef.pos);
        assertTrue(MyDialog.dialog.isShowing());
        assertEquals(POP.ENTER_SIX_PEN.ordinal(), DialogSwitch.curType);
        MyDialog.btnCancel.performClick();

        // a watch was read (EPromInfoBLE/RFCInfo give the OUWATCH family): its product selector
        ProductRef.select_type = PID.OUWATCH.ordinal();
        back();
        tap("Product");
        assertEquals("BBT = ", row(0));
        tap("BBT");
        assertEquals("BBT = ✓", row(0));
        assertEquals(PID.KD, KwRef.getCurPid());
        assertEquals(0, SharedPrefsUtil.getValue(activity, "kw_product", -1));
    }
}

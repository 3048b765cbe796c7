package evvavik.com.mainpage;

import com.evvavik.dev.R;

import org.junit.Test;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.kw.KwRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ui.history.HistoryTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListRowClickTest extends HistoryTestBase {

    /**
     * A row of each list screen reaches its page, the next screen or its dialog (the history, save,
     * delete and language rows: their pages' tests).
     */
    @Test
    public void rowsRouteToTheirPageOrDialog() throws Exception {
        startApp();
        tapProduct(1);
        // the settings list: a dialog row, then a row that opens the SMS list
        show(SCREEN_TYPE.INIT_SETTING);
        tapRow(1);
        assertEquals(R.drawable.view_list_alarm, dialogIcon());
        MyDialog.cancel();
        tapRow(5);
        assertEquals(SCREEN_TYPE.SMS.ordinal(), ProductRef.screen_type);
        tapRow(2);
        assertEquals(R.drawable.view_list_sms, dialogIcon());
        assertEquals(2, ProductRef.pos);
        show(SCREEN_TYPE.EMAIL);
        tapRow(1);
        assertEquals(R.drawable.view_list_email, dialogIcon());
        show(SCREEN_TYPE.USERID);
        tapRow(0);
        assertEquals(R.drawable.title_user, dialogIcon());
        show(SCREEN_TYPE.LINE);
        tapRow(3);
        assertEquals(SCREEN_TYPE.WEB_LINE.ordinal(), ProductRef.screen_type);
        assertEquals(3, ProductRef.pos);
        show(SCREEN_TYPE.REG_PAGE);
        tapRow(0);
        assertEquals(activity.getString(R.string.EMAIL), MyDialog.nameEdit.getHint().toString());
        show(SCREEN_TYPE.KIDENY);
        tapRow(0);
        assertEquals(SharedPrefsUtil.KIDENY_RID, MyDialog.editText.getText().toString());
        show(SCREEN_TYPE.PRODUCT_SELECTOR);
        tapRow(0);
        assertEquals(KwRef.PRODUCT.values()[0], KwRef.getCurProduct());
    }

    private int dialogIcon() {
        assertTrue(MyDialog.dialog.isShowing());
        return shadowOf(MyDialog.typeView.getDrawable()).getCreatedFromResId();
    }
}

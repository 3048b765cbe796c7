package evvavik.com.mainpage;

import com.evvavik.dev.R;

import org.junit.Test;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.kw.KwRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ui.history.HistoryTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListRowClickTest extends HistoryTestBase {

    /**
     * A row of each list screen reaches its page or its dialog: the result's SMS and email lists, the
     * main screen's user list (not in hospital mode), the product selector, the kidney page. The
     * history, save, delete, language and settings lists: their pages' tests.
     */
    @Test
    public void rowsRouteToTheirPageOrDialog() throws Exception {
        startApp();
        tapProduct(1);
        show(SCREEN_TYPE.RESULT);
        tapBar(1);
        assertEquals(SCREEN_TYPE.RESULT_TO_SMS.ordinal(), ProductRef.screen_type);
        tapRow(2);
        assertEquals(R.drawable.view_list_sms, dialogIcon());
        assertEquals(2, ProductRef.pos);
        show(SCREEN_TYPE.RESULT);
        tapBar(3);
        tapRow(1);
        assertEquals(R.drawable.view_list_email, dialogIcon());
        assertEquals(1, ProductRef.pos);

        show(SCREEN_TYPE.MAIN);
        tapBar(1);
        assertEquals(SCREEN_TYPE.TOP_USERID.ordinal(), ProductRef.screen_type);
        tapRow(0);
        assertEquals(R.drawable.title_user, dialogIcon());
        MyDialog.cancel();
        ProductRef.hospitalMode = true;
        tapRow(0);
        assertNull(MyDialog.dialog);
        ProductRef.hospitalMode = false;

        show(SCREEN_TYPE.PRODUCT_SELECTOR);
        tapRow(0);
        assertEquals(KwRef.PRODUCT.values()[0], KwRef.getCurProduct());
        ProductRef.select_type = PID.KP.ordinal();
        show(SCREEN_TYPE.KIDENY);
        tapRow(0);
        assertEquals(SharedPrefsUtil.KIDENY_RID, MyDialog.editText.getText().toString());
    }

    private int dialogIcon() {
        assertTrue(MyDialog.dialog.isShowing());
        return shadowOf(MyDialog.typeView.getDrawable()).getCreatedFromResId();
    }
}

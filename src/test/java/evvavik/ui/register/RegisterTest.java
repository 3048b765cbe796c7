/*
 * Walks the registration flow from the settings list. The OK button on the privacy page stays
 * unclickable until the agree view is clicked. It then opens a five-row registration list, where
 * OK is unclickable again. The name dialog's two fields are joined into row 1. The other values
 * are written straight to shared preferences. The test checks that OK becomes clickable only after
 * country, model, purchase date and the account flag have all been set.
 */
package evvavik.ui.register;

import android.view.View;

import org.junit.Test;

import java.util.ArrayList;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ui.transfer.SettingsTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends SettingsTestBase {

    @Test
    public void privacyThenRegistrationFieldsEnableOk() throws Exception {
        openSettings(1);
        tap("Registration");
        assertEquals(SCREEN_TYPE.PRIVACY_PAGE.ordinal(), ProductRef.screen_type);
        // On the privacy page OK cannot be clicked before agreeing.
        assertFalse(activity.mainImgButton.isClickable());
        ArrayList<View> agree = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(agree, "I agree to the privacy terms", View.FIND_VIEWS_WITH_TEXT);
        agree.get(0).performClick();
        frame();
        assertTrue(activity.mainImgButton.isClickable());
        activity.mainImgButton.performClick();
        frame();
        frame();
        assertEquals(SCREEN_TYPE.REG_PAGE.ordinal(), ProductRef.screen_type);
        assertEquals(5, activity.getListAdapter().getCount());
        assertFalse(activity.mainImgButton.isClickable());

        tap("Name");
        // The dialog's two edits, nameEdit and emailEdit, are joined with a space into "Ann Lee".
        MyDialog.nameEdit.setText("Ann");
        MyDialog.emailEdit.setText("Lee");
        MyDialog.btnOK.performClick();
        frame();
        assertEquals("Name = Ann Lee", row(1));

        // the other values as their dialogs store them; the server's answer to the email query
        // sets getRegAcount
        SharedPrefsUtil.putValue(activity, SharedPrefsUtil.REG_COUNTRY, "Japan");
        SharedPrefsUtil.putValue(activity, SharedPrefsUtil.REG_PRODUCT_MODEL, "KD-2070");
        frame();
        // Country and model alone leave OK unclickable.
        assertFalse(activity.mainImgButton.isClickable());
        SharedPrefsUtil.putValue(activity, SharedPrefsUtil.REG_PURCHASE, "2024-3-7");
        frame();
        assertFalse(activity.mainImgButton.isClickable());
        // The account flag, which the email query's answer would set, is the last condition, and
        // only with it set does OK become clickable.
        ProductRef.getRegAcount = true;
        frame();
        assertTrue(activity.mainImgButton.isClickable());
    }
}

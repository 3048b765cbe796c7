package evvavik.ui.transfer;

import org.junit.Test;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

import static org.junit.Assert.assertEquals;

public class TransferTest extends SettingsTestBase {

    @Test
    public void settingsListOpensDialogsAndShowsSavedValues() throws Exception {
        openSettings(1);
        assertEquals(SCREEN_TYPE.INIT_SETTING.ordinal(), ProductRef.screen_type);
        assertEquals("Fever alarm = 37.5", row(0));

        tap("Fever alarm");
        assertEquals(375, MyDialog.celsiusTemper);
        MyDialog.wheel1.setCurrentItem(MyDialog.wheel1.getCurrentItem() + 3);
        MyDialog.btnOK.performClick();
        frame();
        assertEquals(378, SharedPrefsUtil.getValue(activity, "faver_alarmCBT", 0));
        assertEquals("Fever alarm = 37.8", row(0));

        tap("Reminder");
        MyDialog.wheel1.setCurrentItem(7);
        MyDialog.wheel2.setCurrentItem(45);
        MyDialog.btnOK.performClick();
        frame();
        assertEquals("Reminder = 07:45", row(rowOf("Reminder")));

        tap("User");
        assertEquals(SCREEN_TYPE.INIT_TO_USERID.ordinal(), ProductRef.screen_type);
    }
}

/*
 * Opens the settings of product 1 and checks that a dialog's OK saves its value to shared
 * preferences and redraws its row, that the outside humidity mode's diaper alarm keeps its value
 * apart from the fever alarm, that a reminder row toggles on a tap, and that tapping User leaves
 * for the user screen.
 */
package evvavik.ui.transfer;

import org.junit.Test;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.SharedPrefsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class TransferTest extends SettingsTestBase {

    @Test
    public void settingsListOpensDialogsAndShowsSavedValues() throws Exception {
        openSettings(1);
        assertEquals(SCREEN_TYPE.INIT_SETTING.ordinal(), ProductRef.screen_type);
        assertEquals("Fever alarm = 37.5", row(0));
        tap("Fever alarm");
        assertEquals(375, MyDialog.celsiusTemper);
        // Three wheel steps take the value from 375 to 378, shown as 37.8, so one step here is a
        // tenth of a degree.
        MyDialog.wheel1.setCurrentItem(MyDialog.wheel1.getCurrentItem() + 3);
        MyDialog.btnOK.performClick();
        frame();
        assertEquals(378, SharedPrefsUtil.getValue(activity, "faver_alarmCBT", 0));
        assertEquals("Fever alarm = 37.8", row(0));

        // the outside humidity mode's diaper alarms: kept apart from the fever alarm
        ProductRef.KdRfcType = KdRef.MODE.OUTSIDE_HUMIDITY.ordinal();
        // The mode changes without a tap, so refashScreen is set and a frame run to redraw the
        // list in the new mode before any row is read.
        ProductRef.refashScreen = true;
        frame();
        tap("Diaper alarm, level 2");
        assertEquals(600, MyDialog.celsiusTemper);
        // Item 700 reads back as 700 and shows as 70.0, both in the row and when the dialog opens
        // again.
        MyDialog.wheel1.setCurrentItem(700);
        MyDialog.btnOK.performClick();
        frame();
        assertEquals("Diaper alarm, level 2 = 70.0", row(rowOf("Diaper alarm, level 2")));
        assertEquals("Fever alarm = 37.8", row(0));
        tap("Diaper alarm, level 2");
        assertEquals(700, MyDialog.celsiusTemper);
        MyDialog.btnCancel.performClick();

        // the liquid mode's feeding reminders: on until turned off
        ProductRef.KdRfcType = KdRef.MODE.LIQUID.ordinal();
        ProductRef.refashScreen = true;
        frame();
        assertEquals("Making reminder = On", row(rowOf("Making reminder")));
        tap("Making reminder");
        assertEquals("Making reminder = Off", row(rowOf("Making reminder")));
        // The default is true, so a missing key would read as on; false shows the tap saved the
        // off state.
        assertFalse(SharedPrefsUtil.getValue(activity, "reminder_making_checked", true));

        tap("User");
        assertEquals(SCREEN_TYPE.INIT_TO_USERID.ordinal(), ProductRef.screen_type);
    }
}

/*
 * Opens the clock settings that follow an oral reading. It sets reminder 2 through the wheel
 * dialog and checks the row text and the saved preference. It then opens dentist mode and sets its
 * timer.
 */
package evvavik.ui.transfer;

import org.junit.Test;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.SharedPrefsUtil;

import static org.junit.Assert.assertEquals;

public class KpmTransferTest extends SettingsTestBase {

    @Test
    public void clockRemindersAndDentistTimerAreSavedAndShown() throws Exception {
        startApp();
        // the last reading was an oral one: the settings page of the clock and reminders
        ProductRef.KdRfcType = KdRef.MODE.ORAL.ordinal();
        settingsOf(0);
        // A reminder that was never set shows an empty value.
        assertEquals("Reminder 4 = ", row(rowOf("Reminder 4")));
        tap("Reminder 2");
        // Wheel 1 is the hour and wheel 2 is the minute: 6 and 30 show as "06:30", and the hour is
        // stored under "al2h".
        MyDialog.wheel1.setCurrentItem(6);
        MyDialog.wheel2.setCurrentItem(30);
        MyDialog.btnOK.performClick();
        frame();
        assertEquals("Reminder 2 = 06:30", row(rowOf("Reminder 2")));
        assertEquals(6, SharedPrefsUtil.getValue(activity, "al2h", -1));

        tap("Dentist mode");
        assertEquals(SCREEN_TYPE.DENTIST.ordinal(), ProductRef.screen_type);
        tap("Dentist timer");
        // Item 3 of the timer wheel shows as "10 min".
        MyDialog.wheel2.setCurrentItem(3);
        MyDialog.btnOK.performClick();
        frame();
        assertEquals("Dentist timer = 10 min", row(0));
    }
}

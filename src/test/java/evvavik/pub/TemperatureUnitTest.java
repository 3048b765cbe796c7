/*
 * Flips the temperature unit from the settings list and checks that the fever alarm follows it. It
 * also checks that the thermometer of settingsOf(4) keeps its own unit key.
 */
package evvavik.pub;

import org.junit.Test;

import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ui.transfer.SettingsTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class TemperatureUnitTest extends SettingsTestBase {

    @Test
    public void unitRowFlipsTheProductsUnitAndTheAlarmFollows() throws Exception {
        openSettings(1);
        tap("Temperature unit");
        // One tap turns kdunit false, the °F side, and the alarm row then shows 99.5.
        assertFalse(SharedPrefsUtil.getValue(activity, "kdunit", true));
        assertEquals("Temperature unit = °F", row(rowOf("Temperature unit")));
        assertEquals("Fever alarm = 99.5", row(0));

        // an alarm set in °F is kept in both units
        tap("Fever alarm");
        assertEquals(995, MyDialog.celsiusTemper);
        // Five wheel steps from 99.5 reach 100.0 °F; its °C value, about 37.78, is stored as 377.
        MyDialog.wheel1.setCurrentItem(MyDialog.wheel1.getCurrentItem() + 5);
        MyDialog.btnOK.performClick();
        frame();
        assertEquals("Fever alarm = 100.0", row(0));
        assertEquals(377, SharedPrefsUtil.getValue(activity, "faver_alarmCBT", 0));

        // the KI thermometer keeps its own unit
        activity.mainBarViewImg[4].performClick();
        frame();
        frame();
        settingsOf(4);
        assertEquals("Temperature unit = °C", row(rowOf("Temperature unit")));
        // Flipping here turns ki_unit false, while kdunit was already false.
        tap("Temperature unit");
        assertFalse(SharedPrefsUtil.getValue(activity, "ki_unit", true));
        assertFalse(SharedPrefsUtil.getValue(activity, "kdunit", true));
    }
}

package evvavik.ui.transfer;

import org.junit.Test;

import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.SharedPrefsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class KdCbtTransferTest extends SettingsTestBase {

    @Test
    public void modeRowsKeepTheirOwnValues() throws Exception {
        openSettings(1);
        // the thermometer read is in the outside humidity mode: its diaper alarms
        ProductRef.KdRfcType = KdRef.MODE.OUTSIDE_HUMIDITY.ordinal();
        ProductRef.refashScreen = true;
        frame();
        assertEquals("Diaper alarm, level 2 = ", row(rowOf("Diaper alarm, level 2")));
        tap("Diaper alarm, level 2");
        assertEquals(600, MyDialog.celsiusTemper);
        MyDialog.wheel1.setCurrentItem(700);
        MyDialog.btnOK.performClick();
        frame();
        assertEquals("Diaper alarm, level 2 = 70.0", row(rowOf("Diaper alarm, level 2")));
        assertEquals("Fever alarm = 37.5", row(0));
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
        assertFalse(SharedPrefsUtil.getValue(activity, "reminder_making_checked", true));
    }
}

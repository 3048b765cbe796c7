package evvavik.pub;

import org.junit.Test;

import java.util.Calendar;

import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.SharedPrefsUtil;

import static org.junit.Assert.assertEquals;

/** The date, time, reminder and temperature wheels: OK saves what they show, and the list shows it. */
public class WheelDialogsTest extends DialogTestBase {

    @Test
    public void wheelsSaveWhatTheyShow() throws Exception {
        startApp();
        tapProduct(1);
        openSettings();
        // the thermometer's fever alarm in °F: the wheel shows °F, both units are saved
        tap("Temperature unit");
        frame();
        int fever = tap("Fever alarm");
        assertEquals(995, MyDialog.celsiusTemper);
        MyDialog.wheel1.setCurrentItem(1004 - 932);
        ok();
        assertEquals("Fever alarm = 100.4", row(fever));
        tap("Temperature unit");
        frame();
        assertEquals("Fever alarm = 38.0", row(fever));

        tapProduct(0);
        // the mode a mat reading leaves: the settings of the devices with a clock
        ProductRef.KdRfcType = KdRef.MODE.OBJECT.ordinal();
        openSettings();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int date = tap("Date");
        assertEquals(5, MyDialog.wheel1.getCurrentItem());
        MyDialog.wheel1.setCurrentItem(6);
        MyDialog.wheel2.setCurrentItem(2);
        MyDialog.wheel3.setCurrentItem(6);
        ok();
        assertEquals("Date = " + (year + 1) + "-3-7", row(date));
        int time = tap("Time");
        MyDialog.wheel1.setCurrentItem(8);
        MyDialog.wheel2.setCurrentItem(5);
        ok();
        assertEquals("Time = 08:05", row(time));

        // the ear thermometer keeps its reminders under its own keys
        tapProduct(4);
        openSettings();
        int reminder = tap("Reminder 1");
        MyDialog.wheel1.setCurrentItem(6);
        ok();
        assertEquals(6, SharedPrefsUtil.getValue(activity, "KIal1h", -1));
        assertEquals("Reminder 1 = 06:00", row(reminder));

        // its offset wheel: 0 to 1.0 °C; in °F steps of 0.1 and 0.2 °F from the stored value
        activity.errDialog(POP.SET_TEMP_OFFSET.ordinal());
        assertEquals(10, MyDialog.wheel1.getMaxValue());
        MyDialog.wheel1.setCurrentItem(7);
        ok();
        assertEquals(14, SharedPrefsUtil.getValue(activity, "ki_offset_f", 0));
        TemperatureUnit.change(activity);
        activity.errDialog(POP.SET_TEMP_OFFSET.ordinal());
        assertEquals(12, MyDialog.wheel1.getCurrentItem());
        MyDialog.wheel1.setCurrentItem(13);
        ok();
        assertEquals(16, SharedPrefsUtil.getValue(activity, "ki_offset_f", 0));
        assertEquals(8, SharedPrefsUtil.getValue(activity, "ki_offset_c", 0));

    }
}

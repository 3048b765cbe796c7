package evvavik.pub;

import android.view.View;

import org.junit.Test;

import java.util.Calendar;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.SharedPrefsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The dialogs that the settings lists' rows open: OK saves what they show and the list shows it
 * again; an entry that the code's checks refuse leaves the one stored.
 */
public class SettingsDialogsTest extends DialogTestBase {

    private void enter(String row, String name, String address) {
        tap(row);
        MyDialog.nameEdit.setText(name);
        MyDialog.emailEdit.setText(address);
        ok();
    }

    @Test
    public void dialogsSaveWhatTheyShowOrRefuse() throws Exception {
        startApp();
        show(SCREEN_TYPE.SMS);
        enter("SMS 2", "Mom", "0912345678");
        assertEquals("Mom = 0912345678", row(1));
        tap("Mom");
        assertEquals("0912345678", MyDialog.emailEdit.getText().toString());
        MyDialog.nameEdit.setText("");
        ok();
        enter("Mom", "Dad", "");
        assertEquals("Mom = 0912345678", row(1));
        show(SCREEN_TYPE.EMAIL);
        String[][] refused = {{"", "doc@clinic.example"}, {"Doctor", "doc@"}, {"Doctor", "doc.clinic.example"}};
        for (String[] entry : refused) {
            enter("Email 1", entry[0], entry[1]);
            assertEquals("Email 1 = ", row(0));
        }
        enter("Email 1", "Doctor", "doc@clinic.example");
        assertEquals("Doctor = doc@clinic.example", row(0));

        // the user editor: one name field; an empty name keeps it open
        show(SCREEN_TYPE.USERID);
        activity.getListView().performItemClick(null, 0, 0);
        assertEquals(View.GONE, MyDialog.lastNameEdit.getVisibility());
        ok();
        assertTrue(MyDialog.dialog.isShowing());
        MyDialog.firstNameEdit.setText("Ann");
        ok();
        assertNull(message());
        activity.getListView().performItemClick(null, 0, 0);
        assertEquals("Ann", MyDialog.firstNameEdit.getText().toString());

        // the mode a mat reading leaves: the settings of the devices with a clock
        ProductRef.KdRfcType = KdRef.MODE.OBJECT.ordinal();
        show(SCREEN_TYPE.PRODUCT);
        settingsOf(0);
        tap("Date");
        assertEquals(5, MyDialog.wheel1.getCurrentItem());
        MyDialog.wheel1.setCurrentItem(6);
        MyDialog.wheel2.setCurrentItem(2);
        MyDialog.wheel3.setCurrentItem(6);
        ok();
        assertEquals("Date = " + (Calendar.getInstance().get(Calendar.YEAR) + 1) + "-3-7", row(rowOf("Date")));
        tap("Time");
        MyDialog.wheel1.setCurrentItem(8);
        MyDialog.wheel2.setCurrentItem(5);
        ok();
        assertEquals("Time = 08:05", row(rowOf("Time")));

        // the ear thermometer keeps its reminders under its own keys
        show(SCREEN_TYPE.PRODUCT);
        settingsOf(4);
        tap("Reminder 1");
        MyDialog.wheel1.setCurrentItem(6);
        ok();
        assertEquals(6, SharedPrefsUtil.getValue(activity, "KIal1h", -1));
        assertEquals("Reminder 1 = 06:00", row(rowOf("Reminder 1")));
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
        // the mat's offset off a BLE scan, in °F: its °C offset is 5/9 of it
        ProductRef.isBleScan = false;
        activity.errDialog(POP.MAT_SET_TEMP_OFFSET.ordinal());
        MyDialog.wheel1.setCurrentItem(18);
        ok();
        assertEquals(10, SharedPrefsUtil.getValue(activity, "ki_offset_c", 0));
    }
}

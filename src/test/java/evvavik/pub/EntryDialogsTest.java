package evvavik.pub;

import android.view.View;

import org.junit.Test;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The SMS, email and user entries that the lists' rows open: saved, shown again, or refused. */
public class EntryDialogsTest extends DialogTestBase {

    private void enter(String row, String name, String address) {
        tap(row);
        MyDialog.nameEdit.setText(name);
        MyDialog.emailEdit.setText(address);
        ok();
    }

    @Test
    public void entriesAreSavedShownAgainOrRefused() {
        startApp();
        show(SCREEN_TYPE.SMS);
        enter("SMS 2", "Mom", "0912345678");
        assertEquals("Mom = 0912345678", row(1));
        tap("Mom");
        assertEquals("Mom", MyDialog.nameEdit.getText().toString());
        assertEquals("0912345678", MyDialog.emailEdit.getText().toString());
        MyDialog.nameEdit.setText("");
        ok();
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
        assertEquals("Ann", User.load(activity, 0).getFirstName());
        activity.getListView().performItemClick(null, 0, 0);
        assertEquals("Ann", MyDialog.firstNameEdit.getText().toString());
    }
}

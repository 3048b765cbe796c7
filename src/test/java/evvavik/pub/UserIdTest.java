/*
 * Edits user names through the user list's dialog and picks the current user with a row's radio
 * button. It checks the stored userid and ProductRef's userId and userName.
 */
package evvavik.pub;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvavik.dev.R;

import org.junit.Test;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ui.transfer.SettingsTestBase;

import static org.junit.Assert.assertEquals;

public class UserIdTest extends SettingsTestBase {

    @Test
    public void userListEditsAndChoosesTheCurrentUser() throws Exception {
        openSettings(1);
        tap("User");
        assertEquals(SCREEN_TYPE.INIT_TO_USERID.ordinal(), ProductRef.screen_type);
        assertEquals(User.USER_COUNT, activity.getListAdapter().getCount());

        // an empty row edits the first empty slot
        edit(2, "Ann");
        edit(2, "Ben");
        assertEquals("Ann", name(0));
        assertEquals("Ben", name(1));

        View row = activity.getListAdapter().getView(1, null, activity.getListView());
        ((RadioButton) row.findViewById(1)).performClick();
        assertEquals(1, SharedPrefsUtil.getValue(activity, "userid", 0));
        assertEquals(1, ProductRef.userId);
        assertEquals("Ben", ProductRef.userName);
    }

    /**
     * Clicks a row, types the first name and confirms; the frame redraws the list before it is
     * read.
     */
    private void edit(int position, String name) {
        activity.getListView().performItemClick(null, position, position);
        MyDialog.firstNameEdit.setText(name);
        MyDialog.btnOK.performClick();
        frame();
    }

    private String name(int position) {
        View row = activity.getListAdapter().getView(position, null, activity.getListView());
        return ((TextView) row.findViewById(R.id.editTextName)).getText().toString();
    }
}

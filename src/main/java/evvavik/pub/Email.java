package evvavik.pub;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ui.save.SavePage;

/**
 * The user's email recipients: one row per slot with the name and address stored for it. A row's
 * tap (the activity) opens the slot's dialog.
 */
public class Email {
    public static void initData(EvvaVikActivity act) {
        int count = SharedPrefsUtil.email_names.length;
        String[] titles = new String[count];
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            String name = SharedPrefsUtil.getValue(act, SharedPrefsUtil.email_names[i] + ProductRef.userId, null);
            String address = SharedPrefsUtil.getValue(act, SharedPrefsUtil.email_items[i] + ProductRef.userId, null);
            titles[i] = name != null ? name : act.getString(R.string.email_slot, i + 1);
            values[i] = address != null ? address : "";
        }
        act.setListAdapter(new SavePage.ListAdapter(act, titles, values));
    }
}

/*
 * Builds the current user's notification slot list. There is one row per entry of
 * SharedPrefsUtil.notifi_select, titled with the stored source name. A row is marked as selected
 * when that slot's flag is set, and tapping it opens the pairing dialog for that slot.
 */
package evvavik.pub;

import android.view.View;
import android.view.ViewGroup;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ui.save.SavePage;

/**
 * The user's push notification slots: the source paired in each ("NOTIFI_NAME" + slot + user),
 * checked while notices go to it. A row's tap opens the pairing code dialog for its slot.
 */
public class Notification {
    public static void initData(final EvvaVikActivity act) {
        int count = SharedPrefsUtil.notifi_select.length;
        String[] titles = new String[count];
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            // The keys carry the user id, so each user has separate slots; for example, slot 0 of
            // user 3 is read from "NOTIFI_NAME03".
            String name = SharedPrefsUtil.getValue(act, "NOTIFI_NAME" + i + ProductRef.userId, null);
            // Without a stored name, the row falls back to the numbered label, counted from 1, so
            // slot 0 shows as 1.
            titles[i] = name != null ? name : act.getString(R.string.notification_slot, i + 1);
            values[i] = SharedPrefsUtil.getValue(act, SharedPrefsUtil.notifi_select[i] + ProductRef.userId, false)
                    ? act.getString(R.string.setting_selected) : "";
        }
        act.setListAdapter(new SavePage.ListAdapter(act, titles, values) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // The listener is attached on every bind because the row may be a recycled view
                // that belonged to another position.
                View row = super.getView(position, convertView, parent);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The slot goes into ProductRef.pos before the dialog opens, because the
                        // dialog call itself passes only the dialog's ordinal.
                        ProductRef.pos = position;
                        act.errDialog(POP.ENTER_SIX_PEN.ordinal());
                    }
                });
                return row;
            }
        });
    }
}

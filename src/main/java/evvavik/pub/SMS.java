package evvavik.pub;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ui.save.SavePage;

/**
 * The user's SMS recipients: one row per slot with the name and number stored for it. Their
 * numbers are where a result is sent (ProductRef.smsAdress). A row's tap (the activity) opens the
 * slot's dialog.
 */
public class SMS {
    public static void initData(EvvaVikActivity act) {
        int count = SharedPrefsUtil.sms_names.length;
        String[] titles = new String[count];
        String[] values = new String[count];
        ProductRef.smsAdress.clear();
        for (int i = 0; i < count; i++) {
            String name = SharedPrefsUtil.getValue(act, SharedPrefsUtil.sms_names[i] + ProductRef.userId, null);
            String number = SharedPrefsUtil.getValue(act, SharedPrefsUtil.sms_items[i] + ProductRef.userId, null);
            titles[i] = name != null ? name : act.getString(R.string.sms_slot, i + 1);
            values[i] = number != null ? number : "";
            if (number != null) {
                ProductRef.smsAdress.add(number);
            }
        }
        act.setListAdapter(new SavePage.ListAdapter(act, titles, values));
    }
}

package evvavik.ui.register;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.evvavik.dev.R;

import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.POP;
import evvavik.ui.save.SavePage;

/**
 * The registration fields, each with what is stored for it; a row opens the dialog that edits
 * it. The email and birth year come first: their dialog asks the server for a registration
 * already made. The OK button (the activity's per-frame handler) waits for the other five values.
 */
public class RegisterPage {
    private static final POP[] ITEM_POP = {POP.EMAIL_AGE_SETTING, POP.NAME_SETTING, POP.SELECT_COUNTRY,
            POP.PRODUCT_SETTING, POP.PURCHASE_DATE};
    private EvvaVikActivity activity;

    public void initData(EvvaVikActivity activity) {
        this.activity = activity;
        String[] titles = {activity.getString(R.string.reg_email_birth), activity.getString(R.string.reg_name),
                activity.getString(R.string.reg_country), activity.getString(R.string.reg_product),
                activity.getString(R.string.reg_purchase)};
        String[] values = {join(SharedPrefsUtil.REG_EMAIL, SharedPrefsUtil.REG_BIRTH),
                join(SharedPrefsUtil.REG_FIRST_NAME, SharedPrefsUtil.REG_LAST_NAME), get(SharedPrefsUtil.REG_COUNTRY),
                join(SharedPrefsUtil.REG_PRODUCT_MODEL, SharedPrefsUtil.REG_PRODUCT_SN), get(SharedPrefsUtil.REG_PURCHASE)};
        activity.setListAdapter(new SavePage.ListAdapter(activity, titles, values));
    }

    private String get(String key) {
        String value = SharedPrefsUtil.getValue(activity, key, null);
        return value == null ? "" : value;
    }

    private String join(String key1, String key2) {
        return (get(key1) + " " + get(key2)).trim();
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        activity.errDialog(ITEM_POP[position].ordinal());
        if (ITEM_POP[position] == POP.SELECT_COUNTRY) {
            // the country wheel's dialog only closes; the country chosen on it is stored then
            MyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SharedPrefsUtil.putValue(activity, SharedPrefsUtil.REG_COUNTRY, MyDialog.Country[MyDialog.iSelectCountry]);
                    ProductRef.refashScreen = true;
                }
            });
        }
    }
}

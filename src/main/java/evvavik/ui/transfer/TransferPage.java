package evvavik.ui.transfer;

import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.ListView;

import com.evvavik.dev.R;

import java.util.ArrayList;

import evvavik.LANGUAGE;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.POP;
import evvavik.pub.TemperatureUnit;
import evvavik.ui.save.SavePage;

/**
 * Base of the settings (transfer) pages: the settings of the selected product, one row each with
 * its stored value. A row opens the dialog (a POP kind) or the screen it names, or runs its own
 * action. The dialogs save the value and ask for a refresh, and the refresh builds the list
 * again, so the new value shows.
 */
public class TransferPage {
    protected EvvaVikActivity activity;
    private final ArrayList<String> titles = new ArrayList<>();
    private final ArrayList<String> values = new ArrayList<>();
    /** Per row: a POP, a SCREEN_TYPE, a Runnable, or null for a row that only shows. */
    private final ArrayList<Object> actions = new ArrayList<>();

    public void initData(EvvaVikActivity activity, float scale) {
        this.activity = activity;
        titles.clear();
        values.clear();
        actions.clear();
        addItems();
        activity.setListAdapter(new SavePage.ListAdapter(activity, titles.toArray(new String[0]),
                values.toArray(new String[0])));
    }

    /** Adds the page's rows; the base page has none. */
    protected void addItems() {
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        Object action = actions.get(position);
        if (action instanceof POP) {
            activity.errDialog(((POP) action).ordinal());
        } else if (action instanceof SCREEN_TYPE) {
            ProductRef.setScreenType((SCREEN_TYPE) action);
        } else if (action instanceof Runnable) {
            ((Runnable) action).run();
        }
    }

    public void busIdelFunction(EvvaVikActivity activity, Messenger mService, Message msg) {
    }

    protected void add(String title, String value, Object action) {
        titles.add(title);
        values.add(value == null ? "" : value);
        actions.add(action);
    }

    protected void add(int titleId, String value, Object action) {
        add(activity.getString(titleId), value, action);
    }

    protected String onOff(boolean on) {
        return activity.getString(on ? R.string.setting_on : R.string.setting_off);
    }

    /** A stored reminder time as hh:mm, or nothing while none is stored. */
    protected String time(String hourKey, String minKey) {
        int hour = SharedPrefsUtil.getValue(activity, hourKey, -1);
        return hour < 0 ? "" : String.format("%02d:%02d", hour, SharedPrefsUtil.getValue(activity, minKey, 0));
    }

    /** The one-time reminder (POP.REMINDER, saved as "alh"/"alm"), which the dialog opens at. */
    protected void addReminder() {
        ProductRef.ALARM_HR = SharedPrefsUtil.getValue(activity, "alh", ProductRef.ALARM_HR);
        ProductRef.ALARM_MIN = SharedPrefsUtil.getValue(activity, "alm", ProductRef.ALARM_MIN);
        add(R.string.setting_reminder, time("alh", "alm"), POP.REMINDER);
    }

    /**
     * The app's own settings, which every product's settings page ends with; the temperature unit
     * for the products that measure temperature (KP shares KD's unit).
     */
    protected void addCommonItems() {
        add(R.string.setting_user, ProductRef.userName, SCREEN_TYPE.INIT_TO_USERID);
        switch (PID.values()[ProductRef.select_type]) {
            case KP:
            case KD:
            case KI:
            case KE:
                add(R.string.setting_unit, activity.getString(ProductRef.Scale ? R.string.unit_celsius : R.string.unit_fahrenheit),
                        new Runnable() {
                            @Override
                            public void run() {
                                TemperatureUnit.change(activity);
                            }
                        });
                break;
            default:
                break;
        }
        int lang = SharedPrefsUtil.getValue(activity, "language" + ProductRef.userId, LANGUAGE.ENIGISH.ordinal());
        String[] names = activity.getResources().getStringArray(R.array.CONTRTY_NAME);
        add(R.string.setting_language, lang < names.length ? names[lang] : activity.getString(R.string.lang_other),
                SCREEN_TYPE.LANGUAGE);
        add(R.string.setting_sms, null, SCREEN_TYPE.SMS);
        add(R.string.setting_email, null, SCREEN_TYPE.EMAIL);
        add(R.string.setting_line, null, SCREEN_TYPE.LINE);
        add(R.string.setting_wechat, null, SCREEN_TYPE.WECHAT);
        add(R.string.setting_notification, null, SCREEN_TYPE.NOTIFICATIONS);
        add(R.string.setting_bluetooth, null, SCREEN_TYPE.BLE_SETTING);
        if (ProductRef.select_type == PID.OUWATCH.ordinal()) {
            add(R.string.setting_product, null, SCREEN_TYPE.PRODUCT_SELECTOR);
        }
        add(R.string.REGISTERATION, null, SCREEN_TYPE.PRIVACY_PAGE);
    }
}

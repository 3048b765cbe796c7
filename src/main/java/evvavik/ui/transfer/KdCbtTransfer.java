package evvavik.ui.transfer;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.POP;

/**
 * Settings of the KD thermometers' CBT modes: the fever alarm, the reminder, the feeding reminders
 * of the liquid mode and the diaper alarms of the outside-humidity mode, then the app's settings.
 */
public class KdCbtTransfer extends TransferPage {
    /** Which diaper alarm the temperature dialog sets ("" for none); DialogSwitch reads it. */
    public static String ReminderClick = "";

    @Override
    protected void addItems() {
        KdRef.setProduct(KdRef.PRODUCT.CBT);
        // the fever alarm in tenths of a degree, as the dialog saves it
        String key = (ProductRef.Scale ? "faver_alarm" : "faver_alarm_f") + KdRef.getProduct();
        final int defaultTmp = ProductRef.Scale ? 375 : 995;
        add(R.string.setting_fever_alarm, tenths(SharedPrefsUtil.getValue(activity, key, defaultTmp)), new Runnable() {
            @Override
            public void run() {
                openValueDialog("", ProductRef.Scale ? 429 : 1094, ProductRef.Scale ? 340 : 932, defaultTmp);
            }
        });
        addReminder();
        if (ProductRef.KdRfcType == KdRef.MODE.LIQUID.ordinal()) {
            addSwitch(R.string.setting_making_reminder, "reminder_making_checked");
            addSwitch(R.string.setting_serving_reminder, "reminder_serving_checked");
        }
        if (ProductRef.KdRfcType == KdRef.MODE.OUTSIDE_HUMIDITY.ordinal()) {
            addDiaper(R.string.setting_diaper2, "INIT_ITEM_REMINDER_DIAPER2", "reminder_diaper2");
            addDiaper(R.string.setting_diaper3, "INIT_ITEM_REMINDER_DIAPER3", "reminder_diaper3");
        }
        addCommonItems();
    }

    private String tenths(int value) {
        return value < 0 ? "" : String.valueOf(value / 10.0);
    }

    /** Opens the temperature dialog for the fever alarm ("") or a diaper alarm, with its bounds. */
    private void openValueDialog(String reminderClick, int max, int min, int defaultTmp) {
        ReminderClick = reminderClick;
        ProductRef.KdRfcDialogSwitchRequest = null;
        ProductRef.maxtmp = max;
        ProductRef.mintmp = min;
        ProductRef.defaultTmp = defaultTmp;
        activity.errDialog(POP.SET_TEMP_VALUE.ordinal());
    }

    /** A feeding reminder that a tap turns on or off (on while unset, as NfcD65S2Task reads it). */
    private void addSwitch(int titleId, final String key) {
        add(titleId, onOff(SharedPrefsUtil.getValue(activity, key, true)), new Runnable() {
            @Override
            public void run() {
                SharedPrefsUtil.putValue(activity, key, !SharedPrefsUtil.getValue(activity, key, true));
                ProductRef.refashScreen = true;
            }
        });
    }

    /** A diaper alarm level, kept unconverted under key (in tenths, as the dialog's wheel shows it). */
    private void addDiaper(int titleId, final String reminderClick, String key) {
        add(titleId, tenths(SharedPrefsUtil.getValue(activity, key, -1)), new Runnable() {
            @Override
            public void run() {
                openValueDialog(reminderClick, 1000, 0, 600);
            }
        });
    }
}

package evvavik.ui.transfer;

import com.evvavik.dev.R;

import java.util.Date;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.POP;

/**
 * Settings of the devices that keep their own clock and reminders (the blood pressure monitor's
 * settings block, which an NFC tap on this screen writes): the date, the time and four daily
 * reminders, the kidney and dentist pages of the blood pressure monitor, then the app's settings.
 */
public class KpmTransfer extends TransferPage {
    private static final POP[] REMINDERS = {POP.REMINDER1, POP.REMINDER2, POP.REMINDER3, POP.REMINDER4};

    @Override
    protected void addItems() {
        Date now = new Date();
        add(R.string.setting_date, ProductRef.SYSTEM_DATE ? ProductRef.myFmtDate.format(now)
                : ProductRef.YEAR + "-" + ProductRef.MONTH + "-" + ProductRef.DAY, POP.DATE);
        add(R.string.setting_time, ProductRef.SYSTEM_TIME ? ProductRef.myFmtTime.format(now)
                : String.format("%02d:%02d", ProductRef.HOURS, ProductRef.MINS), POP.TIME);

        // the reminders' keys as the time dialog saves them: "al1h"/"al1m"..., "KIal1h"... for KI
        String prefix = ProductRef.select_type == PID.KI.ordinal() ? "KIal" : "al";
        ProductRef.ALARM1_HR = SharedPrefsUtil.getValue(activity, prefix + "1h", ProductRef.ALARM1_HR);
        ProductRef.ALARM1_MIN = SharedPrefsUtil.getValue(activity, prefix + "1m", ProductRef.ALARM1_MIN);
        ProductRef.ALARM2_HR = SharedPrefsUtil.getValue(activity, prefix + "2h", ProductRef.ALARM2_HR);
        ProductRef.ALARM2_MIN = SharedPrefsUtil.getValue(activity, prefix + "2m", ProductRef.ALARM2_MIN);
        ProductRef.ALARM3_HR = SharedPrefsUtil.getValue(activity, prefix + "3h", ProductRef.ALARM3_HR);
        ProductRef.ALARM3_MIN = SharedPrefsUtil.getValue(activity, prefix + "3m", ProductRef.ALARM3_MIN);
        ProductRef.ALARM4_HR = SharedPrefsUtil.getValue(activity, prefix + "4h", ProductRef.ALARM4_HR);
        ProductRef.ALARM4_MIN = SharedPrefsUtil.getValue(activity, prefix + "4m", ProductRef.ALARM4_MIN);
        for (int i = 0; i < REMINDERS.length; i++) {
            add(activity.getString(R.string.setting_reminder_n, i + 1), time(prefix + (i + 1) + "h", prefix + (i + 1) + "m"), REMINDERS[i]);
        }

        if (ProductRef.select_type == PID.KP.ordinal()) {
            add(R.string.setting_kidney, null, SCREEN_TYPE.KIDENY);
            add(R.string.setting_dentist, null, SCREEN_TYPE.DENTIST);
        }
        addCommonItems();
    }
}

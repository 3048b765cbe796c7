package evvavik.ui.transfer;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.POP;

/** The blood pressure monitor's dentist page: the timer minutes, which its dialog sets. */
public class KpDentistTransfer extends TransferPage {
    @Override
    protected void addItems() {
        ProductRef.ALARM6_MIN = SharedPrefsUtil.getValue(activity, "ALARM6_MIN", ProductRef.ALARM6_MIN);
        add(R.string.setting_dentist_time, activity.getString(R.string.setting_minutes, ProductRef.ALARM6_MIN), POP.DENTIST_TIME);
    }
}

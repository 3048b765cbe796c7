package evvavik.ui.transfer;

import com.evvavik.dev.R;

import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.POP;

/** The blood pressure monitor's kidney page: the patient's RID, which its dialog edits. */
public class KpKidenyTransfer extends TransferPage {
    @Override
    protected void addItems() {
        SharedPrefsUtil.KIDENY_RID = SharedPrefsUtil.getValue(activity, "KIDENY_RID", SharedPrefsUtil.KIDENY_RID);
        add(R.string.setting_kidney_rid, SharedPrefsUtil.KIDENY_RID, POP.KIDENY_RID);
    }
}

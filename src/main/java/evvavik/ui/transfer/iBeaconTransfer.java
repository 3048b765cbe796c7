package evvavik.ui.transfer;

import com.evvavik.dev.R;

import java.util.HashMap;

/**
 * Settings of the pill beacon: whether the pill was marked taken (the check image the measure
 * screen's pill tap puts in ID_img for a minute), the reminder, then the app's settings.
 */
public class iBeaconTransfer extends TransferPage {
    /** The pill beacon's id; ID_img holds its check image (checkbox_on or checkbox_off). */
    public static int PillId = 0;
    public static HashMap<Integer, Integer> ID_img = new HashMap<>();

    @Override
    protected void addItems() {
        Integer img = ID_img.get(PillId);
        add(R.string.setting_pill, img != null && img == R.drawable.checkbox_on
                ? activity.getString(R.string.setting_selected) : "", null);
        addReminder();
        addCommonItems();
    }
}

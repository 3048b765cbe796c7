package evvavik.ui.measure;

import evvavik.com.mainpage.EvvaVikActivity;

/**
 * The blood pressure monitor's slot of the measure pages. Its measure screen shows the linked
 * BLE device instead (BeaconMeasure, AnimmalMeasure or MatMeasure), so this page draws only the
 * base page's nothing.
 */
public class KpMeasure extends MeasurePage {

    public KpMeasure(EvvaVikActivity activity) {
        super(activity);
    }
}

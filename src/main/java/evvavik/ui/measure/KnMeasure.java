package evvavik.ui.measure;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;

/** The KN product's measure page: its icon while the device is measuring. */
public class KnMeasure extends MeasurePage {

    public KnMeasure(EvvaVikActivity activity) {
        super(activity);
    }

    @Override
    protected int iconRes() {
        return R.drawable.main_kn;
    }
}

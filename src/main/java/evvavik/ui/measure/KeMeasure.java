package evvavik.ui.measure;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ke.KeRef;

/**
 * The KE thermometer's measure page: the mode's icon and the last reading (tenths of °C and °F in
 * ProductRef.Systolic and Diastolic), "--.-" before the first.
 */
public class KeMeasure extends MeasurePage {

    public KeMeasure(EvvaVikActivity activity) {
        super(activity);
    }

    @Override
    protected int iconRes() {
        return KeRef.itemResid[KeRef.SelectMode];
    }

    @Override
    protected String valueText() {
        return ProductRef.Systolic == 0 ? NO_VALUE : temperatureText(ProductRef.Systolic, ProductRef.Diastolic);
    }

    @Override
    protected String unitText() {
        return temperatureUnit();
    }
}

package evvavik.ui.measure;

import android.os.Message;
import android.os.Messenger;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdFunc;
import evvavik.kd.KdRef;

/**
 * The KD thermometer's measure page: the product's icon, the mode's icon and the last reading
 * (ProductRef.Systolic in tenths of °C, Diastolic in tenths of °F), "--.-" before the first.
 */
public class KdMeasure extends MeasurePage {

    public KdMeasure(EvvaVikActivity activity) {
        super(activity);
    }

    @Override
    protected int iconRes() {
        return KdRef.getIconResId();
    }

    @Override
    protected int modeRes() {
        if (ProductRef.KdRfcType < 0 || ProductRef.KdRfcType >= KdRef.MODE.values().length) {
            return 0;
        }
        return KdRef.getKdRfcTypeDrawableRes(false);
    }

    @Override
    protected String valueText() {
        return ProductRef.Systolic == 0 ? NO_VALUE : temperatureText(ProductRef.Systolic, ProductRef.Diastolic);
    }

    @Override
    protected String unitText() {
        return temperatureUnit();
    }

    @Override
    public void dataEncoderFunction(EvvaVikActivity act, Messenger mService, Message msg) {
        KdFunc.DCodeFunc(act, mService, msg);
    }
}

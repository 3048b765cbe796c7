/*
 * Draws the scale's weight through MeasurePage.doDraw, which calls valueText and unitText on every
 * frame. The service's handset, data and bus-idle messages go straight to KgFunc's static
 * handlers, so this page keeps no state of its own and reads only ProductRef's shared fields.
 */
package evvavik.ui.measure;

import android.os.Message;
import android.os.Messenger;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kg.KgFunc;

/**
 * The KG scale's measure page: the last weight (ProductRef.Weight, tenths of a kg) in the unit
 * shown (ProductRef.WeiUnit[iWeiUnitShow]), "--.-" before the first.
 */
public class KgMeasure extends MeasurePage {

    public KgMeasure(EvvaVikActivity activity) {
        super(activity);
    }

    @Override
    protected int iconRes() {
        return R.drawable.main_kg;
    }

    @Override
    protected String valueText() {
        // A stored weight of zero counts as no reading and shows NO_VALUE. Otherwise getWeight's
        // result is divided by ten for one decimal, so 725 is drawn as 72.5.
        return ProductRef.Weight == 0 ? NO_VALUE : String.format("%.1f", ProductRef.getWeight(ProductRef.Weight) / 10.0);
    }

    @Override
    protected String unitText() {
        // iWeiUnitShow must be a valid index into WeiUnit; KbMeasure's tap keeps it one by cycling
        // it modulo the array length.
        return ProductRef.WeiUnit[ProductRef.iWeiUnitShow];
    }

    @Override
    public void handsetDetectFunction(EvvaVikActivity act, Messenger mService, Message msg) {
        KgFunc.HandsetFunction(act, mService, msg);
    }

    @Override
    public void dataEncoderFunction(EvvaVikActivity act, Messenger mService, Message msg) {
        KgFunc.DCodeFunc(act, mService, msg);
    }

    @Override
    public void busIdelFunction(EvvaVikActivity act, Messenger mService, Message msg) {
        KgFunc.busIdelFunction(act, mService, msg);
    }
}

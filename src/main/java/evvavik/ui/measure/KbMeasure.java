package evvavik.ui.measure;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * The body scale's measure page, which also shows its result: the last weight and BMI
 * (ProductRef.Bmi, tenths). A tap on the unit switches kg, lb and st, kept per product as
 * "wei_unit" + select_type, where the main screen reads it back.
 */
public class KbMeasure extends KgMeasure {

    public KbMeasure(EvvaVikActivity activity) {
        super(activity);
    }

    @Override
    protected int iconRes() {
        return R.drawable.main_kb;
    }

    @Override
    protected String statusText() {
        return ProductRef.Bmi == 0 ? null : String.format("BMI %.1f", ProductRef.Bmi / 10.0);
    }

    /** The unit's area: around the unit text, as wide as four of its letters. */
    private Rect unitRect() {
        int size = unitPOS[2];
        return new Rect(unitPOS[0] - 2 * size, unitPOS[1] - size, unitPOS[0] + 2 * size, unitPOS[1] + size / 2);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if (unitRect().contains((int) event.getX(), (int) event.getY())) {
            ProductRef.iWeiUnitShow = (ProductRef.iWeiUnitShow + 1) % ProductRef.WeiUnit.length;
            SharedPrefsUtil.putValue(context, "wei_unit" + ProductRef.select_type, ProductRef.iWeiUnitShow);
        }
    }
}

package evvavik.ui.measure;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Message;
import android.os.Messenger;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ki.KiFunc;
import evvavik.ki.KiRef;

/**
 * The KI thermometer's measure page, the one with buttons: start/stop (a measurement through the
 * headset port), the mode icon (forehead or object), and SMS and email, which act only once a
 * reading is in (ProductRef.GET_TEMPER). The activity's onTouchEvent acts on taps in these areas.
 * The reading is ProductRef.Systolic (tenths of °C) and Diastolic (tenths of °F).
 */
public class KiMeasure extends MeasurePage {

    public KiMeasure(EvvaVikActivity activity) {
        super(activity);
    }

    @Override
    public Rect startStopBtnRccts() {
        return startRect;
    }

    @Override
    public Rect modeBtnRccts() {
        return modeRect;
    }

    @Override
    public Rect smsBtnRccts() {
        return smsRect;
    }

    @Override
    public Rect emailBtnRccts() {
        return emailRect;
    }

    @Override
    public void doDraw(EvvaVikActivity act, Canvas canvas) {
        super.doDraw(act, canvas);
        if (KiFunc.isMeasure) {
            drawButton(canvas, startRect, act.getString(R.string.measure_stop), Color.rgb(200, 40, 40));
        } else {
            // without the device in the headset port a measurement cannot start
            drawButton(canvas, startRect, act.getString(R.string.measure_start),
                    ProductRef.headsetPlugged ? Color.rgb(40, 150, 60) : Color.GRAY);
        }
        int alpha = ProductRef.GET_TEMPER ? 255 : 100;
        drawIcon(canvas, R.drawable.view_sms, smsRect, alpha);
        drawIcon(canvas, R.drawable.view_email, emailRect, alpha);
    }

    @Override
    protected int iconRes() {
        return R.drawable.main_ki;
    }

    @Override
    protected int modeRes() {
        return KiRef.itemResid[KiRef.SelectMode];
    }

    @Override
    protected String valueText() {
        return ProductRef.GET_TEMPER ? temperatureText(ProductRef.Systolic, ProductRef.Diastolic) : NO_VALUE;
    }

    @Override
    protected String unitText() {
        return temperatureUnit();
    }

    @Override
    public void handsetDetectFunction(EvvaVikActivity act, Messenger mService, Message msg) {
        KiFunc.HandsetFunction(act, mService, msg);
    }

    @Override
    public void dataEncoderFunction(EvvaVikActivity act, Messenger mService, Message msg) {
        KiFunc.DCodeFunc(act, mService, msg);
    }

    @Override
    public void busIdelFunction(EvvaVikActivity act, Messenger mService, Message msg) {
        KiFunc.busIdelFunction(act, mService, msg);
    }

    /** The audio link failed: the measurement in progress ends. */
    @Override
    public void audioErrFunction(EvvaVikActivity act, Messenger mService, Message msg) {
        KiFunc.isMeasure = false;
        ProductRef.refashScreen = true;
    }
}

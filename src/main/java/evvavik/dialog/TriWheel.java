package evvavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvavik.dev.R;

import evvavik.com.wheel.WheelView;

/**
 * A dialog with an image, a text and three wheels, shown as soon as it is made. The caller fills
 * the wheels and sets the buttons (both close it until then) through the static getters, which
 * reach the last TriWheel made. wheelData is the number the wheels stand for; it outlives the
 * dialog, so the next one opens at it.
 */
public class TriWheel extends Dialog {

    private static ImageView imgMsg;
    private static TextView textMsg;
    private static WheelView wheel1;
    private static WheelView wheel2;
    private static WheelView wheel3;
    private static Button btnOK;
    private static Button btnCancel;
    private static int wheelData;

    public TriWheel(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_dialog);
        imgMsg = findViewById(R.id.typeView);
        textMsg = findViewById(R.id.msgTxt);
        wheel1 = findViewById(R.id.wheel1);
        wheel2 = findViewById(R.id.wheel2);
        wheel3 = findViewById(R.id.wheel3);
        btnOK = findViewById(R.id.btnOK);
        btnCancel = findViewById(R.id.btnCancel);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        };
        btnOK.setOnClickListener(close);
        btnCancel.setOnClickListener(close);
        for (View view : new View[]{imgMsg, textMsg, findViewById(R.id.wheels), wheel1, wheel2, wheel3, btnOK, btnCancel}) {
            view.setVisibility(View.VISIBLE);
        }
        show();
    }

    public static ImageView getImgMsg() {
        return imgMsg;
    }

    public static TextView getTextMsg() {
        return textMsg;
    }

    public static WheelView getWheel1() {
        return wheel1;
    }

    public static WheelView getWheel2() {
        return wheel2;
    }

    public static WheelView getWheel3() {
        return wheel3;
    }

    public static Button getBtnOK() {
        return btnOK;
    }

    public static Button getBtnCancel() {
        return btnCancel;
    }

    public static int getWheelData() {
        return wheelData;
    }

    public static void setWheelData(int data) {
        wheelData = data;
    }
}

package evvavik.com.mainpage;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Message;
import android.os.Messenger;
import android.view.MotionEvent;

import com.evvavik.dev.R;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.kd.KdRef;
import evvavik.ou21010518.AsyncBitmapLoader;

/**
 * The product page, drawn on the surface: one icon per product in a grid. Tapping an icon selects
 * that product and opens its home screen. The "front" icon, framed, is the product last chosen,
 * read from an NFC tag or connected over BLE (setRotate).
 */
public class Evvavik {
    private static final int[] ICONS = {R.drawable.main_kp, R.drawable.main_kd122, R.drawable.main_kd,
            R.drawable.main_dtt, R.drawable.main_ki, R.drawable.main_kg, R.drawable.main_kn, R.drawable.main_kb};
    private static final int[] NAMES = {R.string.kp, R.string.kd_cbt, R.string.kd_bbt, R.string.dtt,
            R.string.ki, R.string.kg, R.string.kn, R.string.kb};
    private static final PID[] PIDS = {PID.KP, PID.KD, PID.KD, PID.KD, PID.KI, PID.KG, PID.KN, PID.KB};
    /** The KD model an icon stands for; null for the other products. */
    private static final KdRef.PRODUCT[] KD_PRODUCTS = {null, KdRef.PRODUCT.CBT, KdRef.PRODUCT.BBT,
            KdRef.PRODUCT.DTT, null, null, null, null};
    // grid in design pixels, portrait (0) and landscape (1): columns, left, top, cell width, cell height, icon size
    private static final int[][] gridPos = {
            {2, 0, 260, 540, 400, 280},
            {4, 0, 180, 480, 420, 280},
    };

    private static String[] names = new String[ICONS.length];
    private static int[][] iconPos = new int[ICONS.length][2];
    private static int iconSize;
    private static Rect[] buttomRccts = new Rect[0];
    private static int front = 1;
    private static Paint paintName = new Paint();
    private static Paint paintFront = new Paint();

    public static void InitScreenIcon(Activity act) {
        for (int i = 0; i < ICONS.length; i++) {
            names[i] = act.getString(NAMES[i]);
        }
    }

    public static void POSInit(int orientation, float scaleX, float scaleY, int listLength) {
        int[] g = gridPos[orientation];
        iconSize = (int) (g[5] * Math.min(scaleX, scaleY));
        for (int i = 0; i < ICONS.length; i++) {
            int cellX = (int) ((g[1] + (i % g[0]) * g[3]) * scaleX);
            int cellY = (int) ((g[2] + (i / g[0]) * g[4]) * scaleY);
            iconPos[i][0] = cellX + ((int) (g[3] * scaleX) - iconSize) / 2;
            iconPos[i][1] = cellY;
        }
    }

    public static void paintInit(Typeface tf, float scaleX) {
        paintName = new Paint();
        paintName.setColor(Color.WHITE);
        paintName.setAntiAlias(true);
        paintName.setTypeface(tf);
        paintName.setTextSize(40 * scaleX);
        paintName.setTextAlign(Paint.Align.CENTER);
        paintFront = new Paint();
        paintFront.setColor(Color.YELLOW);
        paintFront.setStyle(Paint.Style.STROKE);
        paintFront.setStrokeWidth(6 * scaleX);
    }

    /** The touch areas of the icons, from the positions POSInit set. */
    public static void initbuttomRccts() {
        buttomRccts = new Rect[ICONS.length];
        for (int i = 0; i < ICONS.length; i++) {
            buttomRccts[i] = new Rect(iconPos[i][0], iconPos[i][1], iconPos[i][0] + iconSize, iconPos[i][1] + iconSize);
        }
    }

    public static void doDraw(Activity act, Canvas canvas, boolean isPortrait) {
        for (int i = 0; i < buttomRccts.length; i++) {
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(act, ICONS[i], iconSize, iconSize),
                    iconPos[i][0], iconPos[i][1], null);
            canvas.drawText(names[i] == null ? "" : names[i], buttomRccts[i].centerX(),
                    buttomRccts[i].bottom + paintName.getTextSize(), paintName);
            if (i == front) {
                canvas.drawRect(buttomRccts[i], paintFront);
            }
        }
    }

    /** A tap that lifts on an icon selects its product. */
    public static void onTouchEvent(Activity act, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return;
        }
        for (int i = 0; i < buttomRccts.length; i++) {
            if (buttomRccts[i].contains((int) event.getX(), (int) event.getY())) {
                select(i);
                return;
            }
        }
    }

    /** Selects the product of icon i and opens its home screen: history for KD and KE, the main screen otherwise. */
    private static void select(int i) {
        front = i;
        ProductRef.select_type = PIDS[i].ordinal();
        ProductRef.curPID = PIDS[i];
        if (KD_PRODUCTS[i] != null) {
            KdRef.setProduct(KD_PRODUCTS[i]);
        }
        ProductRef.setScreenType(PIDS[i] == PID.KD || PIDS[i] == PID.KE ? SCREEN_TYPE.HISTORY : SCREEN_TYPE.MAIN);
    }

    /** A reading that arrives on the product page goes to the measure screen of the selected product. */
    public static void dataEncoderFunction(Activity act, Messenger mService, Message msg) {
        ProductRef.screen_type = SCREEN_TYPE.MEASURE.ordinal();
    }

    /** The product page has no work while the device link is idle. */
    public static void busIdelFunction(Activity act, Messenger mService, Message msg) {
    }

    /** After an NFC read: shows the result of the product read. */
    public static void switchPage() {
        ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
        ProductRef.refashScreen = true;
    }

    /** Frames the icon of the product read from an NFC tag; false when the page has no icon for it. */
    public static boolean isNFC_Product(Activity act, PID pid) {
        int i = iconOf(pid);
        if (i >= 0) {
            front = i;
        }
        return i >= 0;
    }

    /** Frames the icon of the selected product. */
    public static void setRotate(Activity act) {
        int i = iconOf(PID.values()[ProductRef.select_type]);
        if (i >= 0) {
            front = i;
        }
    }

    /** Frames the given icon. */
    public static void setRotate(Activity act, int resId) {
        for (int i = 0; i < ICONS.length; i++) {
            if (ICONS[i] == resId) {
                front = i;
            }
        }
    }

    private static int iconOf(PID pid) {
        for (int i = 0; i < PIDS.length; i++) {
            if (PIDS[i] == pid && (KD_PRODUCTS[i] == null || KD_PRODUCTS[i] == KdRef.getProduct())) {
                return i;
            }
        }
        return -1;
    }
}

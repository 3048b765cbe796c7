package evvavik.ui.measure;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.MotionEvent;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.AsyncBitmapLoader;

/**
 * Base of the measure pages, which the activity draws on its surface on the measure screen. It
 * holds the layout tables (row 0 portrait 1080x1920, row 1 landscape 1920x1080, in design pixels)
 * and the scaled areas that POSInit works out from them. doDraw draws the product icon, the mode
 * icon, the reading with its unit and a status line; a page with buttons draws them too and gives
 * their areas, which the activity's onTouchEvent checks. A page without a button gives null. The
 * service's messages of the measure screen come here; a page that has no use for one keeps the
 * empty body.
 */
public class MeasurePage {
    protected EvvaVikActivity context;

    // x, y, width, height
    private static final int[][] iconPos = {{60, 420, 200, 200}, {80, 240, 160, 160}};
    private static final int[][] modePos = {{820, 420, 200, 200}, {1680, 240, 160, 160}};
    private static final int[][] startPos = {{340, 1280, 400, 160}, {760, 820, 400, 120}};
    private static final int[][] smsPos = {{140, 1280, 160, 160}, {300, 800, 130, 130}};
    private static final int[][] emailPos = {{780, 1280, 160, 160}, {1490, 800, 130, 130}};
    // centre x, baseline y, text size
    private static final int[][] valuePos = {{540, 1000, 260}, {960, 600, 240}};
    private static final int[][] unitPos = {{540, 1110, 80}, {960, 700, 70}};
    private static final int[][] statusPos = {{540, 1200, 60}, {960, 780, 50}};

    protected Rect iconRect, modeRect, startRect, smsRect, emailRect;
    protected int[] valuePOS = new int[3];
    protected int[] unitPOS = new int[3];
    protected int[] statusPOS = new int[3];
    protected float scale = 1f;

    protected Paint paintValue = new Paint();
    protected Paint paintText = new Paint();
    protected Paint paintButton = new Paint();
    protected Paint paintIcon = new Paint();

    public MeasurePage(EvvaVikActivity activity) {
        context = activity;
    }

    /** pos is the table row (0 portrait, 1 landscape); wR and hR scale the design sizes. */
    public void POSInit(int pos, float wR, float hR, int width, int height) {
        scale = Math.min(wR, hR);
        iconRect = rect(iconPos[pos], wR, hR);
        modeRect = rect(modePos[pos], wR, hR);
        startRect = rect(startPos[pos], wR, hR);
        smsRect = rect(smsPos[pos], wR, hR);
        emailRect = rect(emailPos[pos], wR, hR);
        text(valuePOS, valuePos[pos], wR, hR);
        text(unitPOS, unitPos[pos], wR, hR);
        text(statusPOS, statusPos[pos], wR, hR);
    }

    /** Scaled by wR and hR at its corner; the size keeps its shape, scaled by the smaller ratio. */
    private Rect rect(int[] p, float wR, float hR) {
        int x = (int) (p[0] * wR);
        int y = (int) (p[1] * hR);
        return new Rect(x, y, x + (int) (p[2] * scale), y + (int) (p[3] * scale));
    }

    private void text(int[] to, int[] p, float wR, float hR) {
        to[0] = (int) (p[0] * wR);
        to[1] = (int) (p[1] * hR);
        to[2] = (int) (p[2] * scale);
    }

    public void paintInit(Typeface typeface) {
        paintValue = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintValue.setColor(Color.WHITE);
        paintValue.setTypeface(typeface);
        paintValue.setTextAlign(Paint.Align.CENTER);
        paintValue.setTextSize(valuePOS[2]);
        paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setColor(Color.LTGRAY);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setTextSize(unitPOS[2]);
        paintButton = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintIcon = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /** The areas of the page's buttons, or null where the page has none. */
    public Rect startStopBtnRccts() {
        return null;
    }

    public Rect modeBtnRccts() {
        return null;
    }

    public Rect smsBtnRccts() {
        return null;
    }

    public Rect emailBtnRccts() {
        return null;
    }

    public void doDraw(EvvaVikActivity act, Canvas canvas) {
        drawIcon(canvas, iconRes(), iconRect, 255);
        drawIcon(canvas, modeRes(), modeRect, 255);
        canvas.drawText(valueText(), valuePOS[0], valuePOS[1], paintValue);
        paintText.setTextSize(unitPOS[2]);
        canvas.drawText(unitText(), unitPOS[0], unitPOS[1], paintText);
        String status = statusText();
        if (status != null) {
            paintText.setTextSize(statusPOS[2]);
            canvas.drawText(status, statusPOS[0], statusPOS[1], paintText);
        }
    }

    /** A touch on the measure screen (the activity passes on only a lifted finger). */
    public void onTouchEvent(MotionEvent event) {
    }

    public void handsetDetectFunction(EvvaVikActivity act, Messenger mService, Message msg) throws RemoteException {
    }

    public void dataEncoderFunction(EvvaVikActivity act, Messenger mService, Message msg) throws RemoteException {
    }

    public void busIdelFunction(EvvaVikActivity act, Messenger mService, Message msg) throws RemoteException {
    }

    public void audioErrFunction(EvvaVikActivity act, Messenger mService, Message msg) {
    }

    /** The drawable of the product, or 0 for none. */
    protected int iconRes() {
        return 0;
    }

    /** The drawable of the mode, or 0 for none. */
    protected int modeRes() {
        return 0;
    }

    protected String valueText() {
        return "";
    }

    protected String unitText() {
        return "";
    }

    /** A line under the unit, or null for none. */
    protected String statusText() {
        return null;
    }

    /** Draws a drawable into r; alpha 255 for a button that acts, 100 for one that does not. */
    protected void drawIcon(Canvas canvas, int resId, Rect r, int alpha) {
        if (resId == 0 || r == null) {
            return;
        }
        paintIcon.setAlpha(alpha);
        canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, resId, r.width(), r.height()),
                r.left, r.top, paintIcon);
    }

    /** A button drawn as a rounded box with its label. */
    protected void drawButton(Canvas canvas, Rect r, String label, int color) {
        paintButton.setColor(color);
        canvas.drawRoundRect(r.left, r.top, r.right, r.bottom, r.height() / 4f, r.height() / 4f, paintButton);
        paintText.setTextSize(r.height() / 2f);
        int textColor = paintText.getColor();
        paintText.setColor(Color.WHITE);
        canvas.drawText(label, r.centerX(), r.centerY() + r.height() / 6f, paintText);
        paintText.setColor(textColor);
    }

    /** A temperature kept in tenths of °C and of °F, in the unit set (ProductRef.Scale true for °C). */
    protected static String temperatureText(int celsius10, int fahrenheit10) {
        return String.format("%.1f", (ProductRef.Scale ? celsius10 : fahrenheit10) / 10f);
    }

    protected static String temperatureUnit() {
        return ProductRef.Scale ? "°C" : "°F";
    }

    /** No reading yet. */
    protected static final String NO_VALUE = "--.-";
}

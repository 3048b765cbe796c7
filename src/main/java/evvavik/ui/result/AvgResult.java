/*
 * Computes and draws the average. POSInit scales the layout, then paintInit sets the paints from
 * the sizes that POSInit worked out and loads the mode labels. On each frame doDraw asks the
 * database again only when kd_Avg_mode or Scale has changed since the last load, then draws the
 * box, the mode button, the value with its unit, and the count. avgBtnRccts gives the button's
 * scaled area for hit-testing taps.
 */
package evvavik.ui.result;

import android.app.ListActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.evvavik.dev.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import evvavik.com.mainpage.APP;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;

/**
 * The RESULT_AVG screen: the average of the saved KD readings of the current database in the
 * current mode (ProductRef.KdRfcType, the heartrate column), those the history lists. The button
 * at the top steps ProductRef.kd_Avg_mode through all readings, the last 7 days and the last 30
 * days.
 */
public class AvgResult extends ResultPage {
	/** Days looked back per kd_Avg_mode; 0 takes every reading. */
	private static final int[] AVG_DAYS = {0, 7, 30};
	// x, y, width, height
	private static final int[][] avgBtnPos = {{140, 180, 200, 60}, {300, 110, 200, 60}};
	/**
	 * Indexes 0 and 1 hold x and y, 2 and 3 hold width and height, all scaled in POSInit.
	 */
	private final int[] avgBtnPOS = new int[4];

	private final Paint paintBG1 = new Paint();
	private final Paint paintBtn = new Paint();
	private final Paint paintValue = new Paint();
	private final Paint paintUnit = new Paint();
	private final Paint paintText = new Paint();

	/**
	 * The mode and unit that the cached average belongs to; -1 makes the first doDraw query the
	 * database.
	 */
	private int loadedMode = -1;
	private boolean loadedScale;
	private int count;
	private String show_str;
	private String[] modes;

	public AvgResult(ListActivity activity) {
		super(activity);
	}

	@Override
	public void POSInit(int pos, float wR, float hR, int width) {
		// Text grows with the square root of the smaller ratio, so it grows more slowly than the
		// layout: at R 2.25 the 120 size becomes 180.
		float R = (wR < hR) ? wR : hR;
		text_Scale = (float) Math.sqrt(R);
		resultBg1[0] = (int) (resultBg1_default[pos][0] * wR);
		resultBg1[1] = (int) (resultBg1_default[pos][1] * hR);
		resultBg2[0] = (int) (resultBg2_default[pos][0] * wR);
		resultBg2[1] = (int) (resultBg2_default[pos][1] * hR);
		// Even entries scale by wR and odd ones by hR, so the portrait button's width of 200
		// becomes 450 at wR 2.25.
		for (int i = 0; i < 2; i++) {
			avgBtnPOS[i * 2] = (int) (avgBtnPos[pos][i * 2] * wR);
			avgBtnPOS[i * 2 + 1] = (int) (avgBtnPos[pos][i * 2 + 1] * hR);
			mainMeasurePOS[i * 2] = (int) (mainMeasurPos[pos][i * 2] * wR);
			mainMeasurePOS[i * 2 + 1] = (int) (mainMeasurPos[pos][i * 2 + 1] * hR);
		}
		resutlSmPOS[0] = (int) (resutlSmPos[pos][0] * wR);
		resutlSmPOS[1] = (int) (resutlSmPos[pos][1] * hR);
		resutlTextSize = (int) (120 * text_Scale);
		resutlSmTextSize = (int) (30 * text_Scale);
	}

	@Override
	public void paintInit(Typeface typeface) {
		// Needs POSInit to have run first, because it reads resutlTextSize and resutlSmTextSize.
		paintBG1.setColor(APP.resultBg1Color);
		paintBtn.setColor(Color.argb(255, 104, 77, 0));
		paintValue.setColor(Color.argb(255, 104, 77, 0));
		paintValue.setAntiAlias(true);
		paintValue.setTypeface(typeface);
		paintValue.setTextAlign(Paint.Align.CENTER);
		paintValue.setTextSize(resutlTextSize);
		paintUnit.setColor(Color.argb(255, 104, 77, 0));
		paintUnit.setAntiAlias(true);
		paintUnit.setTextSize(50 * text_Scale);
		paintText.setColor(Color.BLACK);
		paintText.setAntiAlias(true);
		paintText.setTextAlign(Paint.Align.CENTER);
		paintText.setTextSize(resutlSmTextSize);
		// One label per kd_Avg_mode; doDraw picks one by loadedMode.
		modes = context.getResources().getStringArray(R.array.avg_modes);
	}

	@Override
	public Rect avgBtnRccts() {
		return new Rect(avgBtnPOS[0], avgBtnPOS[1], avgBtnPOS[0] + avgBtnPOS[2], avgBtnPOS[1] + avgBtnPOS[3]);
	}

	@Override
	public void doDraw(Canvas canvas, boolean isFinal) {
		// The cache is keyed only on mode and unit, so the query stays off the per-frame path.
		if (loadedMode != ProductRef.kd_Avg_mode || loadedScale != ProductRef.Scale)
			loadAverage();
		canvas.drawRect(resultBg1[0], resultBg1[1], resultBg2[0], resultBg2[1], paintBG1);

		Rect btn = avgBtnRccts();
		canvas.drawRect(btn, paintBtn);
		// paintText is shared: white here for the button label, set back to black below for the
		// count.
		paintText.setColor(Color.WHITE);
		canvas.drawText(modes[loadedMode], btn.centerX(), btn.centerY() + resutlSmTextSize / 3, paintText);

		int x = mainMeasurePOS[0];
		int y = mainMeasurePOS[1] + resutlTextSize / 3;
		canvas.drawText(show_str, x, y, paintValue);
		// The unit sign starts 5 px past the right edge of the centred value.
		canvas.drawText(ProductRef.Scale ? "\u2103" : "\u2109", x + paintValue.measureText(show_str) / 2 + 5, y, paintUnit);
		paintText.setColor(Color.BLACK);
		canvas.drawText(context.getString(R.string.avg_count, count), resutlSmPOS[0], resutlSmPOS[1], paintText);
	}

	/**
	 * Averages the °C (systonic) or °F (diastonic) column of the current mode's readings in the
	 * kd_Avg_mode's period.
	 * BBT readings are kept in hundredths of a degree, the others in tenths.
	 */
	private void loadAverage() {
		// The keys are stored before the query so that the cache matches what was read.
		loadedMode = ProductRef.kd_Avg_mode;
		loadedScale = ProductRef.Scale;
		String selection = "heartrate = ?";
		String[] args = {String.valueOf(ProductRef.KdRfcType)};
		// Mode 0 has no date bound. Otherwise the cutoff is formatted as yyyy-MM-dd HH:mm, whose
		// text order follows time order, so >= compares as dates.
		if (AVG_DAYS[loadedMode] > 0) {
			Calendar from = Calendar.getInstance();
			from.add(Calendar.DAY_OF_MONTH, -AVG_DAYS[loadedMode]);
			selection += " AND mydatetime >= ?";
			args = new String[]{args[0], new SimpleDateFormat("yyyy-MM-dd HH:mm").format(from.getTime())};
		}
		// One database per KD product and user: KdRef's name followed by userId.
		SQLiteDatabase db = new DBConnection(context, KdRef.getDatabaseName() + ProductRef.userId).getReadableDatabase();
		Cursor c = db.query("resultdata", new String[]{loadedScale ? "systonic" : "diastonic"}, selection, args, null, null, null);
		// The sum is a long so that adding many readings cannot overflow.
		long sum = 0;
		count = c.getCount();
		while (c.moveToNext())
			sum += c.getInt(0);
		c.close();
		db.close();
		// BBT keeps hundredths and shows two decimals. For the others, a sum of 730 over 2
		// readings gives 365 / 10 = 36.5.
		boolean bbt = KdRef.getProduct() == KdRef.PRODUCT.BBT;
		if (count == 0)
			show_str = bbt ? "--.--" : "--.-";
		else
			show_str = String.format(bbt ? "%4.2f" : "%3.1f", sum / (double) count / (bbt ? 100.0 : 10.0));
	}
}

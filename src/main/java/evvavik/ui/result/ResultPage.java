package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * Base of the result pages, which the activity draws on its surface. It holds the layout tables
 * (row 0 portrait 480x800, row 1 landscape 800x480; x, y[, width, height]) and the scaled
 * positions that a page's POSInit works out from them. context and resultBg2 are static, because
 * KdBbtResult's static helpers use them.
 */
public class ResultPage {
	protected static ListActivity context;
	/**
	 * The frame's scales are for its 1080x1920 design (ButtonPosition); the result tables are for
	 * 480x800. These turn the frame's scale of the short and the long side into the pages' own.
	 */
	public static final float[] FRAME_TO_PAGE = {1080f / 480, 1920f / 800};

	protected float text_Scale = 1f;
	protected int resutlTextSize;
	protected int resutlSmTextSize;

	// centre x, centre y, width, height
	protected int[][] mainMeasurPos = {{240, 380, 300, 300}, {400, 230, 250, 250}};
	protected int[] mainMeasurePOS = new int[4];
	// the value, right-aligned
	protected int[][] resutlPos = {{400, 500}, {680, 430}};
	protected int[] resutlPOS = new int[2];
	protected int[] resutlPOS2 = new int[2];
	protected int[][] resutlUnitPos = {{455, 560}, {760, 380}};
	protected int[] resutlUnitPOS = new int[2];
	protected int[][] typeIconPos = {{380, 170, 60, 60}, {680, 100, 50, 50}};
	protected int[] typeIconPOS = new int[4];
	protected int[][] resutlSmPos = {{240, 540}, {400, 330}};
	protected int[] resutlSmPOS = new int[2];
	// the background box: top-left corner, bottom-right corner, and the strip under it
	protected int[][] resultBg1_default = {{10, 150}, {20, 90}};
	protected int[] resultBg1 = new int[2];
	protected int[][] resultBg2_default = {{470, 600}, {780, 360}};
	protected static int[] resultBg2 = new int[2];
	protected int[][] line_default = {{0, 10}, {0, 10}};
	protected int[] line = new int[2];
	protected int[][] timePos = {{300, 585}, {420, 345}};
	protected int[] timePOS = new int[2];
	protected int[][] datePos = {{150, 585}, {250, 345}};
	protected int[] datePOS = new int[2];
	protected int[][] uidPos = {{240, 625}, {400, 380}};
	protected int[] uidPOS = new int[2];
	// the product or mode icon
	protected int[][] heartPos = {{100, 170, 80, 80}, {100, 100, 60, 60}};
	protected int[] heartPOS = new int[4];
	protected int[][] emailIconPos = {{165, 170, 40, 40}, {330, 100, 40, 40}};
	protected int[] emailIconPOS = new int[4];
	protected int[][] smsIconPos = {{195, 170, 40, 40}, {360, 100, 40, 40}};
	protected int[] smsIconPOS = new int[4];
	// the gauge column: x, y, width, height
	protected int[][] gaugeHgPos = {{25, 190, 35, 360}, {40, 110, 35, 230}};
	protected int[] gaugeHgPOS = new int[4];

	public ResultPage(ListActivity activity) {
		context = activity;
	}

	/** pos is the table row (0 portrait, 1 landscape); wR and hR scale the design sizes. */
	public void POSInit(int pos, float wR, float hR, int width) {
	}

	public void paintInit(Typeface typeface) {
	}

	public void doDraw(Canvas canvas, boolean isFinal) {
	}

	/** The areas of the page's buttons, or null where the page has none. */
	public Rect Btn1Rccts() {
		return null;
	}

	public Rect Btn2Rccts() {
		return null;
	}

	public Rect Btn3Rccts() {
		return null;
	}

	public Rect avgBtnRccts() {
		return null;
	}
}

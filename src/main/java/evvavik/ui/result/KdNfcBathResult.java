package evvavik.ui.result;

import android.app.ListActivity;

/**
 * The NFC bath thermometer's result page. Its page and button index start over whenever the
 * screen changes.
 */
public class KdNfcBathResult extends ResultPage {
	private static int page = 0;
	private static int btnIndex = 0;

	public KdNfcBathResult(ListActivity activity) {
		super(activity);
	}

	public static void resetPage() {
		page = 0;
	}

	public static void resetBtnIndex() {
		btnIndex = 0;
	}
}

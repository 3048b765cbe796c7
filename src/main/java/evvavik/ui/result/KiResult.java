package evvavik.ui.result;

import android.app.ListActivity;

/**
 * Result page that the activity builds but that no screen of this build draws (the RESULT screen
 * uses the KD pages).
 */
public class KiResult extends ResultPage {
	public KiResult(ListActivity activity) {
		super(activity);
	}
}

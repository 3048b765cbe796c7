package evvavik.ui.save;

import android.app.ListActivity;

/**
 * Save page that the activity builds but that no screen of this build shows (SAVE always uses
 * the KD page).
 */
public class KsSave extends SavePage {
	public KsSave(ListActivity context) {
		super(context);
	}
}

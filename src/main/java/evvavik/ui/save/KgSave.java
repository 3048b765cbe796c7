package evvavik.ui.save;

import android.app.ListActivity;

/**
 * Save page that the activity builds but that no screen of this build shows (SAVE always uses
 * the KD page).
 */
public class KgSave extends SavePage {
	public KgSave(ListActivity context) {
		super(context);
	}
}

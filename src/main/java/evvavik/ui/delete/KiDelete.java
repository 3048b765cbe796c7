package evvavik.ui.delete;

import android.app.ListActivity;

/**
 * Delete page that the activity builds but that no screen of this build fills.
 */
public class KiDelete extends DeletePage
{
	public KiDelete(ListActivity context)
	{
		super(context);
	}
}

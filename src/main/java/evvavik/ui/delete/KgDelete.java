package evvavik.ui.delete;

import android.app.ListActivity;

/**
 * Delete page that the activity builds but that no screen of this build fills.
 */
public class KgDelete extends DeletePage
{
	public KgDelete(ListActivity context)
	{
		super(context);
	}
}

package evvavik.ui.delete;

import android.app.ListActivity;

/**
 * Delete page that the activity builds but that no screen of this build fills.
 */
public class KeDelete extends DeletePage
{
	public KeDelete(ListActivity context)
	{
		super(context);
	}
}

package evvavik.ui.history;

import android.app.ListActivity;

/**
 * History page that the activity builds but that no screen of this build fills.
 */
public class KpHistory extends HistoryPage
{
	public KpHistory(ListActivity context)
	{
		super(context);
	}
}

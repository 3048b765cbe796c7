package evvavik.ui.history;

import android.app.ListActivity;

/**
 * History page that the activity builds but that no screen of this build fills.
 */
public class KgHistory extends HistoryPage
{
	public KgHistory(ListActivity context)
	{
		super(context);
	}
}

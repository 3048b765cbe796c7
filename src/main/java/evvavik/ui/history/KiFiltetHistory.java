package evvavik.ui.history;

import android.app.ListActivity;

/**
 * History page that the activity builds but that no screen of this build fills.
 */
public class KiFiltetHistory extends HistoryPage
{
	public KiFiltetHistory(ListActivity context)
	{
		super(context);
	}
}

package evvavik.ui.history;

import android.app.ListActivity;

/**
 * History page that the activity builds but that no screen of this build fills.
 */
public class KlHistory extends HistoryPage
{
	public KlHistory(ListActivity context)
	{
		super(context);
	}
}

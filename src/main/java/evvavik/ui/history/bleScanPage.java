package evvavik.ui.history;

import android.app.ListActivity;

/**
 * History page that the activity builds but that no screen of this build fills.
 */
public class bleScanPage extends HistoryPage
{
	public bleScanPage(ListActivity context)
	{
		super(context);
	}
}

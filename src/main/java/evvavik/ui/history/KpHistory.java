package evvavik.ui.history;

import android.app.ListActivity;

/**
 * History page that the activity builds but that no screen of this build fills.
 */
public class KpHistory extends HistoryPage
{
	/** Set by DialogSwitch's MEM_READ dialog: true when the memory read resumes. */
	public static boolean isResume;

	public KpHistory(ListActivity context)
	{
		super(context);
	}
}

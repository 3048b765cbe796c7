package evvavik.ui.history;

import android.app.ListActivity;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.ListView;

/**
 * Base of the history pages. The activity picks one page by product and mode, calls initData()
 * to fill its list, passes list clicks on, and hands it the service messages of the history
 * screens. A page that does not need one of these keeps the empty body here.
 */
public abstract class HistoryPage
{
	protected ListActivity context;

	public HistoryPage(ListActivity context)
	{
		this.context = context;
	}

	public void initData()
	{
	}

	public void onListItemClick(ListView l, View v, int position, long id)
	{
	}

	public void handsetDetectFunction(Messenger mService, Message msg) throws RemoteException
	{
	}

	public void dataEncoderFunction(Messenger mService, Message msg) throws RemoteException
	{
	}

	public void busIdelFunction(Messenger mService, Message msg) throws RemoteException
	{
	}
}

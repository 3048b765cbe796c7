package evvavik.ui.history;

import android.app.ListActivity;
import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.com.mainpage.ProductRef;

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

	/**
	 * The rows of a history list: each row is {date, time, value}, shown in list_item_history
	 * with the two row backgrounds taking turns.
	 */
	public static class ListAdapter extends BaseAdapter
	{
		private final LayoutInflater mInflater;
		private final Vector<String[]> rows;

		public ListAdapter(Context context, Vector<String[]> rows)
		{
			this.mInflater = LayoutInflater.from(context);
			this.rows = rows;
		}

		public int getCount()
		{
			return rows.size();
		}

		public Object getItem(int position)
		{
			return rows.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.list_item_history, parent, false);
			String[] row = rows.get(position);
			int[] ids = {R.id.textViewDate, R.id.textViewTime, R.id.textViewSys};
			for (int i = 0; i < ids.length; i++)
			{
				TextView text = (TextView) convertView.findViewById(ids[i]);
				text.setText(row[i]);
				text.setTextSize(ProductRef.listTeatSize);
			}
			convertView.findViewById(R.id.itemList).setBackgroundResource(
					position % 2 == 0 ? R.drawable.history_bg1 : R.drawable.history_bg2);
			return convertView;
		}
	}
}

package evvavik.ui.save;

import android.app.ListActivity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;

/**
 * Base of the save pages: a list of what can be done with the saved readings. initData fills the
 * activity's list, and the activity passes the list's clicks on to onListItemClick.
 */
public class SavePage {
	protected ListActivity context;

	public SavePage(ListActivity context) {
		this.context = context;
	}

	public void initData(float scale) {
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	/** Shows the rows: titles[i], with values[i] (or nothing where values is null) beside it. */
	protected void setItems(String[] titles, String[] values) {
		context.setListAdapter(new ListAdapter(context, titles, values));
	}

	/** Opens the dialog of a POP ordinal, as the activity does. */
	protected void popDialog(int popType) {
		if (context instanceof EvvaVikActivity)
			((EvvaVikActivity) context).errDialog(popType);
	}

	public static class ListAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private final String[] titles;
		private final String[] values;

		public ListAdapter(Context context, String[] titles, String[] values) {
			this.mInflater = LayoutInflater.from(context);
			this.titles = titles;
			this.values = values;
		}

		public int getCount() {
			return titles.length;
		}

		public Object getItem(int position) {
			return titles[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.list_item_save, parent, false);
			TextView title = (TextView) convertView.findViewById(R.id.itemTitle);
			TextView value = (TextView) convertView.findViewById(R.id.itemValue);
			title.setText(titles[position]);
			value.setText(values == null ? "" : values[position]);
			title.setTextSize(ProductRef.listTeatSize);
			value.setTextSize(ProductRef.listTeatSize);
			convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.history_bg1 : R.drawable.history_bg2);
			return convertView;
		}
	}
}

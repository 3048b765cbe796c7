package evvavik.ui.save;

import android.app.ListActivity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;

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
	protected void setItems(String[] titles, String[] values, float scale) {
		context.setListAdapter(new ListAdapter(context, titles, values, 24 * scale));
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
		private final float textSize;

		public ListAdapter(Context context, String[] titles, String[] values, float textSize) {
			this.mInflater = LayoutInflater.from(context);
			this.titles = titles;
			this.values = values;
			this.textSize = textSize;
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
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			value.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.history_bg1 : R.drawable.history_bg2);
			return convertView;
		}
	}
}

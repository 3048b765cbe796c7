package evvavik.ui.delete;

import android.app.ListActivity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;

/**
 * Base of the delete pages: a list of saved readings with a checkbox on each row. The ticks are
 * kept in ProductRef.isSelected by list position, and DeleteTask removes the ticked rows.
 */
public abstract class DeletePage
{
	protected ListActivity context;
	protected DBConnection dbCreater;
	protected SQLiteDatabase db;
	protected Vector<DataBank> resultData;

	public DeletePage(ListActivity context)
	{
		this.context = context;
	}

	public void initData()
	{
	}

	/** Ticks or unticks the row, then the activity updates its select-all box. */
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		CheckBox select = (CheckBox) v.findViewById(R.id.checkBoxSelect);
		select.toggle();
		ProductRef.isSelected.put(position, select.isChecked());
		if (context instanceof EvvaVikActivity)
			((EvvaVikActivity) context).checkSelectAll();
	}

	/**
	 * Rows {date, time, value} in list_item_del_kb, each with its tick; getItem gives the matching
	 * entry of items.
	 */
	public static class ListAdapter extends BaseAdapter
	{
		private final LayoutInflater mInflater;
		private final Vector<String[]> rows;
		private final Vector<?> items;

		public ListAdapter(Context context, Vector<String[]> rows, Vector<?> items)
		{
			this.mInflater = LayoutInflater.from(context);
			this.rows = rows;
			this.items = items;
		}

		public int getCount()
		{
			return rows.size();
		}

		public Object getItem(int position)
		{
			return items.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		protected boolean isTicked(int position)
		{
			return ProductRef.isSelected.get(position);
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.list_item_del_kb, parent, false);
			String[] row = rows.get(position);
			((TextView) convertView.findViewById(R.id.textViewDate)).setText(row[0]);
			((TextView) convertView.findViewById(R.id.textViewTime)).setText(row[1]);
			((TextView) convertView.findViewById(R.id.textViewSys)).setText(row[2]);
			convertView.findViewById(R.id.itemList).setBackgroundResource(
					position % 2 == 0 ? R.drawable.history_bg1 : R.drawable.history_bg2);
			// Rows are recycled, so the tick is set on every bind.
			((CheckBox) convertView.findViewById(R.id.checkBoxSelect)).setChecked(isTicked(position));
			return convertView;
		}
	}
}

package evvavik.ui.delete;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.Vector;

import evvavik.pub.DataBank;

/**
 * Base adapter of the delete lists: one row per DataBank, in the order of data.
 */
public abstract class DeleteAdaper extends BaseAdapter
{
	protected Vector<DataBank> data;

	public DeleteAdaper(Context context, Vector<DataBank> items)
	{
		data = items;
	}

	public int getCount()
	{
		return data.size();
	}

	public Object getItem(int position)
	{
		return data.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}
}

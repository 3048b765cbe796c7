/*
 * Lists the mat's messages for deletion using the base tick-box rows. Ticks are read from and
 * written to SharedPrefsUtil.messagerIsSelected instead of ProductRef.isSelected.
 */
package evvavik.ui.delete;

import android.app.ListActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ui.history.MatMessageHistory;

/**
 * The mat's messages with a tick box each (MAT_DEL_MESSAGE); the ticks are kept in
 * SharedPrefsUtil.messagerIsSelected.
 */
public class MatMessageDelete extends DeletePage
{
	public MatMessageDelete(ListActivity context)
	{
		super(context);
	}

	@Override
	public void initData()
	{
		Vector<String[]> rows = MatMessageHistory.rows();
		// The same rows vector serves both as the text shown and as the items that getItem
		// returns.
		context.setListAdapter(new ListAdapter(context, rows, rows)
		{
			@Override
			protected boolean isTicked(int position)
			{
				return SharedPrefsUtil.messagerIsSelected.get(position);
			}
		});
	}

	/**
	 * Unlike the base click, this does not ask the activity to update its select-all box.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		CheckBox select = (CheckBox) v.findViewById(R.id.checkBoxSelect);
		select.toggle();
		SharedPrefsUtil.messagerIsSelected.put(position, select.isChecked());
	}
}

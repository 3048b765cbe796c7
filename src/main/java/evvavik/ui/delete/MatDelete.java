package evvavik.ui.delete;

import android.app.ListActivity;

import java.util.Vector;

import evvavik.com.mainpage.ProductRef;
import evvavik.ui.history.MatHistory;

/**
 * Delete list of the KS-4310 mat: the days of its history, each with a tick box. DeleteTask
 * removes every reading of a ticked day.
 */
public class MatDelete extends DeletePage
{
	public MatDelete(ListActivity context)
	{
		super(context);
	}

	/** The history whose days are listed. */
	protected MatHistory source()
	{
		return new MatHistory(context);
	}

	@Override
	public void initData()
	{
		Vector<String[]> days = source().days();
		ProductRef.resultDataAdpter = new ListAdapter(context, days, days);
		context.setListAdapter(ProductRef.resultDataAdpter);
	}
}

package evvavik.ui.delete;

import android.app.ListActivity;

import evvavik.com.mainpage.ProductRef;
import evvavik.ui.history.KdHistory;

/**
 * Delete list of the KD thermometers: the readings of the history, each with a tick box.
 * DeleteTask removes the ticked rows by their id.
 */
public class KdDelete extends DeletePage
{
	public KdDelete(ListActivity context)
	{
		super(context);
	}

	@Override
	public void initData()
	{
		resultData = KdHistory.readData(context);
		ProductRef.resultDataAdpter = new ListAdapter(context, KdHistory.rows(resultData), resultData);
		context.setListAdapter(ProductRef.resultDataAdpter);
	}
}

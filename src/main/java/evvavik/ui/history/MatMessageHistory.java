package evvavik.ui.history;

import android.app.ListActivity;

import java.util.Vector;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * The mat's alarm messages (MAT_MESSAGE): the ones kept in SharedPrefsUtil.MAT_DATE/MAT_MSG,
 * newest first.
 */
public class MatMessageHistory extends HistoryPage
{
	public MatMessageHistory(ListActivity context)
	{
		super(context);
	}

	@Override
	public void initData()
	{
		context.setListAdapter(new ListAdapter(context, rows()));
	}

	/** The messages as rows {date, time, message}; messagerHistoryCount gets their number. */
	public static Vector<String[]> rows()
	{
		Vector<String[]> rows = new Vector<>();
		for (int i = SharedPrefsUtil.UNNET - 1; i >= 0; i--)
		{
			String date = SharedPrefsUtil.MAT_DATE[i];
			rows.add(new String[] {DBConnection.getDateTimeFormat(date, ProductRef.DATE_FORMAT),
					DBConnection.getDateTimeFormat(date, ProductRef.TIME_FORMAT), SharedPrefsUtil.MAT_MSG[i]});
		}
		SharedPrefsUtil.messagerHistoryCount = rows.size();
		return rows;
	}
}

package evvavik.ui.history;

import android.app.ListActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;

import java.util.Vector;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * History of the KS-4310 mat: one row per day that has readings, newest first. A row opens the
 * day pager (HISTORY_DAY) on that day. Temperatures are kept in tenths, Celsius in systonic and
 * Fahrenheit in diastonic.
 */
public class MatHistory extends HistoryPage
{
	/** The list position of the day chosen last; the day pager opens on it. */
	static int selectDay = 0;

	public MatHistory(ListActivity context)
	{
		super(context);
	}

	/** The database of the readings, without the user id. */
	protected String dbName()
	{
		return "result_data_db_mat_";
	}

	/** The rows of this page in that database, or null for all. */
	protected String selection()
	{
		return null;
	}

	protected String[] selectionArgs()
	{
		return null;
	}

	/** The value shown for one reading. */
	protected String value(Cursor c)
	{
		int value = ProductRef.Scale ? c.getInt(c.getColumnIndex("systonic")) : c.getInt(c.getColumnIndex("diastonic"));
		return String.format("%3.1f %s", value / 10.0, ProductRef.Scale ? "℃" : "℉");
	}

	@Override
	public void initData()
	{
		ProductRef.isSelected = new SparseBooleanArray();
		ProductRef.resultDataAdpter = new ListAdapter(context, days());
		context.setListAdapter(ProductRef.resultDataAdpter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		selectDay = position;
		ProductRef.screen_type = SCREEN_TYPE.HISTORY_DAY.ordinal();
	}

	/**
	 * The days that have readings, newest first, as rows {date, "", number of readings}.
	 * SharedPrefsUtil.Date gets each row's day column, which DeleteTask deletes by.
	 */
	public Vector<String[]> days()
	{
		SQLiteDatabase db = new DBConnection(context, dbName() + ProductRef.userId).getReadableDatabase();
		Cursor c = db.query("resultdata", new String[] {"substr(mydatetime, 1, 10)", "day", "count(*)"},
				selection(), selectionArgs(), "substr(mydatetime, 1, 10)", null, "1 DESC");
		Vector<String[]> rows = new Vector<>();
		SharedPrefsUtil.Date = new String[c.getCount()];
		while (c.moveToNext())
		{
			SharedPrefsUtil.Date[rows.size()] = c.getString(1);
			rows.add(new String[] {c.getString(0), "", c.getString(2)});
		}
		c.close();
		db.close();
		return rows;
	}

	/** The readings of one day (yyyy-MM-dd), oldest first, as rows {"", time, value}. */
	public Vector<String[]> readings(String date)
	{
		String where = "mydatetime LIKE ?" + (selection() == null ? "" : " AND " + selection());
		Vector<String> args = new Vector<>();
		args.add(date + "%");
		if (selectionArgs() != null)
			for (String arg : selectionArgs())
				args.add(arg);
		SQLiteDatabase db = new DBConnection(context, dbName() + ProductRef.userId).getReadableDatabase();
		Cursor c = db.query("resultdata", null, where, args.toArray(new String[0]), null, null, "mydatetime, id");
		Vector<String[]> rows = new Vector<>();
		while (c.moveToNext())
		{
			String time = DBConnection.getDateTimeFormat(c.getString(c.getColumnIndex("mydatetime")), ProductRef.TIME_FORMAT);
			rows.add(new String[] {"", time, value(c)});
		}
		c.close();
		db.close();
		return rows;
	}
}

package evvavik.ui.delete;

import android.app.ListActivity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import java.util.Vector;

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

	public void onListItemClick(ListView l, View v, int position, long id)
	{
	}
}

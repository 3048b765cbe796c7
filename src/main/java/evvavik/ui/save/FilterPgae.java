package evvavik.ui.save;

import android.app.ListActivity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.evvavik.dev.R;

import java.text.SimpleDateFormat;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

/**
 * The FILTER screen: picks the start date and time (ProductRef.startCalendar) of the readings
 * that the filter history shows, from then until now, and shows them or sends them by email.
 */
public class FilterPgae extends SavePage {
	/** The readings that the filter keeps; its argument is getStartDateTime(). */
	public static final String SELECTION = "mydatetime >= ?";

	public FilterPgae(ListActivity context) {
		super(context);
	}

	/** The start as stored readings write their time, e.g. "2024-03-07 08:05". */
	public static String getStartDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(ProductRef.startCalendar.getTime());
	}

	@Override
	public void initData(float scale) {
		String[] values = {
				new SimpleDateFormat(ProductRef.DATE_FORMAT).format(ProductRef.startCalendar.getTime()),
				new SimpleDateFormat(ProductRef.TIME_FORMAT).format(ProductRef.startCalendar.getTime()),
				"", ""};
		setItems(context.getResources().getStringArray(R.array.filter_items), values);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		switch (position) {
			case 0:
				popDialog(POP.FILTER_START_DATE.ordinal());
				break;
			case 1:
				popDialog(POP.FILTER_START_TIME.ordinal());
				break;
			case 2:
				DialogSwitch.dataCount = countReadings();
				if (DialogSwitch.dataCount == 0)
					popDialog(POP.NO_DATA.ordinal());
				else
					ProductRef.setScreenType(SCREEN_TYPE.FILTER_HISTORY);
				break;
			case 3:
				popDialog(POP.SEND_FILTER_BY_EMAIL.ordinal());
				break;
			default:
				break;
		}
	}

	/** How many readings of the current KD database the filter keeps. */
	private int countReadings() {
		SQLiteDatabase db = new DBConnection(context, KdRef.getDatabaseName() + ProductRef.userId).getReadableDatabase();
		int count = (int) DatabaseUtils.queryNumEntries(db, "resultdata", SELECTION, new String[]{getStartDateTime()});
		db.close();
		return count;
	}
}

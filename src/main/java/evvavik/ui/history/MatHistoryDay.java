package evvavik.ui.history;

import android.app.ListActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.ArrayList;
import java.util.Vector;

import evvavik.com.mainpage.EvvaVikActivity;

/**
 * The day pager of the mat history (HISTORY_DAY): one page per day, newest first, each listing
 * that day's readings. It opens on the day chosen in the history.
 */
public class MatHistoryDay extends HistoryPage
{
	public MatHistoryDay(ListActivity context)
	{
		super(context);
	}

	/** The history whose days are shown. */
	protected MatHistory source()
	{
		return new MatHistory(context);
	}

	public ArrayList<View> getListView(EvvaVikActivity activity, AbsoluteLayout.LayoutParams layoutParams)
	{
		MatHistory history = source();
		ArrayList<View> pages = new ArrayList<>();
		for (String[] day : history.days())
		{
			View page = LayoutInflater.from(activity).inflate(R.layout.history_day_page, null);
			((TextView) page.findViewById(R.id.dayTitle)).setText(day[0]);
			Vector<String[]> rows = history.readings(day[0]);
			((ListView) page.findViewById(R.id.dayList)).setAdapter(new ListAdapter(activity, rows));
			pages.add(page);
		}
		// The pager gets its adapter after this returns, so the day is chosen once it is shown.
		final int day = MatHistory.selectDay;
		EvvaVikActivity.historyVp.post(new Runnable()
		{
			@Override
			public void run()
			{
				EvvaVikActivity.historyVp.setCurrentItem(day);
			}
		});
		return pages;
	}
}

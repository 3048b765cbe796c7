package evvavik.ui.history;

import android.app.ListActivity;

/**
 * The day pager of the beacon history (HISTORY_DAY in the PILL and HUMIDITY modes).
 */
public class BeaconHistoryDay extends MatHistoryDay
{
	public BeaconHistoryDay(ListActivity context)
	{
		super(context);
	}

	@Override
	protected MatHistory source()
	{
		return new BeaconHistory(context);
	}
}

package evvavik.ui.delete;

import android.app.ListActivity;

import evvavik.ui.history.BeaconHistory;
import evvavik.ui.history.MatHistory;

/**
 * Delete list of the beacons (PILL, HUMIDITY): the days of their history, each with a tick box.
 */
public class iBeaconDelete extends MatDelete
{
	public iBeaconDelete(ListActivity context)
	{
		super(context);
	}

	@Override
	protected MatHistory source()
	{
		return new BeaconHistory(context);
	}
}

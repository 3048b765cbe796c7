package evvavik.ui.history;

import android.app.ListActivity;
import android.database.Cursor;

import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

/**
 * History of the beacons, one row per day: the KD-3160 pill (PILL, its minute averages in the CBT
 * database) or the KS-4390 mat beacon (HUMIDITY, with the humidity in the temperature column).
 */
public class BeaconHistory extends MatHistory
{
	public BeaconHistory(ListActivity context)
	{
		super(context);
	}

	private static boolean isHumidity()
	{
		return ProductRef.KdRfcType == KdRef.MODE.HUMIDITY.ordinal();
	}

	@Override
	protected String dbName()
	{
		return isHumidity() ? "ks_result_data_db_KS4390" : "kd_result_data_db_CBT";
	}

	@Override
	protected String selection()
	{
		return "heartrate = ?";
	}

	@Override
	protected String[] selectionArgs()
	{
		return new String[] {String.valueOf(isHumidity() ? KdRef.MODE.HUMIDITY.ordinal() : KdRef.MODE.PILL.ordinal())};
	}

	@Override
	protected String value(Cursor c)
	{
		if (isHumidity())
			return super.value(c) + "  " + c.getInt(c.getColumnIndex("temperature")) + "%";
		return super.value(c);
	}
}

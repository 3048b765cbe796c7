/*
 * Deletes the rows ticked on the delete list from a per-user result database in the background,
 * sending percent progress to MyDialog and switching the screen type to history when it finishes.
 * The database and the delete key are chosen by mapping ProductRef.KdRfcType to a KdRef.MODE
 * value. The adapter is captured in onPreExecute, and selection is read from ProductRef.isSelected
 * by list position, so both must describe the same rows. Two static helpers work on image
 * references in the KdRef database.
 */
package evvavik.ui.delete;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.BaseAdapter;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DataBank;

public class DeleteTask extends AsyncTask <Context, Integer, Void>
{
	/**
	 * Holds the list adapter captured on the UI thread; its count and items drive the delete loop.
	 */
	private BaseAdapter deleteAdpter;

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		deleteAdpter = ProductRef.resultDataAdpter;
	}

	@Override
	protected Void doInBackground(Context... params)
	{
		Context context = params[0];

		DBConnection dbCreater1 = null;

		try
		{
			// KdRfcType is used as an ordinal into KdRef.MODE, so an out-of-range value throws and
			// the catch below opens the mat database instead.
			switch (KdRef.MODE.values()[ProductRef.KdRfcType])
			{
				case ANIMMAL:
				case LIQUID:
				case HOTWATER:
				case BASAL:
				case OUTSIDE_HUMIDITY:
				case AMBIENT:
				case PACIFIER:
				case AXILLARY:
				case EAR:
				case FOREHEAD:
				case ORAL:
					dbCreater1 = new DBConnection (context, KdRef.getDatabaseName() +
					                                        ProductRef.userId);
					Log.d("NFC","doInBackground: KD");
					break;
				default:
					// Other modes use fixed name prefixes; for example PILL with a user id of 7
					// opens "kd_result_data_db_CBT7".
					switch (KdRef.MODE.values()[ProductRef.KdRfcType])
					{
						case PILL:
							dbCreater1 = new DBConnection (context,
						                                       "kd_result_data_db_CBT" + ProductRef.userId);
							break;
						case HUMIDITY:
							dbCreater1 = new DBConnection (context,
							                                       "ks_result_data_db_KS4390" + ProductRef.userId);
							break;
						default:
							dbCreater1 = new DBConnection (context,
						                                       "result_data_db_mat_" + ProductRef.userId);
							break;
					}
					Log.d("NFC","doInBackground: MAT");
					break;
			}
		} catch (ArrayIndexOutOfBoundsException e)
		{
			Log.d("NFC","doInBackground: MAT");
			dbCreater1 =
				new DBConnection (context, "result_data_db_mat_" + ProductRef.userId);
		}


		SQLiteDatabase db = dbCreater1.getReadableDatabase();

		// Walks every list position and deletes only the ones marked in isSelected.
		for (int i = 0; i < deleteAdpter.getCount(); i++)
		{

			if (ProductRef.isSelected.get(i))
				try
				{
					switch (KdRef.MODE.values()[ProductRef.KdRfcType])
					{
						case AXILLARY:
						case FOREHEAD:
						case PACIFIER:
						case LIQUID:
						case EAR:
						case HOTWATER:
						case ANIMMAL:
						case BASAL:
						case AMBIENT:
						case OUTSIDE_HUMIDITY:
						case ORAL:
							// These modes delete by the row id held in the adapter's DataBank
							// item.
							db.delete ("resultdata", "id = ?", new String[] {String.valueOf
								(((DataBank) deleteAdpter.getItem (i))
									 .getId ())});
									break;
						default:
							// Other modes delete by day, taking the value from
							// SharedPrefsUtil.Date at the same position, so that array must follow
							// the list order.
							db.delete ("resultdata", "day = ?", new String[] {SharedPrefsUtil.Date[i]});
							break;
					}
				}catch(ArrayIndexOutOfBoundsException e)
				{
					// Same day-based delete for an out-of-range mode ordinal.
					db.delete ("resultdata", "day = ?", new String[] {SharedPrefsUtil.Date[i]});
				}

			// Integer percentage of positions visited; with 3 rows it reports 33, 66, then 100,
			// selected or not.
			publishProgress ((i + 1) * 100 / deleteAdpter.getCount ());
			// The flag is checked only after a row is handled, so a stop request never leaves the
			// current row half done.
			if (ProductRef.stopDelete)
			{
				break;
			}
		}
		db.close ();
		return null;
	}

	/**
	 * Returns true when zero or one result row has this name in its uid column.
	 */
	private static boolean isDeleteImg(String imgName)
	{
		DBConnection dbCreater1 = new DBConnection (EvvaVikActivity.activity, KdRef.getDatabaseName() + ProductRef.userId);
		SQLiteDatabase db = dbCreater1.getWritableDatabase ();
		Cursor cursor = db.query ("resultdata", null, "uid = ?", new
			String[] {imgName}, null, null, "mydatetime DESC , id DESC");
		int count=cursor.getCount();
		Log.d("IMGname","Count:"+count+", dbname:"+KdRef.getDatabaseName() + ProductRef.userId);
		if(count<=1)
			return true;
		return false;
	}

	/**
	 * Blanks uid and zeroes temperature on every row whose uid equals imgName; the rows themselves
	 * stay.
	 */
	public static void removeDBImgData(String imgName)
	{
		DBConnection dbCreater1 = new DBConnection (EvvaVikActivity.activity, KdRef.getDatabaseName() + ProductRef.userId);
		SQLiteDatabase db = dbCreater1.getWritableDatabase ();
		ContentValues values = new ContentValues();
		values.put ("uid", "");
		values.put ("temperature", 0);
		db.update ("resultdata", values, "uid =?", new
			String[] {imgName});
		db.close();
	}

	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		super.onProgressUpdate(progress);
		MyDialog.setProgressPercent (progress[0]);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		// Closes the progress dialog, then sets the screen type to history.
		MyDialog.cancel();
		ProductRef.screen_type= SCREEN_TYPE.HISTORY.ordinal ();
	}

}

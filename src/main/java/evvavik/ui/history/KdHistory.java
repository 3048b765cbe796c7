package evvavik.ui.history;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.os.Messenger;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DataBank;
import evvavik.pub.POP;
import evvavik.ui.result.KdBbtResult;
import evvavik.ui.save.FilterPgae;

/**
 * History of the KD thermometers: the readings of the current mode (ProductRef.KdRfcType, kept
 * in the heartrate column) in the current product's database (KdRef.getDatabaseName() + user),
 * newest first. A row opens that reading's result.
 */
public class KdHistory extends HistoryPage
{
	/** The readings of the list, newest first; the BBT result browses them by position. */
	public static Vector<DataBank> newData = new Vector<>();

	public KdHistory(ListActivity context)
	{
		super(context);
	}

	@Override
	public void initData()
	{
		newData = readData(context);
		ProductRef.isSelected = new SparseBooleanArray();
		ProductRef.resultDataAdpter = new ListAdapter(context, rows(newData));
		context.setListAdapter(ProductRef.resultDataAdpter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// The reading becomes the current result, and the result screen shows it.
		DataBank item = newData.get(position);
		ProductRef.RESULT_ID = item.getId();
		ProductRef.Systolic = item.getSystonic();
		ProductRef.Diastolic = item.getDiastonic();
		ProductRef.resultDate = item.getDate();
		ProductRef.resultTime = item.getTime();
		try
		{
			// the date and time that the sent result carries (SendResult)
			ProductRef.calendar.setTime(new SimpleDateFormat("yyyy-MM-dd " + ProductRef.TIME_FORMAT, Locale.US)
					.parse(item.getDate() + " " + item.getTime()));
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		ProductRef.uidInDevice = item.getUid();
		ProductRef.Humidity = item.getPeriodType();
		ProductRef.INFO = item.getIcon();
		KdBbtResult.PerPosition = position;
		ProductRef.screen_type = SCREEN_TYPE.HISTORY_TO_RESULT.ordinal();
	}

	/**
	 * The KD-2206 plugged in on its history: the progress dialog opens, and the activity starts
	 * reading the device's memories with the next packet (SharedPrefsUtil.DialogOpen).
	 */
	@Override
	public void handsetDetectFunction(Messenger mService, Message msg)
	{
		if (msg.arg1 == 1 && KdRef.getProduct() == KdRef.PRODUCT.DTT)
		{
			((EvvaVikActivity) context).errDialog(POP.PROGRESS_BAR1.ordinal());
			SharedPrefsUtil.DialogOpen = 1;
		}
	}

	/**
	 * The rows {date, time, value} of the readings. The moisture mode shows its level (the
	 * temperature column); the others the temperature, Celsius in systonic and Fahrenheit in
	 * diastonic, in hundredths for the basal (BBT) readings and in tenths for the others.
	 */
	public static Vector<String[]> rows(Vector<DataBank> data)
	{
		Vector<String[]> rows = new Vector<>();
		for (DataBank item : data)
		{
			String value;
			if (ProductRef.KdRfcType == KdRef.MODE.ANIMMAL.ordinal())
				value = String.valueOf(item.getPeriodType());
			else
			{
				boolean basal = KdRef.getProduct() == KdRef.PRODUCT.BBT;
				value = String.format(basal ? "%.2f" : "%3.1f", (ProductRef.Scale ? item.getSystonic() : item.getDiastonic()) / (basal ? 100.0 : 10.0));
			}
			rows.add(new String[] {item.getDate(), item.getTime(), value});
		}
		return rows;
	}

	/**
	 * The readings of the current mode (the heartrate column) in the current KD database (on the
	 * filter history and on the filter page, which sends them, those from the filter page's start
	 * on), newest first with ties broken by id, the order that the history, the delete list and
	 * DeleteTask share.
	 */
	public static Vector<DataBank> readData(Context context)
	{
		DBConnection dbCreater = new DBConnection(context, KdRef.getDatabaseName() + ProductRef.userId);
		SQLiteDatabase db = dbCreater.getReadableDatabase();
		String selection = "heartrate = ?";
		String[] args = {String.valueOf(ProductRef.KdRfcType)};
		if (ProductRef.screen_type == SCREEN_TYPE.FILTER_HISTORY.ordinal() || ProductRef.screen_type == SCREEN_TYPE.FILTER.ordinal())
		{
			selection += " AND " + FilterPgae.SELECTION;
			args = new String[] {args[0], FilterPgae.getStartDateTime()};
		}
		Cursor c = db.query("resultdata", null, selection, args, null, null, "mydatetime DESC , id DESC");
		Vector<DataBank> data = new Vector<>();
		while (c.moveToNext())
		{
			String mydatetime = c.getString(c.getColumnIndex("mydatetime"));
			String[] dateTime = {DBConnection.getDateTimeFormat(mydatetime, "yyyy-MM-dd"),
					DBConnection.getDateTimeFormat(mydatetime, ProductRef.TIME_FORMAT)};
			int[] mV = {c.getInt(c.getColumnIndex("id")),
					c.getInt(c.getColumnIndex("systonic")),
					c.getInt(c.getColumnIndex("diastonic")),
					c.getInt(c.getColumnIndex("heartrate")),
					c.getInt(c.getColumnIndex("ipd")),
					c.getInt(c.getColumnIndex("temperature"))};
			data.add(new DataBank(dateTime, mV, c.getString(c.getColumnIndex("uid")), DataBank.TYPE.KD_2162));
		}
		c.close();
		db.close();
		return data;
	}

	/**
	 * The picture names (the uid column) of the readings of one day, date as yyyy-MM-dd.
	 */
	static Vector<String> pictures(String date)
	{
		DBConnection dbCreater = new DBConnection(EvvaVikActivity.activity, KdRef.getDatabaseName() + ProductRef.userId);
		SQLiteDatabase db = dbCreater.getReadableDatabase();
		Cursor c = db.query(true, "resultdata", new String[] {"uid"}, "mydatetime LIKE ? AND uid <> ''",
				new String[] {date + "%"}, null, null, "uid", null);
		Vector<String> names = new Vector<>();
		while (c.moveToNext())
			names.add(c.getString(0));
		c.close();
		db.close();
		return names;
	}

	/** True when a reading of that day (yyyy-MM-dd) has a picture. */
	public static boolean ishavePicture(String date)
	{
		return !pictures(date).isEmpty();
	}

	/** Makes the folder that the pictures are kept in. */
	public static void CreateFolder()
	{
		new File(ProductRef.imagePath).mkdirs();
	}
}

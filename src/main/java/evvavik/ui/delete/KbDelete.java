/*
 * Builds the deletion list for the per-user database whose name begins "kb_result_data_db_":
 * initData reads every result row newest first into DataBank items and installs a check-box list
 * adapter. The adapter shows two value columns chosen by ProductRef.bmi_history_switch and the
 * selected weight unit, plus date and time. The adapter is also published in
 * ProductRef.resultDataAdpter, and clicks record per-position choices in ProductRef.isSelected,
 * which is the shared state that DeleteTask later reads to know what to delete.
 */
package evvavik.ui.delete;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DataBank;

public class KbDelete extends DeletePage 
{
	/**
	 * List rows are backed directly by the data vector; positions double as ids so they line up
	 * with the keys in ProductRef.isSelected.
	 */
	public static class ListAdapter extends  DeleteAdaper
	{

		private LayoutInflater mInflater;

		public ListAdapter(Context context, Vector<DataBank> items)
		{
			super(context, items);
			this.mInflater = LayoutInflater.from(context);
			data=items;
		}
 

		public long getItemId(int position)
		{
			return position;
		}

		public Object getItem(int position)
		{
			return data.get(position);
		}

		public int getCount()
		{
			return data.size();
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			DataBank classItem = data.get(position);
			// A new row is inflated and its child views are looked up once and cached as the
			// view's tag; recycled rows reuse them, so text sizes and backgrounds are set only
			// here.
			if (convertView == null)
			{
				holder = new ViewHolder ();
				convertView = mInflater 
						.inflate(R.layout.list_item_del_kb, null);
				holder.dataSysotonic = (TextView) convertView.findViewById (R.id.textViewSys);
				holder.dataDiasotonic = (TextView) convertView.findViewById (R.id.textViewDia);
				holder.dataDate = (TextView) convertView.findViewById (R.id.textViewDate);
				holder.dataTime = (TextView) convertView.findViewById (R.id.textViewTime);
				holder.background = (LinearLayout) convertView.findViewById (R.id.itemList);
				holder.dr1 = parent.getResources ().getDrawable (R.drawable.history_bg1);
				holder.dr2 = parent.getResources ().getDrawable (R.drawable.history_bg2);
				holder.select = (CheckBox) convertView.findViewById (R.id.checkBoxSelect);
				holder.dataSysotonic.setTextSize(ProductRef.listTeatSize);
				holder.dataDiasotonic.setTextSize(ProductRef.listTeatSize);
				// Date and time text are drawn at 0.8 times the list title size.
				holder.dataDate.setTextSize((float) (ProductRef.litTitleSize*0.8));
				holder.dataTime.setTextSize((float) (ProductRef.litTitleSize*0.8));
				convertView.setTag (holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag ();
			}
			// Weight defaults to one decimal; only "Kg" switches to two, so 70.5 shows as "70.50".
			// Any unit not listed keeps "%4.1f".
			String format="%4.1f";
			switch(ProductRef.WeiUnit[ProductRef.iWeiUnitShow]){
				case "Kg":
					format="%4.2f";
					break;
				case "lb":
					format="%4.1f";
					break;
				case "st":
					format="%4.1f";
					break;
			}
			// Switch 0 shows weight and BMI, 1 fat and visceral fat, 2 bone and water, 3 muscle
			// and BMR; any other nonzero value sets neither column.
			if(ProductRef.bmi_history_switch!=0){
				if(ProductRef.bmi_history_switch==1){
					// Stored values are in tenths and zero means no reading, shown as "***"; a
					// stored fat of 235 shows as "23.5".
					if (classItem.getFat () == 0)
						holder.dataSysotonic.setText ("***");
					else holder.dataSysotonic.setText (String.format ("%4.1f", ((float) (classItem
							.getFat () / 10.0))));
					if (classItem.getVisfat () == 0)
						holder.dataDiasotonic.setText ("***");
					else  holder.dataDiasotonic.setText (String.format ("%4.1f", ((float) (classItem
							.getVisfat () / 10.0))));
				}else if(ProductRef.bmi_history_switch==2){

					if (classItem.getBone () == 0)
						holder.dataSysotonic.setText ("***");
					else holder.dataSysotonic.setText (String.format ("%4.1f", ((float) (ProductRef
							.getWeight (classItem.getBone ()) / 10.0D))));
					if (classItem.getWater () == 0)
						holder.dataDiasotonic.setText ("***");
					else  holder.dataDiasotonic.setText (String.format ("%4.1f", ((float) (classItem
							.getWater () / 10.0))));
				}else if(ProductRef.bmi_history_switch==3){
					if (classItem.getMuscle () == 0)
						holder.dataSysotonic.setText ("***");
					else holder.dataSysotonic.setText (String.format ("%4.1f", ((float) (classItem
							.getMuscle () / 10.0))));
					if (classItem.getBmr () == 0)
						holder.dataDiasotonic.setText ("***");
					else  holder.dataDiasotonic.setText (String.format ("%4d", (int) (
							classItem.getBmr () / 10.0)));
				}
			}else {
				// Weight is always shown, using the unit-dependent format chosen above.
				holder.dataSysotonic.setText (String.format
						(format, (float) (ProductRef.getWeight (classItem.getWeight ()) / 10.0)
						));
				if (classItem.getBmi () == 0)
					holder.dataDiasotonic.setText ("***");
				else holder.dataDiasotonic.setText (String.format ("%4.1f", (float) (classItem
						.getBmi () / 10.0)));
			}
			holder.dataSysotonic.setGravity (Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			holder.dataDiasotonic.setGravity (Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			holder.dataDate.setText (classItem.getDate ());
			holder.dataTime.setText (classItem.getTime ());

			// Even and odd positions alternate between the two cached backgrounds.
			if (position % 2 == 0)
				holder.background.setBackgroundDrawable (holder.dr1);
			else
				holder.background.setBackgroundDrawable (holder.dr2);

			// The check state is reapplied on every bind because recycled views keep the previous
			// row's state.
			holder.select.setChecked (ProductRef.isSelected.get (position));
			return convertView;
		}
 

		/**
		 * Caches a row's child views and both background drawables so getView skips repeated
		 * lookups.
		 */
		public class ViewHolder
		{
			LinearLayout background;
			CheckBox select;
			TextView dataSysotonic;
			TextView dataDiasotonic;
			TextView dataDate;
			TextView dataTime;
			Drawable dr1;
			Drawable dr2;
		}

	}
	public KbDelete(ListActivity context) 
	{
		super(context);
	}

	@Override
	public void initData() 
	{
		// The database name ends with the user id from shared preferences, using 0 when none is
		// stored.
		dbCreater = new DBConnection(context, "kb_result_data_db_"+ SharedPrefsUtil.getValue(context,"userid",0));
		db=dbCreater.getReadableDatabase();
		// Newest rows come first, and rows with the same time are ordered by descending id.
		Cursor cursor = db.query("resultdata", null, null,null, null, null, "mydatetime DESC , ID DESC"); 
		resultData = new Vector<>();
		//id,year,month,day,hour,minute,second, systonic, diastonic, ipd
		double[] scoreData = new double[10];
		String[] timeData = new String[2];
		while (cursor.moveToNext()) 
		{ 	
			// Date and time are both formatted from the single mydatetime column using the
			// app-wide formats.
			timeData[0] = DBConnection.getDateTimeFormat(cursor.getString(cursor.getColumnIndex("mydatetime")), ProductRef.DATE_FORMAT);
			timeData[1] = DBConnection.getDateTimeFormat(cursor.getString(cursor.getColumnIndex("mydatetime")), ProductRef.TIME_FORMAT);
			
			scoreData[0] = cursor.getDouble(cursor.getColumnIndex("id"));
			scoreData[1] = cursor.getDouble(cursor.getColumnIndex("year"));
			scoreData[2] = cursor.getDouble(cursor.getColumnIndex("month"));
			scoreData[3] = cursor.getDouble(cursor.getColumnIndex("day"));
			scoreData[4] = cursor.getDouble(cursor.getColumnIndex("hour"));
			scoreData[5] = cursor.getDouble(cursor.getColumnIndex("minute"));
			scoreData[6] = cursor.getDouble(cursor.getColumnIndex("second"));
			scoreData[7] = cursor.getDouble(cursor.getColumnIndex("systonic"));
			scoreData[8] = cursor.getDouble(cursor.getColumnIndex("diastonic"));
			scoreData[9] = cursor.getDouble(cursor.getColumnIndex("ipd"));
			resultData.add(new DataBank(timeData, scoreData, true));

		}
		// Cursor and database are closed before the adapter is built, since all rows are already
		// held in resultData.
		cursor.close(); 
		db.close();
		
		// Published globally so DeleteTask can read the same items and count when deleting.
		ProductRef.resultDataAdpter = new ListAdapter(context, resultData);
		context.setListAdapter(ProductRef.resultDataAdpter);

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// The tag is the ViewHolder that getView attached to this row.
		ListAdapter.ViewHolder holder = (ListAdapter.ViewHolder) v.getTag (); 

		// Toggles the row's checkbox and records the new state under its position. EvvaVikActivity
		// then refreshes its select-all state.
		holder.select.toggle (); 

		ProductRef.isSelected.put(position, holder.select.isChecked ());
		if(context instanceof  EvvaVikActivity)
			((EvvaVikActivity)context).checkSelectAll ();
	}
}

/*
 * Shows scanned Bluetooth devices in an Android list, keeping only those whose name appears in a
 * string-array resource. addDevice and removeDevice change a static device list, then refresh the
 * shared list view through UiListFrame.bleList. getCount, getItem and getView read that same list
 * by position, and getView reuses row views through a tag-held holder. Both lists are static, so
 * all instances share them: each new adapter empties the device list, while the name list only
 * grows, without duplicates.
 */
package evvavik.com.bluetooth;

import android.app.ListActivity;
import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.Drawable;
import android.os.Messenger;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.ArrayList;

import evvavik.com.frame.UiListFrame;

public class BLEAdapter extends BaseAdapter  {

	public static ArrayList<BluetoothDevice> BLEDevice;
	/**
	 * Holds the accepted device names; it is static, so it keeps names added by earlier adapters.
	 */
	public static ArrayList<String> PDevice = new ArrayList<String>();
	private ListActivity context;
    private Messenger MSG;

    private LayoutInflater mLayInf;

    public BLEAdapter(ListActivity context, Messenger mmsg) {
        super();
		// Clears the shared device list, so devices found before this adapter was built no longer
		// show.
		BLEDevice = new ArrayList<BluetoothDevice>();
    	 String[] aryName = context.getResources().getStringArray(R.array.mat_device_name);
         for (String name : aryName) {
             // The contains check stops duplicates; a resource listing the same name twice adds it
             // once.
             if (!PDevice.contains(name))
                 PDevice.add(name);
         }
    	
    	
    	mLayInf = context.getLayoutInflater();
        MSG = mmsg;
        this.context = context;
	}
    
	public void addDevice(BluetoothDevice device) {
        // A device already in the list is skipped, so repeated scan reports of it add no new row.
        if(!BLEDevice.contains(device)){
        	// Devices whose name is not in the accepted list are never added.
        	if(PDevice.contains(device.getName())){
            	BLEDevice.add(device);
            	UiListFrame.bleList.notifyDataSetChanged();
        	}
        	
        }
    }

    public void removeDevice(BluetoothDevice device) {
        if(BLEDevice.contains(device)){
        	BLEDevice.remove(device);        	
        	UiListFrame.bleList.notifyDataSetChanged();
        }
    }

	@Override
	public int getCount() {
	    return BLEDevice.size();
	}
		
	@Override
	public Object getItem(int position) {
	    return BLEDevice.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the row position, so removing a device shifts the ids of later rows down by
		// one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// General ListView optimization code.
		// a view to use as a recycled view.
	    BluetoothDevice bd = BLEDevice.get(position);
	    ViewHolder holder;
		
		// Inflates and looks up child views only when the list has no recycled row to reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayInf.inflate(R.layout.ble_scan_list_layout, null);
			
			holder.num = (TextView)convertView.findViewById(R.id.DeviceNum);// device id
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.background = (LinearLayout)convertView.findViewById(R.id.BLEscan);
			holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
	        holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);
	        holder.select = (ImageView)convertView.findViewById(R.id.isCheck);

			// Keeps the holder on the view, so a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
		    holder = (ViewHolder) convertView.getTag();
		}
		
		// Shows the zero-based position, so the third device is numbered "2".
		final String txt_num = Integer.toString(position);
		final String txt_name = bd.getName();		
		
		holder.num.setText(txt_num);
		holder.name.setText(txt_name);
		convertView.setMinimumHeight(200);
						
		return convertView;
		
	}
	
	/**
	 * listener for click event
	 */
	TextView.OnClickListener myOnClickListener = new TextView.OnClickListener () {
		@Override
		public void onClick(View v) {
			
			// Compares the clicked text with each device name and logs any device whose name
			// matches.
			String clickedName = ((TextView)v).getText().toString(); 
            for(int i = 0 ; i < BLEDevice.size() ; i++)
            {
            	android.util.Log.d("Test3160","get device name = "+BLEDevice.get(i).getName());
            	if(BLEDevice.get(i).getName().equals(clickedName))
            		android.util.Log.d("Test3160","get click device name = "+clickedName);
            }
            BLEDevice.indexOf(clickedName);
			android.util.Log.d("listenerrr","onclick");
		}
	};
	

    /**
     * View holder for the views we need access to
     */
    private class ViewHolder {
    	LinearLayout background;
    	TextView num; // device id
    	TextView name;
    	ImageView select;	  // select image
    	Drawable dr1;
    	Drawable dr2;
	}

}

/*
 * Lists scanned Bluetooth devices in a ListActivity and lets the user pick one by tapping its
 * checkbox, sending connect or disconnect requests as Messages whose what is a STATUS ordinal and
 * whose obj is the device. addDevice and removeDevice edit the shared EvvaVikActivity.MyDevice
 * list, which getCount, getItem and getView read on every call. getView gives each device two view
 * ids from the one scanCount counter, one for its checkbox and one for its name, and records them
 * in static maps so myOnClickListener can turn a clicked view's id back into its device. The row
 * label comes from getUID, which, for the four beacon names, turns 15 bytes of the advertisement
 * stored in MyServiceWithBle.BeaconData into text. Connection state lives in static fields of
 * ProductRef and EvvaVikActivity, which getView and the click listener both read and write.
 */
package evvavik.com.bluetooth;

import android.app.ListActivity;
import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import evvavik.com.nfc.Helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import evvavik.STATUS;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ui.measure.BeaconMeasure;

/**
 * Adapter over the shared EvvaVikActivity.MyDevice list. Row state lives in static maps keyed by
 * device or by a view id, so it outlives the adapter instance and is shared by every adapter.
 */
public class BLEScanAdapter extends BaseAdapter {
    private final static String TAG = BLEScanAdapter.class
            .getSimpleName();
    /**
     * Device names from the mat_device_name string array, filled by the first constructor; entries
     * already present are skipped, so building many adapters does not grow the list.
     */
    public static ArrayList<String> product = new ArrayList<>();
    /**
     * Cached row label per device: the UID text from getUID, or the device's own name when that is
     * empty or fails. Rows whose name id already exists prefer this cached value over a fresh
     * getUID result.
     */
    public static HashMap<BluetoothDevice, String> UIDName = new HashMap<>();
    /**
     * Device to the view id given to its checkbox; the id is a scanCount value set on the
     * ImageView in getView, so a click can be traced back to the device.
     */
    public static HashMap<BluetoothDevice, Integer> imgID = new HashMap<BluetoothDevice, Integer>();
    /**
     * Checkbox view id to the drawable resource it currently shows; checkbox_on or checkbox_off
     * doubles as the row's selected state, which onClick tests and flips.
     */
    public static HashMap<Integer, Integer> btnID = new HashMap<Integer, Integer>();
    /**
     * Checkbox view id back to its device, the inverse of imgID.
     */
    public static HashMap<Integer, BluetoothDevice> deviceID = new HashMap<Integer, BluetoothDevice>();
    /**
     * Device to the view id given to its name TextView, drawn from the same counter as imgID so a
     * name id never equals a checkbox id.
     */
    public static HashMap<BluetoothDevice, Integer> nameID = new HashMap<BluetoothDevice, Integer>();
    /**
     * Name view id back to its device, the inverse of nameID; onClick uses it when the clicked id
     * is not a checkbox id.
     */
    public static HashMap<Integer, BluetoothDevice> deviceUID = new HashMap<Integer, BluetoothDevice>();
    /**
     * Seeded with DISCONNECT the first time a device's name row is built; this class writes no
     * other value.
     */
    public static HashMap<BluetoothDevice, BLESTATUS> ble_status = new HashMap<>();
    /**
     * Seeded with 0 alongside ble_status when a device is first shown.
     */
    public static HashMap<BluetoothDevice, Integer> bleDeviceLivingTime = new HashMap<>();
    /**
     * Source of every view id handed out in getView, and this class only ever increments it.
     * Example: the first new device takes 1 for its checkbox and 2 for its name, and the next
     * device takes 3 and 4.
     */
    public static Integer scanCount = 0;
    /**
     * Set true when a device from the BLE_CONNECT group is connected by a tap or by auto-selection
     * in getView, and false when the user unchecks it.
     */
    public static boolean isAutoCon  = false;

    private LayoutInflater mLayInf = null;
    private ListActivity context;
    /**
     * Receives connect and disconnect requests; it is also handed to getUID and to the UID edit
     * dialog.
     */
    private Messenger MSG;
    public static byte[] bleData;
    /**
     * Last beacon-group device chosen, either by a tap or by matching the saved address.
     */
    public static BluetoothDevice iBeaconDviec;
    /**
     * Fills the static product list and keeps the messenger; it leaves EvvaVikActivity.MyDevice as
     * it is, so that list must already exist before getCount runs.
     */
    public BLEScanAdapter(ListActivity c, Messenger send) {

        String[] data =  c.getResources().getStringArray(R.array.mat_device_name );

            for(String s: data ){
                if(!product.contains(s))
                    product.add(s);
            }

        mLayInf = c.getLayoutInflater();
        MSG = send;
        context = c;
    }

    /**
     * Makes the given list the shared EvvaVikActivity.MyDevice, so the caller's list and the
     * adapter see the same entries until addDevice swaps in a new list. The product list is not
     * filled here.
     */
    public BLEScanAdapter(ListActivity c,Messenger send, ArrayList<BluetoothDevice> deviceList) {
        EvvaVikActivity.MyDevice = deviceList;
        mLayInf = c.getLayoutInflater();
        MSG = send;
        context = c;
    }

    /**
     * Adds a newly scanned device once, ignoring a device the list already holds by equals. A
     * device whose address matches the save_address preference goes to index 0; any other device
     * is appended.
     */
    public void addDevice(BluetoothDevice device) {

        if (EvvaVikActivity.MyDevice.contains(device))
            return;
        device.getName();

        // the saved device is always kept at the top of the list
        if(device.getAddress().equals(SharedPrefsUtil.getValue(EvvaVikActivity.activity,"save_address",""))){

            // With an empty list the device is added in place. Otherwise a new list is built with
            // the device first and the old entries after it, and EvvaVikActivity.MyDevice is
            // pointed at it; for example, [A, B] becomes a new list [S, A, B], and anyone still
            // holding the old list does not see the change.
            if(EvvaVikActivity.MyDevice.size() == 0){
                EvvaVikActivity.MyDevice.add(device);
            }else if(EvvaVikActivity.MyDevice.size() == 1){
                ArrayList<BluetoothDevice> mMyDevice = new ArrayList<>();
                mMyDevice.add(device);
                mMyDevice.add(EvvaVikActivity.MyDevice.get(0));
                    EvvaVikActivity.MyDevice = mMyDevice;
            }else{
                ArrayList<BluetoothDevice> mMyDevice = new ArrayList<>();
                mMyDevice.add(device);
                for(BluetoothDevice myDevice:EvvaVikActivity.MyDevice){
                    mMyDevice.add(myDevice);
                }
                EvvaVikActivity.MyDevice = mMyDevice;
            }
        }else{
            EvvaVikActivity.MyDevice.add(device);
        }

        // The refresh is skipped while UiListFrame.listAdapter is null, and it is posted to the UI
        // thread because adapter change notices must be made there.
        if(UiListFrame.listAdapter != null){
        EvvaVikActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UiListFrame.listAdapter.notifyDataSetChanged();
            }
        });

        }
            Log.d("saveAddress","device:"+device);
            Log.d("saveAddress","add MyDevice:"+EvvaVikActivity.MyDevice);

    }


    /**
     * Drops a listed device, its checkbox and name ids, and its stored advertisement in
     * MyServiceWithBle.BeaconData, then refreshes the list on the UI thread. A device not in the
     * list is ignored.
     */
    public void removeDevice(BluetoothDevice device) {

        if (!EvvaVikActivity.MyDevice.contains(device))
            return;
        // The checkbox id must be read before imgID.remove(device), since it is the only link to
        // the device's btnID and deviceID entries.
        Integer key = imgID.get(device);

        deviceID.remove(key);
        btnID.remove(key);
        imgID.remove(device);

        // The name id is read first for the same reason, as the key into deviceUID.
        Integer nameKey = nameID.get(device);
        deviceUID.remove(nameKey);
        nameID.remove(device);

        MyServiceWithBle.BeaconData.remove(device);
        EvvaVikActivity.MyDevice.remove(device);

        EvvaVikActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UiListFrame.listAdapter.notifyDataSetChanged();
            }
        });
        Log.d("saveAddress","remove MyDevice:"+EvvaVikActivity.MyDevice);

    }

    @Override
    public int getCount() {

        // Reads the shared list on each call, so a list swapped in by addDevice is picked up on
        // the next layout pass.
        return EvvaVikActivity.MyDevice.size();
    }

    @Override
    public Object getItem(int position) {

        return EvvaVikActivity.MyDevice.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so an id moves with the list whenever addDevice or a
        // checkbox tap reorders it.
        return position;
    }




    /**
     * Handles taps on both checkbox and name views and tells them apart by which map holds the
     * view's id; getView assigns those ids with setId.
     */
    View.OnClickListener myOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Log.d(TAG, "test 3160 list on click");


            Log.d("listenerrr", "onclick");
            Integer id = v.getId();
            Integer buttonId;
            // A checkbox id: the drawable it currently shows decides between unchecking, which
            // disconnects, and checking, which connects.
            if (btnID.containsKey(id)) {
                buttonId = btnID.get(id);
                BluetoothDevice device = deviceID.get(id);

                switch (buttonId) {
                    // Unchecking: devices in the BLE_CONNECT group get a BLE_DISCONNECT request
                    // through EvvaVikActivity.mServiceMessenger rather than MSG, while
                    // beacon-group devices only have local fields changed.
                    case R.drawable.checkbox_on:
                        btnID.put(id, R.drawable.checkbox_off);

                        ProductRef.bleDevice = device;
                        switch (device.getName()){
                            case "KS-4310":
                            case "KS-4320":

                                isAutoCon= false;
                                try {
                                EvvaVikActivity.mServiceMessenger.send(Message.obtain(null, STATUS.BLE_DISCONNECT.ordinal(), device));
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    Log.d("Error11","e:"+e);
                                }
                            break;
                            case "KS-4390":
                            case "KS-43901":
                            case "KD-3160":
                            case "KD-31601":

                                ProductRef.bleConnected = true;
                                EvvaVikActivity.bleconnected = 0;
                                BLEScanAdapter.iBeaconDviec = device;
                                break;
                        }

                        // Whatever the name, the choice is then forgotten: connectStatus 3 takes
                        // getView out of connected mode, and save_address becomes a single space,
                        // which no device address equals, so neither addDevice nor getView will
                        // put the device first or select it automatically.
                        EvvaVikActivity.connectStatus = 3;
                        MyDialog.bledisConAlert(R.drawable.dialog_unlink);
                        SharedPrefsUtil.putValue(EvvaVikActivity.activity, "save_address", " ");

                        ProductRef.isBleScan = false;
                        ProductRef.bleConnected = false;
                        ProductRef.refashScreen= true;
                        break;
                    // Checking: every listed device's checkbox state is first set to off so only
                    // the tapped row ends up on, then the tapped device is moved to the front of
                    // MyDevice so it is drawn first.
                    case R.drawable.checkbox_off:
                        BeaconMeasure.DataInit();
                        Iterator<BluetoothDevice> deviceIterator = EvvaVikActivity.MyDevice.iterator();
                        while (deviceIterator.hasNext()) {
                            BluetoothDevice mDevice = deviceIterator.next();

                            Integer imgId = imgID.get(mDevice);

                            btnID.put(imgId, R.drawable.checkbox_off);
                        }

                        EvvaVikActivity.MyDevice.remove(device);
                        EvvaVikActivity.MyDevice.add(0,device);


                        // The previously chosen device, unless it is in the beacon group, gets a
                        // BLE_DISCONNECT through MSG before the new device takes its place;
                        // beacon-group devices get no message.
                        if(ProductRef.bleDevice != null) {
                            switch (ProductRef.bleDevice.getName()){
                                case "KS-4390":
                                case "KS-43901":
                                case "KD-3160":
                                case "KD-31601":
                                    break;
                                default:
                                    try {
                                        MSG.send(Message.obtain(null, STATUS.BLE_DISCONNECT.ordinal(), ProductRef.bleDevice));
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                        Log.d("Error11","e:"+e);
                                    }

                                    break;
                            }
                        }
                        // ProductRef.bleDevice is replaced only now, because the disconnect check
                        // above has to read the previous device.
                        ProductRef.bleDevice = device;
                        ProductRef.bleConnected = true;
                        ProductRef.isBleScan = false;
                        btnID.put(id,R.drawable.checkbox_on);
                        Log.d("ProductRef.bleDevice", "device:"+device.getName());

                        EvvaVikActivity.isDiaperReStart = true;

                        // BLE_CONNECT-group devices get a BLE_CONNECT request and connectStatus 4,
                        // which keeps getView in list mode. Beacon-group devices get no message,
                        // but isBleScan becomes true and connectStatus becomes 1, which makes
                        // getView show only this row.
                        switch (device.getName()) {
                            case "KS-4310":
                            case "KS-4320":
                                try {
                                    MSG.send(Message.obtain(null, STATUS.BLE_CONNECT.ordinal(), device));
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    Log.d("Error11", "e:" + e);
                                }

                                EvvaVikActivity.connectStatus = 4;
                                isAutoCon =true;
                                MyDialog.bleConAlert(R.drawable.view_connect,false);
                                break;
                            case "KS-4390":
                            case "KS-43901":
                            case "KD-3160":
                            case "KD-31601":
                                EvvaVikActivity.disConnect = 0;
                                iBeaconDviec = device;
                                Log.d("SharedPrefsUtil","SharedPrefsUtil:"+device.getAddress());

                                ProductRef.isBleScan = true;
                                EvvaVikActivity.connectStatus = 1;
                                MyDialog.bleConAlert(R.drawable.view_connect,false);
                                break;
                        }

                            // Saving the address makes a later addDevice put this device first,
                            // and makes getView select it automatically when it is first drawn.
                            SharedPrefsUtil.putValue(EvvaVikActivity.activity, "save_address", device.getAddress());


                        ProductRef.refashScreen= true;

                        break;
                }

            } else if(deviceUID.containsKey(id)){

                // A name id: the device name is mapped to an index, and deviceIndex picks what the
                // tap does.
                Log.d("Test3160","EditBLEUID");
                BluetoothDevice device = deviceUID.get(id);
                ProductRef.bleDevice = device;
                String deviceName = device.getName();

                Log.d("Test3160","device.getName = " +deviceName);

                // Names outside the six known ones keep -1 and fall through both switches with no
                // action, and indices 4 and 5 also do nothing.
                int deviceIndex = -1;
                switch(deviceName){
                    case "KS-4390":
                        deviceIndex = 0;
                        break;
                    case "KS-43901":
                        deviceIndex = 1;
                        break;
                    case "KD-3160":
                        deviceIndex = 2;
                        break;
                    case "KD-31601":
                        deviceIndex = 3;
                        break;
                    case "KS-4310":
                        deviceIndex = 4;
                        break;
                    case "KS-4320":
                        deviceIndex = 5;
                        break;
                }


                // only beacon devices allow editing the UID
                switch (deviceIndex){
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        // The dialog opens only while isBleScan is true, which the checking path
                        // sets for beacon-group devices; Beacon_Device records the device before
                        // the dialog is shown.
                        if(ProductRef.isBleScan && ProductRef.bleDevice.equals(device)){
                            ProductRef.Beacon_Device = device;
                            MyDialog.EditBLEUID(MSG);
                        }

                        break;
                }


            }

        }
    };

    View.OnClickListener text_On_Click_Listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Builds a row in one of two modes. When connectStatus is 1, 2 or -1 and a device is chosen,
     * only the chosen device's row shows, numbered 1 on the dr1 background, and every other row is
     * made invisible but still gets its ids. In any other state every row is shown, numbered
     * position + 1 with alternating backgrounds, and a newly drawn device whose address matches
     * save_address is checked and selected automatically.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final BluetoothDevice device = EvvaVikActivity.MyDevice.get(position);

        // Read once per row; the default is the empty string when no address was saved.
        String saveAddress = SharedPrefsUtil.getValue(EvvaVikActivity.activity, "save_address", "");


        ViewHolder holder;
        Integer buttonId;
        // A view is inflated only when none is offered for reuse; the holder on its tag caches the
        // child views and both background drawables.
        if (view == null) {
            holder = new ViewHolder();
            view = mLayInf.inflate(R.layout.ble_scan_list_layout, null);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.num = (TextView) view.findViewById(R.id.DeviceNum);
            holder.background = (LinearLayout) view.findViewById(R.id.BLEscan);
            holder.dr1 = parent.getResources().getDrawable(
                    R.drawable.history_bg1);
            holder.dr2 = parent.getResources().getDrawable(
                    R.drawable.history_bg2);
            holder.select = (ImageView) view.findViewById(R.id.isCheck);
            view.setTag(holder);
        } else {

            holder = (ViewHolder) view.getTag();
        }


        view.setFocusable(true);
        // A recycled view may come from a row hidden in connected mode.
        holder.background.setVisibility(View.VISIBLE);
        holder.name.setVisibility(View.VISIBLE);
        holder.select.setVisibility(View.VISIBLE);
        holder.num.setVisibility(View.VISIBLE);
        if ((EvvaVikActivity.connectStatus == 1
                || EvvaVikActivity.connectStatus == 2 || EvvaVikActivity.connectStatus == -1)
                && ProductRef.bleDevice != null ) {

            if (ProductRef.bleDevice.equals(device)) {
                holder.background.setBackgroundDrawable(holder.dr1);
                // A device already known reuses its checkbox id and stored drawable. A new device
                // takes the next scanCount value and starts unchecked, unless its address is the
                // saved one.
                if (imgID.containsKey(device)) {
                    int key = imgID.get(device);

                    buttonId = btnID.get(key);
                    holder.select.setId(key);
                    holder.select.setImageResource(buttonId);
                    holder.select.setOnClickListener(myOnClickListener);

                } else {
                    scanCount++;
                    imgID.put(device, scanCount);
                    btnID.put(scanCount, R.drawable.checkbox_off);
                    deviceID.put(scanCount, device);
                    holder.select.setId(scanCount);
                    holder.select.setImageResource(R.drawable.checkbox_off);
                    holder.select.setOnClickListener(myOnClickListener);
                    if (device.getAddress().equals(saveAddress)) {
                        btnID.put(scanCount, R.drawable.checkbox_on);
                        holder.select
                                .setImageResource(R.drawable.checkbox_on);

                    }
                }
                // In connected mode the one visible row is always numbered 1.
                int totalDevices = 1;
                String str = Integer.toString(totalDevices);
                holder.num.setText(str);
                // The name view gets the device's name id so a tap on it reaches the name branch
                // of onClick. getUID runs first, but a cached UIDName value replaces its result;
                // if getUID throws, for example when no advertisement is stored for the device,
                // the device's own name is shown and cached instead.
                if (nameID.containsKey(device)) {
                    int nameKey = nameID.get(device);
                    holder.name.setId(nameKey);

                    try {
                        String name = getUID(MSG, device);
                        if (UIDName.containsKey(device)) {
                            name = UIDName.get(device);
                        }
                        if (name.equals("")) {
                            holder.name.setText(device.getName());
                            UIDName.put(device, device.getName());
                        } else {
                            holder.name.setText(name);
                            UIDName.put(device, name);
                        }
                    } catch (Exception e) {
                        Log.d("myError", "e:" + e);
                        holder.name.setText(device.getName());
                        UIDName.put(device, device.getName());
                    }

                    holder.name.setOnClickListener(myOnClickListener);
                } else {
                    // First time this device's name row is built: a name id is allocated and its
                    // status and living time are seeded. Here the fresh getUID result is used with
                    // no cache lookup.
                    scanCount++;
                    nameID.put(device, scanCount);
                    deviceUID.put(scanCount, device);
                    ble_status.put(device, BLESTATUS.DISCONNECT);
                    bleDeviceLivingTime.put(device, 0);
                    holder.name.setId(scanCount);

                    try {
                        String name = getUID(MSG, device);
                        if (name.equals("")) {
                            holder.name.setText(device.getName());
                            UIDName.put(device, device.getName());
                        } else {
                            holder.name.setText(name);
                            UIDName.put(device, name);
                        }
                    } catch (Exception e) {
                        Log.d("myError", "e:" + e);
                        holder.name.setText(device.getName());
                        UIDName.put(device, device.getName());
                    }

                    holder.name.setOnClickListener(myOnClickListener);
                }
            } else {
                // while a device is connected the other rows are hidden
                if (imgID.containsKey(device)) {
                    int key = imgID.get(device);

                    buttonId = btnID.get(key);
                    holder.select.setId(key);
                    holder.select.setImageResource(buttonId);
                    holder.select.setOnClickListener(myOnClickListener);
                    holder.select.setVisibility(View.INVISIBLE);

                } else {
                    // Hidden rows still allocate ids, so a device keeps the same ids when its row
                    // becomes visible again.
                    scanCount++;
                    imgID.put(device, scanCount);
                    btnID.put(scanCount, R.drawable.checkbox_off);
                    deviceID.put(scanCount, device);
                    holder.select.setId(scanCount);
                    holder.select.setImageResource(R.drawable.checkbox_off);
                    holder.select.setOnClickListener(myOnClickListener);
                    holder.select.setVisibility(View.INVISIBLE);
                }
                holder.num.setText("");
                if (nameID.containsKey(device)) {
                    int nameKey = nameID.get(device);
                    holder.name.setId(nameKey);

                    try {
                        String name = getUID(MSG, device);
                        if (UIDName.containsKey(device)) {
                            name = UIDName.get(device);
                        }
                        if (name.equals("")) {
                            holder.name.setText(device.getName());
                            UIDName.put(device, device.getName());
                        } else {
                            holder.name.setText(name);
                            UIDName.put(device, name);
                        }
                    } catch (Exception e) {
                        Log.d("myError", "e:" + e);
                        holder.name.setText(device.getName());
                        UIDName.put(device, device.getName());
                    }

                    holder.name.setOnClickListener(myOnClickListener);
                    holder.name.setVisibility(View.INVISIBLE);
                } else {
                    scanCount++;
                    nameID.put(device, scanCount);
                    deviceUID.put(scanCount, device);
                    ble_status.put(device, BLESTATUS.DISCONNECT);
                    bleDeviceLivingTime.put(device, 0);
                    holder.name.setId(scanCount);

                    try {
                        String name = getUID(MSG, device);
                        if (name.equals("")) {
                            holder.name.setText(device.getName());
                            UIDName.put(device, device.getName());
                        } else {
                            holder.name.setText(name);
                            UIDName.put(device, name);
                        }
                    } catch (Exception e) {
                        Log.d("myError", "e:" + e);
                        holder.name.setText(device.getName());
                        UIDName.put(device, device.getName());
                    }

                    holder.name.setOnClickListener(myOnClickListener);
                    holder.name.setVisibility(View.INVISIBLE);
                }
                holder.background.setVisibility(View.INVISIBLE);
                holder.name.setVisibility(View.INVISIBLE);
                holder.select.setVisibility(View.INVISIBLE);
                holder.num.setVisibility(View.INVISIBLE);
            }
        } else {

            // Position 0 keeps the background the view already has; later rows alternate, so
            // position 1 gets dr2 and position 2 gets dr1.
            if (position > 0) {
                if (position % 2 == 0) {
                    holder.background.setBackgroundDrawable(holder.dr1);
                } else {
                    holder.background.setBackgroundDrawable(holder.dr2);
                }
            }
            if (imgID.containsKey(device)) {
                int key = imgID.get(device);
                buttonId = btnID.get(key);
                holder.select.setId(key);
                holder.select.setImageResource(buttonId);
                holder.select.setOnClickListener(myOnClickListener);

            } else {
                scanCount++;
                imgID.put(device, scanCount);
                btnID.put(scanCount, R.drawable.checkbox_off);
                deviceID.put(scanCount, device);
                holder.select.setId(scanCount);
                holder.select.setImageResource(R.drawable.checkbox_off);
                holder.select.setOnClickListener(myOnClickListener);
                // Auto-selection of the saved device happens only here, when its checkbox id is
                // first allocated, so it runs once per id rather than on every redraw.
                if (saveAddress.equals(device.getAddress())) {
                    Log.d("saveAddress","saveAddress:"+saveAddress);
                    Log.d("saveAddress","getName:"+device.getName()+", device: "+device.getAddress());

                    // The BLE_CONNECT group only raises the connect dialog with connectStatus 4
                    // and sends no message from here. The beacon group resets the measurement data
                    // and enters connected mode with connectStatus 1, so the rows drawn after it
                    // are hidden.
                    switch (device.getName()){
                        case "KS-4310":
                        case "KS-4320":
                            isAutoCon =true;
                            MyDialog.bleConAlert(R.drawable.view_connect,true);
                            EvvaVikActivity.connectStatus = 4;
                            ProductRef.bleConnected = false;

                        break;
                        case "KS-4390":
                        case "KS-43901":
                        case "KD-3160":
                        case "KD-31601":
                            BeaconMeasure.DataInit();
                            EvvaVikActivity.disConnect = 0;
                            iBeaconDviec = device;
                            ProductRef.isBleScan = true;
                            MyDialog.bleConAlert(R.drawable.view_connect,true);
                            ProductRef.bleDevice = device;
                            ProductRef.bleConnected = true;
                            EvvaVikActivity.connectStatus = 1;
                            break;

                    }

                    // In either group the row is then marked checked, and ProductRef points at
                    // this device as connected.
                    btnID.put(scanCount,
                            R.drawable.checkbox_on);
                    holder.select
                            .setImageResource(R.drawable.checkbox_on);
                    ProductRef.bleDevice = device;
                    ProductRef.bleConnected = true;

                }
            }

            // List numbering is one-based: position 0 shows 1.
            String str = Integer.toString(position + 1);

            holder.num.setText(str);
            // Labels follow the same rules as in connected mode: a cached UIDName value wins, and
            // an empty or failed UID shows the device name.
            if (nameID.containsKey(device)) {
                Integer nameKey = nameID.get(device);
                holder.name.setId(nameKey);

                try {
                    String name = getUID(MSG, device);
                    if (UIDName.containsKey(device)) {
                        name = UIDName.get(device);
                    }
                    if (name.equals("")) {
                        holder.name.setText(device.getName());
                        UIDName.put(device, device.getName());
                    } else {
                        holder.name.setText(name);
                        UIDName.put(device, name);
                    }
                } catch (Exception e) {
                    Log.d("myError", "e:" + e);
                    holder.name.setText(device.getName());
                    UIDName.put(device, device.getName());
                }

                holder.name.setOnClickListener(myOnClickListener);
            } else {
                scanCount++;
                nameID.put(device, scanCount);
                deviceUID.put(scanCount, device);
                ble_status.put(device, BLESTATUS.DISCONNECT);
                bleDeviceLivingTime.put(device, 0);
                holder.name.setId(scanCount);

                try {
                    String name = getUID(MSG, device);
                    if (name.equals("")) {
                        holder.name.setText(device.getName());
                        UIDName.put(device, device.getName());
                    } else {
                        holder.name.setText(name);
                        UIDName.put(device, name);
                    }
                } catch (Exception e) {
                    Log.d("myError", "e:" + e);
                    holder.name.setText(device.getName());
                    UIDName.put(device, device.getName());
                }

                holder.name.setOnClickListener(myOnClickListener);
            }
        }

        // setMinimumHeight takes pixels, so the row is at least 200 pixels tall whatever the
        // screen density.
        view.setMinimumHeight(200);
        return view;
    }


    /**
     * Returns the UID text for the four beacon names and "" for any other name, and callers
     * replace "" with the device name. The text comes from bytes 15 to 29 of the stored
     * advertisement, through iBeaconData and ByteArrayToString, with each zero byte turned into a
     * space.
     */
    public static String getUID(Messenger MSG, BluetoothDevice device) {
        String name = device.getName();
        if (name.equals("KD-3160") || name.equals("KD-31601")|| name.equals("KS-4390") || name.equals("KS-43901")) {
            byte[] data = MyServiceWithBle.BeaconData.get(device);
            // This dereferences the stored array, so a device with no entry in BeaconData throws
            // here, and the callers' catch falls back to the device name.
            int length = data.length;
            String result = ByteArrayToString(iBeaconData(data));
            if (result.equals("")) {
                return "";
            } else {
                // Splitting on spaces decides what to return. One piece means text followed only
                // by padding, so that piece is returned without the spaces: "AB" plus 13 zero
                // bytes gives "AB". Two or more pieces, as with "A", a zero byte, "B" and then
                // padding, return the whole string, spaces included.
                String[] parts = result.split(" ");
                if (parts.length > 1)
                    return result;
                else if (parts.length == 1) {
                    return parts[0];
                }
            }
            // This is reached when the UID is all padding and split gives no parts. It returns "",
            // so the caller shows the device's own name.
            return "";
        }

        return "";

    }

    /**
     * Turns each byte into one character, with zero bytes as spaces, and joins them; an empty
     * array gives null. Each nonzero byte is decoded on its own with the platform default charset,
     * so bytes above 0x7F, which are negative in Java, never combine into multi-byte characters.
     */
    public static String ByteArrayToString(byte[] ba) {

        Log.d("getUID", "UID:" + Helper.getHexStr(ba));
        if (ba.length == 0)
            return null;
        StringBuilder text = new StringBuilder(ba.length);
        String[] pieces = new String[ba.length];
        byte[] oneByte = new byte[1];
        for (int i = 0; i < ba.length; i++) {
            if (ba[i] == 0) {
                pieces[i] = " ";
            } else if (ba[i] < 0) {
                oneByte[0] = ba[i];
                Log.d("getUID", "transfer:" + oneByte[0]);
                pieces[i] = new String(oneByte);
            } else {
                oneByte[0] = ba[i];
                Log.d("getUID", "transfer:" + oneByte[0]);
                pieces[i] = new String(oneByte);
            }
        }
        Log.d("getUID", "UID1:" + Arrays.toString(ba));
        Log.d("getUID", "UID2:" + Helper.getHexStr(ba));
        Log.d("getUID", "device:" + Arrays.toString(pieces));
        for (String piece : pieces) {
            text.append(piece);
        }
        Log.d("getUID", "result:" + text.toString());
        return text.toString();

    }

    /**
     * Copies fixed offsets of the advertisement: bytes 11 and 12 into bettery, 13 and 14 into
     * temp, and 15 to 29 into the 15-byte UID. Data shorter than 30 bytes leaves the rest of UID
     * zero, which ByteArrayToString shows as spaces, and any data past index 29 is ignored.
     */
    private static byte[] iBeaconData(byte[] data) {

        byte[] bettery = new byte[2];
        byte[] temp = new byte[2];
        byte[] UID = new byte[15];
        Log.d("ibeacon", "========================================================");
        int cnt = 0;
        for (byte a : data) {

            if (cnt == 11) {
                bettery[0] = a;
            } else if (cnt == 12) {
                bettery[1] = a;
            } else if (cnt == 13) {  //temperature
                temp[0] = a;
            } else if (cnt == 14) {
                temp[1] = a;
            } else if (cnt >= 15 && cnt < 30) {
                UID[cnt - 15] = a;
            }
            cnt++;

        }
        // Both values read the first byte as signed and the second as unsigned: 0x01 0x2C gives
        // 256 + 44 = 300, and 0xFF 0x00 gives -256. They are only logged; only UID is returned.
        int bettery_result = bettery[0] * 256 + (bettery[1] & 0xFF);
        int temp_result = temp[0] * 256 + (temp[1] & 0xFF);
        Log.d("ibeacon", "bettery:" + Helper.getHexStr(bettery) + ", bettery_result:" + bettery_result);
        Log.d("ibeacon", "temp:" + Helper.getHexStr(temp) + ", temp_result:" + temp_result);
        Log.d("ibeaconUID", "UID:" + Helper.getHexStr(UID));
        Log.d("ibeacon", "========================================================");
        return UID;
    }

    /**
     * Per-row cache kept on the view's tag, so getView skips findViewById and drawable loading
     * when a view is reused.
     */
    private class ViewHolder {
        TextView name;

        TextView num;

        ImageView select;

        LinearLayout background;

        /**
         * dr1 marks the chosen row in connected mode and alternates with dr2 in list mode.
         */
        Drawable dr1;

        Drawable dr2;
    }

    /**
     * Per-device state kept in ble_status; only DISCONNECT is assigned in this class.
     */
    enum BLESTATUS {
        CONNECT,
        DISCONNECT,
        WRITE,
        READ,
    }
}

/*
 * Lists nearby Bluetooth devices whose names are on the KJumpDevice allow-list, lets the user tick
 * one row to connect or untick it to disconnect, and drops devices that stop being seen. Scan code
 * feeds addDevice, while the static deviceTrack map holds a tick counter per device that this
 * class only increments. A single-thread scheduler, started by the constructor, runs
 * checkBluetoothDevices every two seconds and calls removeDevice once a counter reaches its limit.
 * The row data lives in static collections shared by every instance, and list changes are
 * announced through the static bluetoothScan field rather than this, so that field must point at
 * the adapter on screen. LoadDevice must fill KJumpDevice before scanning, or Check rejects every
 * name.
 */
package evvavik.com.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvavik.dev.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ui.measure.BeaconMeasure;

public class BluetoothScan extends RecyclerView.Adapter<BluetoothScan.MyViewHolder>
{
    private final static String TAG = BluetoothScan.class.getSimpleName ();

    /**
     * Rows in display order; static, so every instance shares it, and soft moves a connected
     * device to index 0.
     */
    private static ArrayList <BluetoothDevice> deviceReceiver = new ArrayList <> ();
    private ScheduledExecutorService scheduler;

    /**
     * The first check runs at once (delay 0) and then every PERIOD_2 seconds.
     */
    private final long INITIAL_DELAY = 0;
    private final long PERIOD = 1;
    private final long PERIOD_2 = 2;

    private Activity activity;
    /**
     * Set to true only by connect for the KS-4310/4320/4520 branch, and cleared by disconnect and
     * connectDevice.
     */
    public static boolean isAutoConnect;
    public static ArrayList <String> KJumpDevice = new ArrayList <> ();
    /**
     * Per-device count of check ticks, read and written under the "bluetoothTrack" lock by
     * checkBluetoothDevices and removeDevice.
     */
    public static HashMap <BluetoothDevice, Integer> deviceTrack = new HashMap <> ();
    public static BluetoothScan bluetoothScan;
    public static ArrayList <String> MomiSureBeacon = new ArrayList <> ();
    private static final SimpleDateFormat myFmt = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
    /**
     * Tick state per device; upDateCheckBox leaves at most one listed device set to true.
     */
    private static HashMap <BluetoothDevice, Boolean> checkState = new HashMap <> ();
    public static BluetoothDevice beaconDevice;
    private Messenger mServiceMessenger;

    public BluetoothScan(Activity activity, Messenger mServiceMessenger)
    {
        this.activity = activity;
        this.mServiceMessenger = mServiceMessenger;
        Log ("Build BluetoothScan");
        // Each new instance starts its own scheduler, which keeps running until stopChecking is
        // called on that instance.
        startChecking ();
    }

    /**
     * Ignores names not on the allow-list and devices already listed, where BluetoothDevice
     * equality compares addresses. A device whose address matches the saved "save_address" is
     * connected at once. Any exception is logged and dropped.
     */
    public void addDevice(BluetoothDevice device)
    {
        try
        {
            if (!Check (device.getName ()) || deviceReceiver.contains (device))
                return;
            Log.d ("MyBleScan", "addDevice");
            EvvaVikActivity.isFindDevice = true;
            boolean isMySelect = SharedPrefsUtil.getValue (activity, "save_address", "").equals (device.getAddress ());
            // connect runs before the device is added, so soft finds no index (-1) and the device
            // ends up appended at the end rather than moved to the front.
            if (isMySelect)
                connect (device);
            deviceReceiver.add (device);
            checkState.put (device, isMySelect);
            // RecyclerView must be notified on the UI thread, and addDevice can be reached from
            // scan callbacks.
            activity.runOnUiThread (() -> bluetoothScan.notifyDataSetChanged ());
        }
        catch (Exception e)
        {
            Log ("addDevice Exception: " + e);
        }
    }

    /**
     * All the work is posted to the UI thread, so the try block only covers the posting itself.
     * Losing the saved device brings up the off-line dialog and returns the screen to the scan
     * list.
     */
    public void removeDevice(BluetoothDevice device)
    {
        try
        {
            activity.runOnUiThread (() ->
            {
                Log ("removeDevice: name: " + device.getName () + ", address: " + device.getAddress ());
                deviceReceiver.remove (device);
                // under the scheduler's lock, so its loop over deviceTrack never sees the removal
                synchronized ("bluetoothTrack")
                {
                    deviceTrack.remove (device);
                }
                checkState.remove (device);
                if (SharedPrefsUtil.getValue (activity, "save_address", "").equals (device.getAddress ()))
                    showOffLineDialog ();
                bluetoothScan.notifyDataSetChanged ();
            });
        }
        catch (Exception e)
        {
            Log ("removeDevice Exception: " + e);
        }
    }

    /**
     * Exact, case-sensitive match, and a null name gives false because the list holds no null.
     */
    public boolean Check(String device_name)
    {
        return KJumpDevice.contains (device_name);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from (parent.getContext ()).inflate (R.layout.ble_scan_list_layout, parent, false);
        view.setFocusable (true);
        return new MyViewHolder (view, parent);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams ();
        // Every row gets a fixed height of 200 pixels.
        params.height = 200;
        holder.itemView.setLayoutParams (params);
        BluetoothDevice device = deviceReceiver.get (position);
        // A device with no entry shows as unchecked instead of failing when the null is unboxed.
        boolean checked = checkState.get (device) != null && checkState.get (device);
        holder.select.setImageResource (checked ? R.drawable.checkbox_on : R.drawable.checkbox_off);
        holder.select.setOnClickListener (v ->
        {

            int pos = holder.getBindingAdapterPosition ();//取得即時的位置
            // The live position is used instead of the bound position, because rows can move or be
            // removed after binding.
            BluetoothDevice currentDevice = deviceReceiver.get (pos);

            //是否有選中
            boolean isCurrentlyChecked = checkState.getOrDefault (currentDevice, false);
            Log.d ("CurryClick", currentDevice + ": ,isCurrentlyChecked: " + isCurrentlyChecked);

            // 更新該條目的選取狀態
            checkState.put (currentDevice, !isCurrentlyChecked);
            // A non-empty payload lets the default item animator reuse the holder instead of
            // cross-fading, while this adapter still performs a full bind.
            notifyItemChanged (pos, "no_animation");

            // connect clears every other tick through upDateCheckBox, so ticking one row unticks
            // the previous one in the model.
            if (!isCurrentlyChecked)
            {
                connect (currentDevice);
            }
            else
            {
                disconnect (currentDevice);
            }

        });
        // Numbering is 1-based, so position 0 shows "1.".
        int num = 1 + position;
        holder.num.setText (num + ".");
        String name = device.getName ();
        holder.name.setText (name);
        holder.name.setOnClickListener (v ->
        {
            //取得即時的位置
            int pos = holder.getBindingAdapterPosition ();
            // Tapping the name opens an edit dialog for that device and then redraws the row.
            MyDialog.EditBLEUID (deviceReceiver.get (pos));
            notifyItemChanged (pos, "no_animation");
        });
        // Rows alternate backgrounds: even positions get dr1, odd positions get dr2.
        holder.background.setBackground (position % 2 == 0 ? holder.dr1 : holder.dr2);


    }

    @Override
    public int getItemCount()
    {
        return deviceReceiver.size ();
    }

    /**
     * Chooses the connection path by model name. KD-3160 models go through connectDevice in pill
     * mode. KS-4390 models first reset the diaper state and restart counters, then use humidity
     * mode. KS-4310/4320/4520 are queued in the service's mLeDevices with their address saved and
     * the connected flags cleared, so the link is left to that service. Any other name skips the
     * switch but still gets the steps below, and a null name makes the String switch throw
     * NullPointerException.
     */
    private void connect(BluetoothDevice bleDevice)
    {
        switch (bleDevice.getName ())
        {
            case "KD-31601":
            case "KD-3160":
                connectDevice (bleDevice.getName (), KdRef.MODE.PILL.ordinal (), bleDevice);
                break;
            case "KS-43901":
            case "KS-4390":
                EvvaVikActivity.DiaperInit ();
                EvvaVikActivity.ReStartCount = 0;
                EvvaVikActivity.isDiaperReStart = false;
                connectDevice (bleDevice.getName (), KdRef.MODE.HUMIDITY.ordinal (), bleDevice);
                break;
            case "KS-4310":
            case "KS-4320":
            case "KS-4520":
                MyServiceWithBle.mLeDevices.add (bleDevice);
                SharedPrefsUtil.putValue (activity, "save_address", bleDevice.getAddress ());
                ProductRef.bleConnected = false;
                ProductRef.isBleScan = false;
                isAutoConnect = true;
                Log.d ("debugKS4520", "connect: " + bleDevice);
                break;
        }

        // ProductRef.bleDevice must be set before showConnectDialog, because the dialog's UI task
        // reads its name to choose the next screen.
        upDateCheckBox (bleDevice, true);
        soft (bleDevice);
        ProductRef.bleDevice = bleDevice;
        showConnectDialog ();
    }

    /**
     * Clears the session flags and the saved address, shows the unlink dialog, then asks the
     * service to drop the link by sending BLE_DISCONNECT with the device as the message object. A
     * failed send is ignored.
     */
    public void disconnect(BluetoothDevice device)
    {
        ProductRef.bleConnected = false;
        ProductRef.isBleScan = false;
        isAutoConnect = false;
        upDateCheckBox (device, false);
        // With no saved address, addDevice no longer auto-connects this device and removeDevice no
        // longer shows the off-line dialog for it.
        SharedPrefsUtil.putValue (activity, "save_address", "");
        Log.d ("debugKS4520", "disconnect: " + device);
        showDisConnectDialog ();
        try
        {
            // the messenger given at start is null until the service is bound: use the bound one
            EvvaVikActivity.mServiceMessenger.send (Message.obtain (null, STATUS.BLE_DISCONNECT.ordinal (), device));
        }
        catch (Exception e)
        {

        }

    }

    /**
     * Opens no link itself: records the session in ProductRef (model name, mode, connected flags),
     * starts a new history id, resets measurement data and updates the low-battery warning.
     */
    private void connectDevice(String name, int type, BluetoothDevice beaconDevice)
    {
        Date date = new Date ();
        ProductRef.userName = name;
        // The id has minute resolution, so two connections within the same minute share one id.
        SharedPrefsUtil.MAT_HISTRY_ID = myFmt.format (date);
        BeaconMeasure.DataInit ();
        BluetoothScan.beaconDevice = beaconDevice;
        ProductRef.KdRfcType = type;
        ProductRef.isBleScan = true;
        ProductRef.bleConnected = true;
        isAutoConnect = false;
        //battery
        int battery_state = 0;
        // A battery level at or below BluetoothList.LOW_BATTERY counts as low.
        if (ProductRef.bat <= BluetoothList.LOW_BATTERY)
            battery_state = 1;
        // LOWBAT latches, so the warning is raised once per low spell. A first low reading sets
        // the dialog flag and message, further low readings do nothing, and a reading above the
        // threshold clears both so that a later drop warns again.
        if (battery_state == 1 && !SharedPrefsUtil.LOWBAT)
        {
            SharedPrefsUtil.LOWBAT = true;
            EvvaVikActivity.dialogLowBAT = true;
            EvvaVikActivity.BeaconFcmMessage = "Low Battery";
        }
        else if (battery_state == 0 && SharedPrefsUtil.LOWBAT)
        {
            SharedPrefsUtil.LOWBAT = false;
            EvvaVikActivity.dialogLowBAT = false;
        }
    }

    //開始batt頁面的定時檢查
    public void startChecking()
    {
        // Each call creates a new executor, so a second call without stopChecking leaves the
        // earlier one running.
        scheduler = Executors.newSingleThreadScheduledExecutor ();
        // scheduleAtFixedRate stops repeating once a run throws, which is why
        // checkBluetoothDevices catches every exception.
        scheduler.scheduleAtFixedRate (this::checkBluetoothDevices, INITIAL_DELAY, PERIOD_2, TimeUnit.SECONDS);
    }

    //停止batt頁面的定時檢查
    public void stopChecking()
    {
        if (scheduler != null)
            scheduler.shutdown ();
    }


    private void showConnectDialog()
    {
        activity.runOnUiThread (() ->
        {
            Handler handler = new Handler (Looper.getMainLooper ());
            MyDialog.bleConAlert (R.drawable.view_connect, false);
            Log.d ("testDialog", "show connect dialog1");
            // The dialog closes itself after 2000 ms through a main-looper handler.
            handler.postDelayed (MyDialog::cancel, 2000);
            // KS-4520 goes to the main screen and every other model to the measure screen.
            ProductRef.screen_type = ProductRef.bleDevice.getName ().equals ("KS-4520") ? SCREEN_TYPE.MAIN.ordinal () : SCREEN_TYPE.MEASURE.ordinal ();
            Log.d ("testDialog", "show connect dialog2");
        });
    }

    private void showOffLineDialog()
    {
        activity.runOnUiThread (() ->
        {
            MyDialog.showErrMsgAlert (R.drawable.dialog_link_fail,
                    "", 2);
            Log.d ("debugKS4520", "offLine: " + MyServiceWithBle.mLeDevices);
            // After the off-line alert the app returns to the scan list.
            ProductRef.screen_type = SCREEN_TYPE.BLE_SCAN_LIST.ordinal ();
        });
    }

    /**
     * Clears every listed device, then sets the target, so at most one listed device stays
     * checked. With checked false, all devices end up cleared. A target that is not yet listed
     * still gets a true entry.
     */
    private void upDateCheckBox(BluetoothDevice device, boolean checked)
    {
        synchronized ("upDateCheckBox")
        {
            for (BluetoothDevice myDevice : deviceReceiver)
                checkState.put (myDevice, false);
            if (checked)
                checkState.put (device, true);
        }
    }

    /**
     * Moves the device with the same address to the front; index 0 or -1 leaves the list
     * unchanged. For example, [A,B,C] with C connected becomes [C,A,B].
     */
    private void soft(BluetoothDevice device)
    {
        synchronized ("soft")
        {
            int targetIndex = indexOfDevice (device.getAddress ());
            if (targetIndex > 0)
            {
                deviceReceiver.remove (targetIndex);
                deviceReceiver.add (0, device);
            }
        }
    }

    /**
     * Linear search by address that returns the first match, or -1 if there is none.
     */
    private int indexOfDevice(String address)
    {
        for (int i = 0; i < deviceReceiver.size (); i++)
            if (address.equals (deviceReceiver.get (i).getAddress ()))
                return i;
        return -1;
    }

    /**
     * 中斷連線，跳出提示訊息並回到掃描列表
     */
    private void showDisConnectDialog()
    {
        activity.runOnUiThread (() ->
        {
            Handler handler = new Handler (Looper.getMainLooper ());
            MyDialog.bledisConAlert (R.drawable.dialog_unlink);
            handler.postDelayed (MyDialog::cancel, 2000);
            ProductRef.screen_type = SCREEN_TYPE.BLE_SCAN_LIST.ordinal ();
        });
    }

    /**
     * 檢查bluetooth狀態
     */
    private void checkBluetoothDevices()
    {
        try
        {
            synchronized ("bluetoothTrack")
            {
                if (deviceTrack.size () > 0)
                {

                    for (BluetoothDevice device : deviceTrack.keySet ())
                    {
                        Integer value;

                        value = Objects.requireNonNullElse (deviceTrack.get (device), 0);
                        value += 1;

                        Log.d ("checkMyBLe", "addDevice");
                        Log ("key: " + device + ", value: " + value + ", getName:" + device.getName ());
                        Log.d ("checkMyBLe", "key: " + device + ", value: " + value + ", getName:" + device.getName ());

                        //如果為KS-4310/4320/4520,且有連上,不管多少次都一直追蹤
                        if ((device.getName ().equals ("KS-4310") || device.getName ().equals ("KS-4320") || device.getName ().equals ("KS-4520")) && ProductRef.bleConnected)
                            value = 0;

                        if (value < (ProductRef.isBleScan ? 21 : 3))
                            deviceTrack.put (device, value);
                        else
                        {
                            // The removal is posted to the UI thread, which waits for this lock,
                            // so deviceTrack is not changed structurally while this loop is still
                            // iterating its keySet.
                            removeDevice (device);
                        }
                    }
                }
                else
                    Log.d ("checkMyBLe", "deviceTrack: " + deviceTrack.size ());
            }
        }
        catch (Exception e)
        {
            Log ("check Device Exception: " + e);
        }
    }

    /**
     * Logs under the class's simple name.
     */
    private static void Log(String msg)
    {
        Log.d (TAG, msg);
    }

    /**
     * Looks up the row views once and loads both alternating backgrounds for each holder.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView name;
        public TextView num;
        public LinearLayout background;
        public Drawable dr1;
        public Drawable dr2;
        public ImageView select;

        public MyViewHolder(View itemView, ViewGroup parent)
        {
            super (itemView);
            name = (TextView) itemView.findViewById (R.id.name);
            num = (TextView) itemView.findViewById (R.id.DeviceNum);
            background = (LinearLayout) itemView.findViewById (R.id.BLEscan);
            dr1 = parent.getResources ().getDrawable (R.drawable.history_bg1);
            dr2 = parent.getResources ().getDrawable (R.drawable.history_bg2);
            select = (ImageView) itemView.findViewById (R.id.isCheck);
        }
    }

    private static final int[] OU_careDevice = {
            R.array.kp_device_name,
            R.array.kb_device_name,
            R.array.kd_device_name,
            R.array.ki_device_name,
            R.array.kg_device_name,
            R.array.kd_dtt_device_name,
            R.array.ouwatch_device_name,
            R.array.ddc_device_name,
            R.array.kn_device_name,
            R.array.all_device_name};

    private static final int[] MoMiSureDevice = {
            R.array.mat_device_name,
            R.array.ibeacon_device_name
    };

    /**
     * Builds the allow-list from the mat and ibeacon name arrays and skips names already present,
     * so repeated calls add no duplicates. MomiSureBeacon is replaced with a fresh list of the
     * ibeacon names.
     */
    public static void LoadDevice(Activity act)
    {
        ArrayList <String> deviceName = new ArrayList <> ();
        for (int id : MoMiSureDevice)
        {
            String[] nameList = act.getResources ().getStringArray (id);
            deviceName.addAll (Arrays.asList (nameList));
        }
        for (String name : deviceName)
        {
            if (!KJumpDevice.contains (name))
                KJumpDevice.add (name);
        }
        MomiSureBeacon = new ArrayList <> (Arrays.asList (act.getResources ().getStringArray (R.array.ibeacon_device_name)));
    }

}

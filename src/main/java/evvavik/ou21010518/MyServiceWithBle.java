/*
 * Extends MyService with BLE scanning and GATT links, handled in the same onCommand after the base
 * class has handled its own commands. Scan results go into the static scan list and tracking map
 * of BluetoothScan, and beacon advertisements go to BluetoothList. Open links are kept per address
 * in gatts, and mBluetoothDeviceAddress1 marks the one address to re-open when its link drops. A
 * link goes from connect to service discovery, then notifications are turned on, and each value
 * notified on MAT_NOTIFY is handed to BluetoothList.readMat. ProductRef.bleConnected follows the
 * last connect or disconnect of any link.
 */
package evvavik.ou21010518;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import evvavik.STATUS;
import evvavik.com.bluetooth.BluetoothList;
import evvavik.com.bluetooth.BluetoothScan;
import evvavik.com.mainpage.ProductRef;

/**
 * MyService with BLE: on BLE_SCAN_START it scans (and keeps scanning); every device it sees is
 * tracked and offered to the scan list (BluetoothScan), and the advertisements of the linked
 * beacon (BluetoothScan.beaconDevice) are read by BluetoothList. BLE_CONNECT (obj the device)
 * links a mat over GATT and turns on its notifications, which BluetoothList reads too;
 * BLE_DISCONNECT (obj the device, or none for all) drops the link.
 */
public class MyServiceWithBle extends MyService {
    /**
     * Log tag of this subclass, separate from the base class's one.
     */
    private static final String TAG = MyServiceWithBle.class.getSimpleName();
    /** The mats' GATT service, the characteristic they notify their readings on, and its CCCD. */
    public static final UUID MAT_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID MAT_NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Read once when the class loads. It is null on hardware without Bluetooth, so each use checks
     * it first.
     */
    public static BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Fetched again on each startScan.
     */
    public static BluetoothLeScanner mBluetoothLeScanner;
    /** The devices the scan list linked for GATT; the activity connects them in turn. */
    public static List<BluetoothDevice> mLeDevices = new ArrayList<>();
    /** The address of the device kept linked; "null" when none. */
    private static String mBluetoothDeviceAddress1 = "null";

    /**
     * Maps address to its open BluetoothGatt. It is changed only on the main thread, from
     * onCommand, onDestroy or runnables posted to mHandler.
     */
    private final Map<String, BluetoothGatt> gatts = new HashMap<>();
    /**
     * Keeps a second scan from starting; stopScan and onScanFailed clear it.
     */
    private boolean scanning;

    /**
     * Lets other code choose which address is reconnected when its link drops; "null" matches no
     * address, so nothing is reconnected.
     */
    public static void setmBluetoothDeviceAddress1(String address) {
        mBluetoothDeviceAddress1 = address;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A snapshot taken once at creation; later changes of the adapter do not update it here.
        ProductRef.bleStatus = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    @Override
    public void onDestroy() {
        // Stops the scan and closes every link before the base class tears down the receiver and
        // the idle tick.
        stopScan();
        for (BluetoothGatt gatt : gatts.values()) {
            gatt.close();
        }
        gatts.clear();
        super.onDestroy();
    }

    @Override
    protected void onCommand(Message msg) {
        // The base class runs first, so replyTo is registered and the voice and SMS commands work;
        // the BLE commands fall to its default branch.
        super.onCommand(msg);
        // Checked again because the base class's early return does not stop this method.
        if (msg.what < 0 || msg.what >= STATUS.values().length) return;
        switch (STATUS.values()[msg.what]) {
            case BLE_SCAN_START:
                startScan();
                break;
            case BLE_CONNECT:
                // Ignored unless obj is a BluetoothDevice.
                if (msg.obj instanceof BluetoothDevice) connect((BluetoothDevice) msg.obj);
                break;
            case BLE_DISCONNECT:
                if (msg.obj instanceof BluetoothDevice) {
                    disconnect(((BluetoothDevice) msg.obj).getAddress());
                } else {
                    // Iterates over a copy of the keys because disconnect removes entries from
                    // gatts.
                    for (String address : new ArrayList<>(gatts.keySet())) disconnect(address);
                    // The scan is stopped only when every link is dropped and the adapter is gone
                    // or off; otherwise it keeps running.
                    if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) stopScan();
                }
                break;
            default:
                break;
        }
    }

    private void startScan() {
        // Does nothing while a scan runs or while Bluetooth is off or absent.
        if (scanning || mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) return;
        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (mBluetoothLeScanner == null) return;
        try {
            // Null filters report every advertiser. If a SecurityException is thrown, scanning
            // stays false, so a later BLE_SCAN_START tries again.
            mBluetoothLeScanner.startScan(null, new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
            scanning = true;
        } catch (SecurityException e) {
            Log.d(TAG, "startScan: " + e);
        }
    }

    private void stopScan() {
        if (!scanning) return;
        // Cleared before the call, so a failing stopScan still lets the next start go ahead.
        scanning = false;
        try {
            if (mBluetoothLeScanner != null) mBluetoothLeScanner.stopScan(scanCallback);
        } catch (RuntimeException e) {
            Log.d(TAG, "stopScan: " + e);
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Devices that report no name are skipped completely: they are not tracked, listed or
            // read.
            if (device.getName() == null) return;
            // seen now: the scan list's age of the device starts again
            synchronized ("bluetoothTrack") {
                // The lock is the interned literal "bluetoothTrack", so it is shared with any
                // other code that synchronizes on the same literal.
                BluetoothScan.deviceTrack.put(device, 0);
            }
            if (BluetoothScan.bluetoothScan != null) {
                // Offered only while a scan list instance exists.
                BluetoothScan.bluetoothScan.addDevice(device);
            }
            BluetoothDevice beacon = BluetoothScan.beaconDevice;
            // Only the beacon's own advertisements, matched by address and carrying a scan record,
            // are read.
            if (beacon != null && beacon.getAddress().equals(device.getAddress())
                    && result.getScanRecord() != null && BluetoothList.bluetoothList != null) {
                BluetoothList.bluetoothList.readAdvertisement(device, result.getScanRecord());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.d(TAG, "scan failed: " + errorCode);
            // Clearing the flag lets the next BLE_SCAN_START try again.
            scanning = false;
        }
    };

    private void connect(BluetoothDevice device) {
        String address = device.getAddress();
        BluetoothGatt gatt = gatts.get(address);
        // Connecting makes this the kept address and replaces any earlier one, so only one link is
        // reconnected on loss.
        mBluetoothDeviceAddress1 = address;
        if (gatt != null) {
            // An existing BluetoothGatt is reused for a new attempt instead of opening a second
            // one for the same address.
            gatt.connect();
            return;
        }
        // With autoConnect false, this is a direct connection attempt.
        gatts.put(address, device.connectGatt(this, false, gattCallback));
    }

    private void disconnect(String address) {
        // Cleared first so that the STATE_DISCONNECTED callback that follows does not reconnect.
        if (address.equals(mBluetoothDeviceAddress1)) mBluetoothDeviceAddress1 = "null";
        BluetoothGatt gatt = gatts.remove(address);
        if (gatt != null) {
            // Removing the link from gatts before closing it also makes any reconnect already
            // posted fail its identity check.
            gatt.disconnect();
            gatt.close();
        }
        // Set to false even when other links are still open.
        ProductRef.bleConnected = false;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            final String address = gatt.getDevice().getAddress();
            Log.d(TAG, address + " state " + newState + " status " + status);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                ProductRef.bleConnected = true;
                // Runs on every connection, so notifications are turned on again after each
                // reconnect.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                ProductRef.bleConnected = false;
                ProductRef.refashScreen = true;
                // a link that was lost, not dropped on request, is taken up again
                if (address.equals(mBluetoothDeviceAddress1)) {
                    // Posted to the main thread, where gatts is changed.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reconnects only if this exact object is still mapped. For example,
                            // after a BLE_DISCONNECT has removed it, get returns null and nothing
                            // happens.
                            if (gatts.get(address) == gatt) gatt.connect();
                        }
                    });
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(MAT_SERVICE);
            // A device without the mat service or the notify characteristic gets no notifications,
            // and nothing is reported.
            if (service == null) return;
            BluetoothGattCharacteristic readings = service.getCharacteristic(MAT_NOTIFY);
            if (readings == null) return;
            // Both the local enable and the descriptor write are needed before the device sends
            // notifications.
            gatt.setCharacteristicNotification(readings, true);
            BluetoothGattDescriptor cccd = readings.getDescriptor(CCCD);
            if (cccd != null) {
                cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(cccd);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Older Android versions call this two-argument form; it forwards the characteristic's
            // current value to the three-argument form that newer versions call, so both paths
            // reach readMat.
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Only MAT_NOTIFY values are handled, and only while a BluetoothList instance exists.
            if (MAT_NOTIFY.equals(characteristic.getUuid()) && BluetoothList.bluetoothList != null) {
                BluetoothList.bluetoothList.readMat(gatt.getDevice(), value);
            }
        }
    };
}

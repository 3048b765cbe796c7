package evvavik.stub.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the KS-4310/4320/4520 diaper mats, devices that cannot be had here: their GATT
 * table (a service with the readings characteristic and its notification switch, the CCCD) and
 * the notifications they send, {humidity, RS1, RS2, RF counts, battery %} (as BeaconStandIn), once the app
 * has written "on" to the CCCD. A test offers service() to the link (as the discoverable service
 * of the app's BluetoothGatt) and hands send()'s notification to the app's GATT callback.
 */
public class MatStandIn {
    static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID READINGS = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic readings = new BluetoothGattCharacteristic(READINGS,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(CCCD,
            BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);

    public MatStandIn() {
        readings.addDescriptor(cccd);
        service.addCharacteristic(readings);
    }

    public BluetoothGattService service() {
        return service;
    }

    /** What the app wrote to the notification switch: true once it is on. */
    public boolean notifying() {
        return Arrays.equals(cccd.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /** Notifies one reading through the app's callback; false, and nothing sent, while notifications are off. */
    public boolean send(BluetoothGatt gatt, BluetoothGattCallback callback, int humidity, int celsius10, int battery) {
        if (!notifying()) return false;
        byte[] value = BeaconStandIn.matReading(humidity, celsius10, battery);
        readings.setValue(value);
        callback.onCharacteristicChanged(gatt, readings, value);
        return true;
    }
}

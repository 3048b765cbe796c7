package evvavik.com.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.util.Log;

import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.KdFormatRFC;
import evvavik.kd.KdRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Reads what the linked BLE devices send into the reading (ProductRef) that the measure screens,
 * the alarms and the minute saves use, and keeps the beacons' last readings as formats. The
 * temperatures come as the RFC oscillator counts (KdFormatRFC), high byte first:
 * - KD-3160 (temperature beacon), manufacturer data: {RS1 count, RS2 count, RF count, battery %};
 * - KS-4390 (mat beacon) advertisements and the KS-4310/4320/4520 mats' GATT notifications:
 *   {humidity, RS1 count, RS2 count, RF count, battery %}.
 */
public class BluetoothList {
    /** The company id of the manufacturer data the beacons advertise (0xFFFF, for devices not listed with the SIG). */
    public static final int MANUFACTURER_ID = 0xFFFF;
    /** At or below this battery %, the low-battery dialog is due. */
    public static final int LOW_BATTERY = 25;

    public static BluetoothList bluetoothList;
    public static KdFormatRFC kd3160Format;
    public static KdFormatRFC ks4390Format;

    public BluetoothList(Activity activity) {
    }

    /** An advertisement of the linked beacon. */
    public void readAdvertisement(BluetoothDevice device, ScanRecord record) {
        byte[] data = record.getManufacturerSpecificData(MANUFACTURER_ID);
        if (data == null || device.getName() == null) return;
        switch (device.getName()) {
            case "KD-3160":
            case "KD-31601":
                if (data.length < 7) return;
                kd3160Format = rfc(data, 0, KdRef.MODE.PILL);
                // the beacon's temperature is kept in hundredths
                ProductRef.Systolic = kd3160Format.getTemperature() * 10;
                ProductRef.Diastolic = ProductRef.Systolic * 9 / 5 + 3200;
                battery(data[6]);
                break;
            case "KS-4390":
            case "KS-43901":
                if (data.length < 9) return;
                ks4390Format = rfc(data, 2, KdRef.MODE.HUMIDITY);
                readMat(device, data);
                break;
            default:
                return;
        }
        ProductRef.refashScreen = true;
    }

    /** A reading of a mat: the diaper's humidity, its temperature (in hundredths) and the battery. */
    public void readMat(BluetoothDevice device, byte[] data) {
        if (data == null || data.length < 9) return;
        ProductRef.Humidity = word(data, 0);
        ProductRef.temperature = rfc(data, 2, KdRef.MODE.HUMIDITY).getTemperature() * 10;
        battery(data[8]);
        Log.d("BluetoothList", device.getName() + " humidity " + ProductRef.Humidity + " temperature " + ProductRef.temperature);
        ProductRef.refashScreen = true;
    }

    private static KdFormatRFC rfc(byte[] data, int at, KdRef.MODE mode) {
        return new KdFormatRFC((short) word(data, at), (short) word(data, at + 2), (short) word(data, at + 4), mode.ordinal());
    }

    private static int word(byte[] data, int at) {
        return ((data[at] & 0xff) << 8) | (data[at + 1] & 0xff);
    }

    private static void battery(byte value) {
        ProductRef.bat = value & 0xff;
        SharedPrefsUtil.LOWBAT = ProductRef.bat <= LOW_BATTERY;
    }
}

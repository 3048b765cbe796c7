package evvavik.stub.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the BLE beacons, a device that cannot be had here: the KD-3160 temperature beacon
 * and the KS-4390 mat beacon. It gives the advertisement the beacon sends with the values it
 * measures, as the scan hands it to the app (a ScanResult for the scan callback): the flags, the
 * complete local name and the manufacturer data, company 0xFFFF, low byte first. The temperature
 * goes out as its RFC thermometer's oscillator counts (see counts), high byte first.
 */
public class BeaconStandIn {
    private final BluetoothDevice device;
    private final String name;

    public BeaconStandIn(BluetoothDevice device, String name) {
        this.device = device;
        this.name = name;
    }

    /** KD-3160: {RS1, RS2, RF counts, battery %} for a temperature in °C×10. */
    public ScanResult temperature(int celsius10, int battery) {
        byte[] data = new byte[7];
        counts(celsius10, data, 0);
        data[6] = (byte) battery;
        return advertisement(data);
    }

    /** KS-4390: {humidity, RS1, RS2, RF counts, battery %}. */
    public ScanResult mat(int humidity, int celsius10, int battery) {
        return advertisement(matReading(humidity, celsius10, battery));
    }

    /** The mats' reading (the KS-4390 advertises it, the GATT mats notify it). */
    static byte[] matReading(int humidity, int celsius10, int battery) {
        byte[] data = new byte[9];
        data[0] = (byte) (humidity >> 8);
        data[1] = (byte) humidity;
        counts(celsius10, data, 2);
        data[8] = (byte) battery;
        return data;
    }

    /** The oscillator counts: the references RS1 (0 °C) and RS2 (100 °C), and the sensor RF between them. */
    static void counts(int celsius10, byte[] data, int at) {
        int rs1 = 12000;
        int rs2 = 22000;
        int rf = rs1 + celsius10 * (rs2 - rs1) / 1000;
        int[] words = {rs1, rs2, rf};
        for (int i = 0; i < 3; i++) {
            data[at + 2 * i] = (byte) (words[i] >> 8);
            data[at + 2 * i + 1] = (byte) words[i];
        }
    }

    private ScanResult advertisement(byte[] data) {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(2);
        record.write(0x01);
        record.write(0x06);
        byte[] text = name.getBytes(StandardCharsets.US_ASCII);
        record.write(text.length + 1);
        record.write(0x09);
        record.write(text, 0, text.length);
        record.write(data.length + 3);
        record.write(0xFF);
        record.write(0xFF);
        record.write(0xFF);
        record.write(data, 0, data.length);
        return new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), -60,
                SystemClock.elapsedRealtimeNanos());
    }
}

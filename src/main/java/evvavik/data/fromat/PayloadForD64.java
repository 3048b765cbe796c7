package evvavik.data.fromat;

import android.nfc.Tag;

import evvavik.kd.KdRef;

/**
 * The payload of a D65S2 tag's answer (NfcD65S2Task drops the answer's 9-byte head and 2-byte
 * status): 0 the payload type ('f', 'P', 'Q', 'R': oscillator counts; 't': a temperature),
 * 1 the product (PID number in the high nibble, as in the EPROM information block), 2 the device
 * type (KdRef.MODE ordinal); then big-endian 16-bit values: for the count types the counts of
 * reference resistors 1 and 2 and of the sensor, for 't' the temperature in tenths of a degree
 * Celsius, 0xFFFF when the measurement failed.
 */
public class PayloadForD64 {
    /** The KD product of the last payload's mode (CBT for modes of no product). */
    public static KdRef.PRODUCT proType = KdRef.PRODUCT.CBT;
    /** Whether the last payload was a D64SA temperature ('t'). */
    public static boolean isForD64SA = false;

    private final byte[] data;

    public PayloadForD64(byte[] data, Tag tag) {
        this.data = data;
        KdRef.MODE mode = KdRef.MODE.values()[getDeviceType()];
        proType = KdRef.getProduct(mode) == null ? KdRef.PRODUCT.CBT : KdRef.getProduct(mode);
        isForD64SA = getpType() == 't';
    }

    public char getpType() {
        return (char) data[0];
    }

    /** The product byte, then the device type. */
    public int getdType() {
        return ((data[1] & 0xFF) << 8) | getDeviceType();
    }

    public int getDeviceType() {
        return data[2] & 0xFF;
    }

    private int value(int index) {
        return ((data[3 + index * 2] & 0xFF) << 8) | (data[4 + index * 2] & 0xFF);
    }

    public int getRFC_RS1count() {
        return value(0);
    }

    public int getRFC_RS2count() {
        return value(1);
    }

    public int getRFC_RFcount() {
        return value(2);
    }

    /** The 't' temperature in tenths of a degree Celsius. */
    public int getTemperature() {
        return value(0);
    }

    public boolean isFail() {
        return value(0) == 0xFFFF;
    }
}

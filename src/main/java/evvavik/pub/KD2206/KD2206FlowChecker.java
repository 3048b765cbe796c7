package evvavik.pub.KD2206;

import android.content.Context;

import java.util.Date;
import java.util.GregorianCalendar;

import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.misc.SaveResult;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Follows the packets of the headset-port thermometer KD-2206 (see AudioCmdTaskGrad for the line).
 * The device sends {0x58, ...} when it is found, {0x50, 0, 0, 0} when it is ready for a command,
 * {0x54, 0, 0, status} when a setting or the time was written, {0x4E, count, 0, 0} before its
 * memories and {0x4D, index, °C×10 high, low, year-2000, month, day, hour, minute} for each memory.
 */
public class KD2206FlowChecker {
    public static final String DEVICE_NAME = "KD-2206";
    public static final int FIND = 0x58;
    public static final int READY = 0x50;
    public static final int SET = 0x54;
    public static final int COUNT = 0x4E;
    public static final int MEMORY = 0x4D;

    /** Packets out of the flow since the device was last found; CheckAudioStatus asks for a replug after three. */
    public static int errors;
    /** The next memory index of the read in progress. */
    private static int expected = 1;

    public KD2206FlowChecker(Context context) {
    }

    /**
     * On the UI thread, for every packet: gives the packet's code, or -1 for one that is not in
     * the flow (counted in errors). Finding the device makes it the current KD product.
     */
    public int getCode(int[] codes) {
        int code = codes == null || codes.length < 4 ? -1 : codes[0];
        switch (code) {
            case FIND:
                ProductRef.deviceName = DEVICE_NAME;
                KdRef.setProduct(KdRef.PRODUCT.DTT);
                errors = 0;
                return code;
            case READY:
            case SET:
            case COUNT:
            case MEMORY:
                return code;
            default:
                errors++;
                return -1;
        }
    }

    /**
     * On the service's listening thread, before the packet reaches the activity: the flags the
     * activity's command loops wait on, and the memory read. Each memory is saved and the newest (the
     * last) becomes the current reading; READDTT counts the new ones, and the indexes a read skipped
     * go to LOSTMEMORY[0..8] to be asked for again.
     */
    public static void link(Context context, int[] codes) {
        if (codes.length == 0) return;
        switch (codes[0]) {
            case FIND:
                SharedPrefsUtil.FIND58 = 1;
                break;
            case READY:
                SharedPrefsUtil.WAIT50 = 0;
                SharedPrefsUtil.FIRST50 = 1;
                break;
            case SET:
                SharedPrefsUtil.FIRST54 = 1;
                break;
            case COUNT:
                SharedPrefsUtil.ALLMEMORY = codes[1];
                if (SharedPrefsUtil.READDTT == 0) expected = 1;
                break;
            case MEMORY: {
                if (codes.length < 9) break;
                int index = codes[1];
                if (index >= expected) {
                    for (int lost = expected; lost < index; lost++) addLost(lost);
                    expected = index + 1;
                    SharedPrefsUtil.READDTT++;
                }
                int celsius = (codes[2] << 8) | codes[3];
                Date date = new GregorianCalendar(2000 + codes[4], codes[5] - 1, codes[6], codes[7], codes[8]).getTime();
                int id = new SaveResult(context).kd2206(celsius, date);
                if (index == SharedPrefsUtil.ALLMEMORY) {
                    ProductRef.Systolic = celsius;
                    ProductRef.Diastolic = celsius * 9 / 5 + 320;
                    ProductRef.RESULT_ID = id;
                }
                break;
            }
            default:
                break;
        }
    }

    private static void addLost(int index) {
        for (int i = 0; i < 9; i++) {
            if (SharedPrefsUtil.LOSTMEMORY[i] == 0) {
                SharedPrefsUtil.LOSTMEMORY[i] = index;
                return;
            }
        }
    }
}

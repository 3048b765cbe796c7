package evvavik.ki;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.GregorianCalendar;

import evvavik.CMD_STATUS;
import evvavik.COMMAND;
import evvavik.STATUS;
import evvavik.com.mainpage.ProductRef;
import evvavik.misc.SaveResult;
import evvavik.misc.SpeakVoice;
import evvavik.pub.AudioCmdTaskGrad;

/**
 * The service's messages for the KI family (ear and forehead thermometers) on the screens that
 * have no page of their own, and the state of a KI measurement that the measure page starts.
 */
public class KiFunc {
    /** The KI's answer to KI_OFFSET: {0x49, °C×10 high, low, 0}. */
    public static final int READING = 0x49;
    public static boolean isMeasure = false;
    public static boolean isSetting = false;
    public static boolean isMemory = false;
    /** Packets received in the measurement in progress. */
    public static int testCont = 0;
    /** The reading of a measurement in tenths of °C and of °F, 0 while missing. */
    public static int[] tempRam = new int[2];

    /** The headset port changed (arg1 1 plugged, 0 unplugged): unplugging ends a measurement. */
    public static void HandsetFunction(Activity act, Messenger mService, Message msg) {
        if (msg.arg1 == 0) {
            isMeasure = false;
            isSetting = false;
            isMemory = false;
        }
        ProductRef.noDataTime = 0;
        ProductRef.refashScreen = true;
    }

    /**
     * A packet from the headset-port device: while measuring, a reading becomes the current one
     * (tempRam, ProductRef.Systolic/Diastolic, GET_TEMPER), is saved and spoken; the screen shows it.
     */
    public static void DCodeFunc(Activity act, Messenger mService, Message msg) {
        if (isMeasure) {
            testCont++;
            int[] codes = msg.getData().getIntArray("recData");
            if (codes != null && codes.length >= 4 && codes[0] == READING) {
                tempRam[0] = (codes[1] << 8) | codes[2];
                tempRam[1] = tempRam[0] * 9 / 5 + 320;
                ProductRef.Systolic = tempRam[0];
                ProductRef.Diastolic = tempRam[1];
                ProductRef.GET_TEMPER = true;
                ProductRef.calendar = new GregorianCalendar();
                new SaveResult(act).withDate(ProductRef.calendar.getTime());
                try {
                    new SpeakVoice(act).send(mService, STATUS.VOICE_RESULT);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        ProductRef.noDataTime = 0;
        ProductRef.refashScreen = true;
    }

    /** An idle tick: one more second without data; a measurement's first sends its command (cmd_status). */
    public static void busIdelFunction(Activity act, Messenger mService, Message msg) {
        ProductRef.noDataTime++;
        if (isMeasure && ProductRef.cmd_status == CMD_STATUS.KI_OFFSET && ProductRef.cmdWait++ == 0) {
            new AudioCmdTaskGrad(act, act.getResources(), (AudioManager) act.getSystemService(Context.AUDIO_SERVICE),
                    COMMAND.KI_OFFSET).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}

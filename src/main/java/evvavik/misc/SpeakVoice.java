package evvavik.misc;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.evvavik.dev.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import evvavik.STATUS;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Speaks the current reading: builds its playlist (the English voices as raw resources, and the
 * same voices as files of the selected language's pack) and sends it to the service, which plays
 * it with VoiceTask. Nothing is sent while the user's voice is off.
 */
public class SpeakVoice {
    /** Keys of the two playlists in the message's data; each ends with a free 0/null slot. */
    public static final String RES_ID = "resId";
    public static final String PATH = "path";
    /** VoiceTask's delay in ms; above 10, so that VOICE_STOP can cut the voice short. */
    public static final int DELAY = 100;

    private static final int[] DIGITS = {R.raw.v_0, R.raw.v_1, R.raw.v_2, R.raw.v_3, R.raw.v_4,
            R.raw.v_5, R.raw.v_6, R.raw.v_7, R.raw.v_8, R.raw.v_9};
    /** Every voice; SaveFile.initLanguageBase copies them into the raw folder. */
    public static final int[] VOICES = {R.raw.v_0, R.raw.v_1, R.raw.v_2, R.raw.v_3, R.raw.v_4,
            R.raw.v_5, R.raw.v_6, R.raw.v_7, R.raw.v_8, R.raw.v_9, R.raw.v_point, R.raw.v_celsius,
            R.raw.v_fahrenheit, R.raw.v_temperature, R.raw.v_humidity, R.raw.v_percent,
            R.raw.v_relax, R.raw.v_language};

    private final Context context;

    public SpeakVoice(Context context) {
        this.context = context;
    }

    public void send(Messenger service, STATUS status) throws RemoteException {
        List<Integer> list = new ArrayList<>();
        temperature(list);
        send(service, status, list);
    }

    /** The temperature followed by the humidity in percent (the outside-humidity mode). */
    public void sendTemperatureHumidity(Messenger service, STATUS status) throws RemoteException {
        List<Integer> list = new ArrayList<>();
        temperature(list);
        list.add(R.raw.v_humidity);
        number(list, String.valueOf(ProductRef.Humidity));
        list.add(R.raw.v_percent);
        send(service, status, list);
    }

    /** Celsius or Fahrenheit, as ProductRef.Scale says. */
    private void temperature(List<Integer> list) {
        list.add(R.raw.v_temperature);
        number(list, SendResult.temperature());
        list.add(ProductRef.Scale ? R.raw.v_celsius : R.raw.v_fahrenheit);
    }

    /** Digit by digit, e.g. "36.5" as three, six, point, five. */
    private static void number(List<Integer> list, String text) {
        for (char c : text.toCharArray()) {
            if (c == '.') {
                list.add(R.raw.v_point);
            } else if (Character.isDigit(c)) {
                list.add(DIGITS[c - '0']);
            }
        }
    }

    private void send(Messenger service, STATUS status, List<Integer> list) throws RemoteException {
        if (!ProductRef.voiceStatus || service == null) return;
        int[] resId = new int[list.size() + 1];
        for (int i = 0; i < list.size(); i++) resId[i] = list.get(i);
        Message msg = Message.obtain(null, status.ordinal());
        Bundle data = new Bundle();
        data.putIntArray(RES_ID, resId);
        data.putStringArray(PATH, paths(context, resId));
        msg.setData(data);
        service.send(msg);
    }

    /**
     * The voices as files: the selected pack's (raw folder / language type / name.wav), or the
     * English base copy (raw folder / name.wav) where the pack lacks one; null where resId is 0.
     */
    public static String[] paths(Context context, int[] resId) {
        String raw = ProductRef.rawFileDir != null ? ProductRef.rawFileDir : SaveFile.toRaw(context);
        int type = SharedPrefsUtil.getValue(context, "other_language" + ProductRef.userId, -1);
        String[] path = new String[resId.length];
        for (int i = 0; i < resId.length; i++) {
            if (resId[i] == 0) continue;
            String name = context.getResources().getResourceEntryName(resId[i]) + ".wav";
            File file = new File(raw + "/" + type, name);
            path[i] = file.exists() ? file.getPath() : new File(raw, name).getPath();
        }
        return path;
    }
}

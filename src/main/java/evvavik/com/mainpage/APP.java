package evvavik.com.mainpage;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;

/**
 * App-wide layout numbers and colours, and the media volume kept while the headset device
 * needs it raised.
 */
public class APP {
    /** The function (top) bar and the main (bottom) bar: {top, bottom} in percent of the height. */
    public static int[] top_area_position = {8, 20};
    public static int[] bottom_area_position = {88, 100};
    /** Chart background. */
    public static int charBgColor = Color.WHITE;
    /** Background of a result's value panel. */
    public static int resultBg1Color = Color.argb(255, 0xff, 0xf4, 0xd6);
    /** The media volume before it was raised for the headset device; -1 when not raised. */
    public static int savedStreamVolume = -1;

    /** Sets the media volume back to savedStreamVolume, if it was raised. */
    public static void RestoreStreamVolume(Context context) {
        if (savedStreamVolume < 0)
            return;
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, savedStreamVolume, 0);
        savedStreamVolume = -1;
    }
}

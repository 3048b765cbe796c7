package evvavik.Debug.AudioDebug;

import android.content.Context;

import java.io.File;

/**
 * Debug recordings of the headset audio link, kept in the files folder "AudioDebug"; the activity
 * deletes them at start.
 */
public class AudioRecordDebug {

    public static void deleteAudioRecord(Context context) {
        File[] files = new File(context.getFilesDir(), "AudioDebug").listFiles();
        if (files == null) return;
        for (File f : files) {
            f.delete();
        }
    }
}

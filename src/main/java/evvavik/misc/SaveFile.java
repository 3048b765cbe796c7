package evvavik.misc;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The raw folder of the voice files: the English voices copied as the base, and beside them a
 * folder per downloaded language pack (named by its language type).
 */
public class SaveFile {

    public static String toRaw(Context context) {
        File dir = new File(context.getFilesDir(), "raw");
        dir.mkdirs();
        return dir.getPath();
    }

    /** Copies each English voice that is not there yet into the raw folder as name.wav. */
    public static void initLanguageBase(Context context, String rawFileDir) {
        byte[] buf = new byte[4096];
        for (int id : SpeakVoice.VOICES) {
            File file = new File(rawFileDir, context.getResources().getResourceEntryName(id) + ".wav");
            if (file.exists()) continue;
            try (InputStream in = context.getResources().openRawResource(id);
                 OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                Log.d("SaveFile", "initLanguageBase: " + e);
            }
        }
    }
}

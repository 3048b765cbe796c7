/*
 * Each call opens the file to append, writes one line and closes it, so lines build up across
 * runs. Without a live activity nothing is written.
 */
package evvavik.com.excel;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import evvavik.com.mainpage.EvvaVikActivity;

/**
 * Appends diaper-detection log lines, each with its time, to a CSV file in the app's files folder.
 */
public class CSVUtils {
    public static final String FILE_NAME = "diaper_log.csv";

    public static void logFile(String text) {
        if (EvvaVikActivity.activity == null) return;
        File file = new File(EvvaVikActivity.activity.getFilesDir(), FILE_NAME);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(file, true)) {
            // Quotes inside the text are doubled, as CSV needs, so a"b is written as "a""b" after
            // the time and a comma.
            writer.write(time + "," + "\"" + text.replace("\"", "\"\"") + "\"\n");
        } catch (IOException e) {
            Log.d("CSVUtils", "logFile: " + e);
        }
    }
}

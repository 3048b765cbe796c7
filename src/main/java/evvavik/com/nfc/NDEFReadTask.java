package evvavik.com.nfc;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.os.AsyncTask;
import android.util.Log;

import evvavik.ou21010518.SurfaceDrawActivity;

/**
 * Reads a KD2188 NDEF message given as its bytes (one int each) and, when the measurement is
 * finished, saves, shows and speaks it as NdefAfterRead does for a tag.
 */
public class NDEFReadTask extends AsyncTask<Void, Void, Void> {
    private final Activity activity;
    private final int[] data;

    public NDEFReadTask(Activity activity, int[] data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    protected Void doInBackground(Void... params) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        try {
            KDNdefReader reader = new KDNdefReader(new NdefMessage(bytes));
            if (reader.getIsFinishedNDEF()) {
                NdefAfterRead.readAfterKD2188(reader, activity, SurfaceDrawActivity.mServiceMessenger);
            }
        } catch (Exception e) {
            Log.d("NDEFReadTask", "not an NDEF message: " + e);
        }
        return null;
    }
}

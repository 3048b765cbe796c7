package evvavik.com.nfc;

import android.content.Context;
import android.os.AsyncTask;

import evvavik.com.nfc.st.ST25DV16KReader;
import evvavik.com.nfc.st.kp.NdefAfterReadKP;

/** Saves a KP tag's readings off the UI thread and shows the newest on the result screen. */
public class ST25DV16KTask extends AsyncTask<Void, Void, Void> {
    private final ST25DV16KReader reader;
    private final Context context;

    public ST25DV16KTask(ST25DV16KReader reader, Context context) {
        this.reader = reader;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        NdefAfterReadKP.Companion.saveAndDrawUI(reader, context);
        return null;
    }
}

package evvavik.com.nfc;

import android.content.Context;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.os.Messenger;
import android.widget.Toast;

import com.evvavik.dev.R;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.nfc.st.STTable;
import evvavik.com.nfc.st.STWriteKP;

/**
 * Writes the initial-settings screen's settings into the settings block (STTable.Setting) of an
 * NfcA tag's memory image, by writing its NDEF message back with the block replaced. This class
 * writes the KP settings (the KP-6525); the other products' tasks give their own settings().
 */
public class NFCWriteIn extends AsyncTask<Void, Void, Boolean> {
    protected final Context context;
    protected final Tag tag;

    public NFCWriteIn(Context context, Messenger messenger, Tag tag) {
        this.context = context;
        this.tag = tag;
    }

    /** The model name in the tag's memory image (STTable.PID), or "" when it has none. */
    public String NFCReadName() {
        try {
            return nameOf(readNdef(tag));
        } catch (Exception e) {
            return "";
        }
    }

    protected byte[] settings() {
        return STWriteKP.Companion.readTransfer();
    }

    /**
     * A settings block: year - 2000, month, day, hour, minute, second, the user (1-based), then
     * the product's values.
     */
    public static byte[] settings(int... values) {
        Calendar now = Calendar.getInstance();
        int[] head = {now.get(Calendar.YEAR) - 2000, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND), ProductRef.userId + 1};
        byte[] setting = new byte[STTable.Setting.getSize()];
        for (int i = 0; i < head.length; i++) {
            setting[i] = (byte) head[i];
        }
        for (int i = 0; i < values.length; i++) {
            setting[head.length + i] = (byte) values[i];
        }
        return setting;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            byte[] bytes = readNdef(tag).toByteArray();
            byte[] setting = settings();
            System.arraycopy(setting, 0, bytes, STTable.Setting.getPosition(), setting.length);
            Ndef ndef = Ndef.get(tag);
            ndef.connect();
            try {
                ndef.writeNdefMessage(new NdefMessage(bytes));
            } finally {
                ndef.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean written) {
        Toast.makeText(context, written ? context.getString(R.string.SUCCESS) : " Retry again !!", Toast.LENGTH_SHORT).show();
        MyDialog.cancel();
    }

    static NdefMessage readNdef(Tag tag) throws Exception {
        Ndef ndef = Ndef.get(tag);
        ndef.connect();
        try {
            return ndef.getNdefMessage();
        } finally {
            ndef.close();
        }
    }

    static String nameOf(NdefMessage message) {
        byte[] bytes = message.toByteArray();
        return new String(bytes, STTable.PID.getPosition(), STTable.PID.getSize(), StandardCharsets.US_ASCII).trim();
    }
}

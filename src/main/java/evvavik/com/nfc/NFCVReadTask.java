package evvavik.com.nfc;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.os.AsyncTask;
import android.os.Messenger;
import android.util.Log;
import android.widget.Toast;

import com.evvavik.dev.R;

import java.util.Arrays;

import evvavik.NFCV;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.nfc.st.NDEFReader;
import evvavik.com.nfc.st.kp.NdefAfterReadKP;
import evvavik.com.usb.UsbReader;
import evvavik.com.usb.UsbRef;
import evvavik.ou21010518.DataDevice;

/**
 * Reads an NfcV tag's whole memory (its size comes from the system info that ST decoded into the
 * DataDevice), takes the NDEF message out of it and saves the readings of its memory image
 * (STTable); the newest is shown on the result screen.
 */
public class NFCVReadTask extends AsyncTask<Void, Integer, Void> {
    private static final String TAG = NFCVReadTask.class.getSimpleName();
    private static final int BLOCKS_PER_READ = 32;

    protected final Activity activity;
    private final DataDevice dataDevice;

    public NFCVReadTask(Activity activity, Messenger messenger, DataDevice dataDevice) {
        this.activity = activity;
        this.dataDevice = dataDevice;
    }

    /** Reads through the USB reader: ST_NFCCommand sends there while ProductRef.isUsbReadMode is set. */
    public NFCVReadTask(Activity activity, Messenger messenger, DataDevice dataDevice, UsbReader usbReader) {
        this(activity, messenger, dataDevice);
    }

    protected void setReading(boolean reading) {
        ProductRef.isReadNFCV = reading;
    }

    /**
     * The memory holds the capability container (4 bytes), then the NDEF TLV: 0x03 and a 1-byte
     * length, or 0xFF and a 2-byte length, then the message. Null when a read fails.
     */
    protected NdefMessage readMessage() throws Exception {
        int blocks = dataDevice.getMemorySize();
        int blockSize = dataDevice.getBlockSize();
        byte[] memory = new byte[blocks * blockSize];
        for (int first = 0; first < blocks; first += BLOCKS_PER_READ) {
            int count = Math.min(BLOCKS_PER_READ, blocks - first);
            byte[] answer = ST_NFCCommand.SendReadMultipleBlockCommandCustom(dataDevice.getCurrentTag(), first, count);
            if (answer[0] != 0x00 || answer.length < 1 + count * blockSize) {
                return null;
            }
            System.arraycopy(answer, 1, memory, first * blockSize, count * blockSize);
        }
        if (memory[4] != 0x03) {
            return null;
        }
        int length = memory[5] & 0xFF;
        int start = 6;
        if (length == 0xFF) {
            length = ((memory[6] & 0xFF) << 8) | (memory[7] & 0xFF);
            start = 8;
        }
        return new NdefMessage(Arrays.copyOfRange(memory, start, start + length));
    }

    @Override
    protected void onPreExecute() {
        setReading(true);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            NdefMessage message = readMessage();
            if (message == null) {
                publishProgress(NFCV.RETRAY.ordinal());
                return null;
            }
            NDEFReader reader = new NDEFReader(message);
            if (reader.getKPMemoryList().isEmpty()) {
                publishProgress(NFCV.NO_DATA.ordinal());
                return null;
            }
            NdefAfterReadKP.Companion.saveAndDrawUI(reader, activity);
        } catch (Exception e) {
            Log.d(TAG, "read failed: " + e);
            publishProgress(NFCV.RETRAY.ordinal());
            return null;
        }
        publishProgress(NFCV.GET_DATA.ordinal());
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        switch (NFCV.values()[values[0]]) {
            case GET_DATA:
                Toast.makeText(activity, activity.getString(R.string.SUCCESS), Toast.LENGTH_SHORT).show();
                break;
            case RETRAY:
                Toast.makeText(activity, " Retry again !!", Toast.LENGTH_SHORT).show();
                break;
        }
        MyDialog.cancel();
    }

    @Override
    protected void onPostExecute(Void result) {
        setReading(false);
        if (ProductRef.isUsbReadMode) {
            UsbRef.isConnecting = false;
        }
        ProductRef.isUsbReadMode = false;
    }
}

package evvavik.com.nfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.os.Messenger;

import evvavik.com.mainpage.ProductRef;

/**
 * Reads an NfcA tag (NTAG216, NT3H2x11): its NDEF message holds the same memory image as the ST
 * chips (STTable). The model name is kept in ProductRef.ndefName for the initial-settings screen.
 */
public class NFCAReadTask extends NFCVReadTask {
    private final Tag tag;

    public NFCAReadTask(Activity activity, Messenger messenger, Tag tag, Intent intent) {
        super(activity, messenger, null);
        this.tag = tag;
    }

    @Override
    protected void setReading(boolean reading) {
        ProductRef.isReadISODEP = reading;
    }

    @Override
    protected NdefMessage readMessage() throws Exception {
        NdefMessage message = NFCWriteIn.readNdef(tag);
        ProductRef.ndefName = NFCWriteIn.nameOf(message);
        return message;
    }
}

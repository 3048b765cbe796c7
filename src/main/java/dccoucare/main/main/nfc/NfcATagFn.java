package dccoucare.main.main.nfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

/**
 * NfcA tag helpers: the tag an intent carries, and its chip ID, whose first byte tells the chip
 * (100 NTAG216, 106 NT3H2211/2111).
 */
public class NfcATagFn {
    public NfcATagFn(Activity activity) {
    }

    public Tag OpenTag(Intent intent) {
        return intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    }

    public byte[] ChipID(Tag tag) {
        return tag.getId();
    }
}

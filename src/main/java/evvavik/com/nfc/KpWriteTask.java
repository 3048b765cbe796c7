package evvavik.com.nfc;

import android.content.Context;
import android.nfc.Tag;
import android.os.Messenger;

/** Writes the KP settings (NFCWriteIn's) to a KP tag. */
public class KpWriteTask extends NFCWriteIn {
    public KpWriteTask(Context context, Messenger messenger, Tag tag) {
        super(context, messenger, tag);
    }
}

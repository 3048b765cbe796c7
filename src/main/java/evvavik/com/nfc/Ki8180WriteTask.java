package evvavik.com.nfc;

import android.content.Context;
import android.nfc.Tag;
import android.os.Messenger;

import evvavik.com.mainpage.ProductRef;
import evvavik.ki.KiRef;
import evvavik.ou21010518.SharedPrefsUtil;

/** Writes the KI-8180 settings: the unit (0 °C, 1 °F) and the offset; it has one mode. */
public class Ki8180WriteTask extends NFCWriteIn {
    public Ki8180WriteTask(Context context, Messenger messenger, Tag tag) {
        super(context, messenger, tag);
    }

    @Override
    protected byte[] settings() {
        return settings(ProductRef.Scale ? 0 : 1, SharedPrefsUtil.getValue(context, "ki_offset_c", KiRef.Offset_c));
    }
}

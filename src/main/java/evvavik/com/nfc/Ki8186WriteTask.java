package evvavik.com.nfc;

import android.content.Context;
import android.nfc.Tag;
import android.os.Messenger;

import evvavik.com.mainpage.ProductRef;
import evvavik.ki.KiRef;
import evvavik.ou21010518.SharedPrefsUtil;

/** Writes the KI-8186 settings: the mode (KiRef.MODE ordinal), the unit (0 °C, 1 °F) and the offset. */
public class Ki8186WriteTask extends NFCWriteIn {
    public Ki8186WriteTask(Context context, Messenger messenger, Tag tag) {
        super(context, messenger, tag);
    }

    @Override
    protected byte[] settings() {
        return settings(KiRef.SelectMode, ProductRef.Scale ? 0 : 1,
                SharedPrefsUtil.getValue(context, "ki_offset_c", KiRef.Offset_c));
    }
}

package evvavik.com.nfc;

import android.content.Context;
import android.nfc.Tag;
import android.os.Messenger;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

/** Writes the KG settings: the strip code and the unit (0 mg/dL, 1 mmol/L). */
public class KgWriteTask extends NFCWriteIn {
    public KgWriteTask(Context context, Messenger messenger, Tag tag) {
        super(context, messenger, tag);
    }

    @Override
    protected byte[] settings() {
        return settings(SharedPrefsUtil.getValue(context, "kg_code", 1), ProductRef.KGUNIT ? 0 : 1);
    }
}

package evvavik.com.nfc;

import android.content.Context;
import android.content.Intent;
import android.nfc.Tag;
import android.os.Messenger;

import evvavik.com.mainpage.ProductRef;

/** Writes the KD basal (BBT) settings: the reminder's hour and minute and the unit (0 °C, 1 °F). */
public class NFCAWrite extends NFCWriteIn {
    public NFCAWrite(Context context, Messenger messenger, Tag tag, Intent intent) {
        super(context, messenger, tag);
    }

    @Override
    protected byte[] settings() {
        return settings(ProductRef.ALARM_HR, ProductRef.ALARM_MIN, ProductRef.Scale ? 0 : 1);
    }
}

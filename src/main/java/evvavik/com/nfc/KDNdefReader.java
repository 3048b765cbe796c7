package evvavik.com.nfc;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads a KD2188 thermometer's NDEF message: one Text record whose text is
 * "finished,°C,°F,scale,part,product ID,CID", e.g. "1,36.57,97.83,0,0,1,0001". finished is 1
 * once the measurement is done; scale 0 is Celsius; part is the KdRef.MODE ordinal and the
 * product ID the PID ordinal. A message that is not such a record reads as not finished.
 */
public class KDNdefReader {
    private static final String TAG = "KDNdefReader";

    private boolean isFinishedNDEF = false;
    private double measure_Temperature_C;
    private double measure_Temperature_F;
    private int measure_Temperature_Scale;
    private int measure_Part;
    private int productID;
    private String cid = "";

    public KDNdefReader(NdefMessage ndefMessage) {
        try {
            NdefRecord record = ndefMessage.getRecords()[0];
            if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN || !Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                return;
            }
            byte[] payload = record.getPayload();
            int languageLength = payload[0] & 0x3F;
            String text = new String(payload, 1 + languageLength, payload.length - 1 - languageLength, StandardCharsets.UTF_8);
            String[] fields = text.split(",");
            measure_Temperature_C = Double.parseDouble(fields[1]);
            measure_Temperature_F = Double.parseDouble(fields[2]);
            measure_Temperature_Scale = Integer.parseInt(fields[3]);
            measure_Part = Integer.parseInt(fields[4]);
            productID = Integer.parseInt(fields[5]);
            cid = fields[6];
            isFinishedNDEF = "1".equals(fields[0]);
        } catch (Exception e) {
            Log.d(TAG, "not a KD2188 message: " + e);
        }
    }

    public boolean getIsFinishedNDEF() {
        return isFinishedNDEF;
    }

    public double getMeasure_Temperature_C() {
        return measure_Temperature_C;
    }

    public double getMeasure_Temperature_F() {
        return measure_Temperature_F;
    }

    public int getMeasure_Temperature_Scale() {
        return measure_Temperature_Scale;
    }

    public int getMeasure_Part() {
        return measure_Part;
    }

    public int getProductID() {
        return productID;
    }

    public String getCID() {
        return cid;
    }
}

/*
 * Reads an NFC-A tag holding one KP reading, then lays that tag and others on the settings screen
 * and checks the bytes the app writes into each tag's settings block for KP, KG, KD (BBT) and KI
 * products. Before each discover the test sets static fields on ProductRef, KdRef and KiRef, and
 * shared preferences, because the written values are taken from them.
 */
package evvavik.com.nfc;

import org.junit.Test;

import java.util.Arrays;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.nfc.st.STTable;
import evvavik.kd.KdRef;
import evvavik.ki.KiRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.stub.nfc.StubTag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class NfcATagTest extends NfcTestBase {

    /** The user and the product's values that the app wrote into the tag's settings block. */
    private static byte[] written(StubTag tag, int values) {
        byte[] message = tag.getNdefMessage().toByteArray();
        // Copies 1 + values bytes, starting six bytes past the settings block's position in the
        // tag's NDEF message. With values 2 that is three bytes, such as {1, 7, 15}.
        int at = STTable.Setting.getPosition() + 6;
        return Arrays.copyOfRange(message, at, at + 1 + values);
    }

    private StubTag tag(int product, String model) {
        // The image has no readings, so discovering it on the settings screen only writes
        // settings.
        return StubTag.ntag(106, StubTag.image(product, model, 30));
    }

    @Test
    public void nfcATagIsReadAndTakesTheProductsSettings() {
        startWithNfc();
        // One reading; its last three numbers become the saved row "140/90/80".
        StubTag kp6525 = StubTag.ntag(100, StubTag.image(3, "KP-6525", 30, new int[]{2024, 7, 1, 20, 5, 140, 90, 80}));
        discover(kp6525.techIntent());
        assertEquals(Arrays.asList("140/90/80"), rows("result_data_db_"));
        assertEquals(SCREEN_TYPE.RESULT.ordinal(), ProductRef.screen_type);

        ProductRef.ALARM1_HR = 7;
        ProductRef.ALARM1_MIN = 15;
        ProductRef.select_type = PID.KD.ordinal();
        show(SCREEN_TYPE.INIT_SETTING);
        discover(kp6525.techIntent());
        // select_type says KD, yet this is the KP-6525 tag, and the written bytes are the 7:15
        // reminder after a leading 1. So the tag's own product decides what is written.
        assertArrayEquals(new byte[]{1, 7, 15}, written(kp6525, 2));

        ProductRef.select_type = PID.KP.ordinal();
        StubTag kp = tag(3, "KP-7800");
        discover(kp.techIntent());
        assertArrayEquals(new byte[]{1, 7, 15}, written(kp, 2));

        ProductRef.select_type = PID.KG.ordinal();
        SharedPrefsUtil.putValue(activity, "kg_code", 5);
        ProductRef.KGUNIT = false;
        StubTag kg = tag(4, "KG-6101");
        discover(kg.techIntent());
        // kg_code 5 becomes the second byte and KGUNIT false the third.
        assertArrayEquals(new byte[]{1, 5, 1}, written(kg, 2));

        ProductRef.select_type = PID.KD.ordinal();
        ProductRef.KdRfcType = KdRef.MODE.BASAL.ordinal();
        KdRef.setProduct(KdRef.PRODUCT.BBT);
        ProductRef.ALARM_HR = 6;
        ProductRef.ALARM_MIN = 30;
        ProductRef.Scale = false;
        StubTag bbt = tag(1, "KD-2188");
        discover(bbt.techIntent());
        // With Scale false, the BBT tag gets the 6:30 alarm after the leading 1, and then a 1.
        assertArrayEquals(new byte[]{1, 6, 30, 1}, written(bbt, 3));

        // a KI tag is read first (its name is kept), then written on the settings screen
        ProductRef.select_type = PID.KI.ordinal();
        KiRef.SelectMode = 2;
        SharedPrefsUtil.putValue(activity, "ki_offset_c", 4);
        ProductRef.Scale = true;
        for (String model : new String[]{"KI-8186", "KI-8180"}) {
            StubTag ki = tag(2, model);
            show(SCREEN_TYPE.PRODUCT);
            discover(ki.techIntent());
            show(SCREEN_TYPE.INIT_SETTING);
            discover(ki.techIntent());
            // The two KI models lay their settings out differently. KI-8186 gives SelectMode 2,
            // then 0, then the offset 4; KI-8180 gives 0, the offset 4, then 0.
            assertArrayEquals(model.equals("KI-8186") ? new byte[]{1, 2, 0, 4} : new byte[]{1, 0, 4, 0},
                    written(ki, 3));
        }
    }
}

package evvavik.com.mainpage;

import android.content.Intent;
import android.nfc.NfcAdapter;

import org.junit.Test;
import org.robolectric.annotation.Config;

import evvavik.SCREEN_TYPE;
import evvavik.com.nfc.NfcTestBase;
import evvavik.stub.nfc.ShadowStubIsoDep;
import evvavik.stub.nfc.StubTag;

import static org.junit.Assert.assertEquals;

@Config(shadows = ShadowStubIsoDep.class)
public class NfcIntentTest extends NfcTestBase {

    /** A tag that brings the app up (NDEF), then tags held to it (NfcV, NfcA, IsoDep), each reach their reader. */
    @Test
    public void eachTagTechReachesItsReader() {
        startWithNfc();
        discover(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED));   // no tag: nothing happens
        assertEquals(SCREEN_TYPE.PRODUCT.ordinal(), ProductRef.screen_type);

        activity.setIntent(StubTag.kd2188(true, 36.57, 97.83, 0, 0, 1, "0001").ndefIntent());
        controller.pause().resume();
        idle();
        assertEquals(1, rows("kd_result_data_db_BBT").size());

        discover(StubTag.m24lr04(StubTag.image(3, "KP-6525", 30, new int[]{2024, 6, 3, 7, 45, 118, 76, 64})).techIntent());
        assertEquals(1, rows("result_data_db_").size());
        discover(StubTag.ntag(100, StubTag.image(3, "KP-6525", 30, new int[]{2024, 7, 1, 20, 5, 140, 90, 80})).techIntent());
        assertEquals(2, rows("result_data_db_").size());
        discover(StubTag.d65s2('f', 1, 4, 1000, 3000, 1740).techIntent());
        assertEquals(1, rows("kd_result_data_db_CBT").size());
    }
}

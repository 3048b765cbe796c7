package evvavik.com.mainpage;

import android.content.Intent;
import android.nfc.NfcAdapter;

import org.junit.Test;

import evvavik.SCREEN_TYPE;
import evvavik.com.nfc.NfcTestBase;
import evvavik.stub.nfc.StubTag;

import static org.junit.Assert.assertEquals;

public class NfcIntentTest extends NfcTestBase {

    /**
     * An intent without a tag changes nothing; a tag that brings the app up reaches its reader when
     * the app resumes. (Tags held to the running app, onNewIntent, of each tech: the NFC tests.)
     */
    @Test
    public void launchTagReachesItsReader() {
        startWithNfc();
        discover(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED));
        assertEquals(SCREEN_TYPE.PRODUCT.ordinal(), ProductRef.screen_type);

        activity.setIntent(StubTag.kd2188(true, 36.57, 97.83, 0, 0, 1, "0001").ndefIntent());
        controller.pause().resume();
        idle();
        assertEquals(1, rows("kd_result_data_db_BBT").size());
        frame();
        assertEquals(SCREEN_TYPE.RESULT.ordinal(), ProductRef.screen_type);
        // on to the main screen, away and back: that tag is not taken again
        show(SCREEN_TYPE.MAIN);
        controller.pause().resume();
        idle();
        frame();
        assertEquals(SCREEN_TYPE.MAIN.ordinal(), ProductRef.screen_type);
    }
}

/*
 * Reads a KP tag on an ST25DV16K through an NDEF intent and checks the saved readings and the
 * result screen. It then reads the tag again on the settings screen and checks the reminder bytes
 * written into the settings block. It also checks that the readings stay on the tag and are not
 * saved a second time.
 */
package evvavik.com.nfc.st;

import org.junit.Test;

import java.util.Arrays;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.nfc.NfcTestBase;
import evvavik.stub.nfc.StubTag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class KpTagTest extends NfcTestBase {

    @Test
    public void kpTagOnSt25dv16kIsReadAndTakesTheSettings() {
        startWithNfc();
        StubTag tag = StubTag.st25dv16k(StubTag.image(3, "KP-7800", 60,
                new int[]{2024, 5, 1, 8, 30, 120, 80, 70}, new int[]{2024, 5, 2, 9, 0, 130, 85, 72}));
        discover(tag.ndefIntent());
        assertEquals(PID.KP.ordinal(), ProductRef.select_type);
        assertEquals(SCREEN_TYPE.RESULT.ordinal(), ProductRef.screen_type);
        assertEquals(Arrays.asList("120/80/70", "130/85/72"), rows("result_data_db_"));
        assertEquals("2024-05-02 09:00", ProductRef.resultDate + " " + ProductRef.resultTime);

        // the reminders as the settings screen's time dialog sets them
        ProductRef.ALARM1_HR = 7;
        ProductRef.ALARM1_MIN = 15;
        ProductRef.ALARM4_HR = 21;
        show(SCREEN_TYPE.INIT_SETTING);
        discover(tag.ndefIntent());
        // The settings block runs from Setting.getPosition() up to getDestination(). Its bytes 6
        // to 14 hold a leading 1 and then hour/minute pairs: 7:15 first, two 0:00 pairs, then
        // 21:00 from ALARM4_HR.
        byte[] setting = Arrays.copyOfRange(tag.getNdefMessage().toByteArray(), STTable.Setting.getPosition(),
                STTable.Setting.getDestination());
        assertArrayEquals(new byte[]{1, 7, 15, 0, 0, 0, 0, 21, 0}, Arrays.copyOfRange(setting, 6, 15));
        // the readings stay on the tag and are not saved twice
        assertEquals(2, new NDEFReader(tag.getNdefMessage()).getKPMemoryList().size());
        assertEquals(2, rows("result_data_db_").size());
    }
}

/*
 * Reads stub KD2188 NDEF tags through NfcTestBase. A tag whose first flag is false is ignored,
 * while a basal tag is saved in hundredths, shown on the result screen and spoken digit by digit.
 * A tag marked Fahrenheit also stores the kdunit preference as false and switches the shown and
 * spoken unit.
 */
package evvavik.com.nfc;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.stub.nfc.StubTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class KdNdefTest extends NfcTestBase {

    @Test
    public void kd2188ReadingIsSavedSpokenAndShown() {
        startWithNfc();
        discover(StubTag.kd2188(false, 36.57, 97.83, 0, 0, 1, "0001").ndefIntent());
        assertEquals(SCREEN_TYPE.PRODUCT.ordinal(), ProductRef.screen_type);
        assertEquals(Collections.emptyList(), rows("kd_result_data_db_BBT"));
        assertEquals("", spoken());

        // a basal (BBT) reading, in hundredths of a degree
        discover(StubTag.kd2188(true, 36.57, 97.83, 0, 0, 1, "0001").ndefIntent());
        frame();
        assertEquals(SCREEN_TYPE.RESULT.ordinal(), ProductRef.screen_type);
        assertEquals(PID.KD.ordinal(), ProductRef.select_type);
        // Each row keeps the Celsius and Fahrenheit readings in hundredths: 36.57 as 3657 and
        // 97.83 as 9783.
        assertEquals(Collections.singletonList("3657/9783/0"), rows("kd_result_data_db_BBT"));
        assertTrue(drawnTexts().containsAll(Arrays.asList("36.57", "℃")));
        assertTrue(spoken(), spoken().contains("temperature,3,6,point,5,7,celsius"));

        // a tag set to Fahrenheit: the unit is kept, and the reading shown and spoken in it
        discover(StubTag.kd2188(true, 36.8, 98.24, 1, 0, 1, "0001").ndefIntent());
        frame();
        assertFalse(SharedPrefsUtil.getValue(activity, "kdunit", true));
        // The Fahrenheit tag adds a row after the first, and the stored values are still
        // hundredths in both units.
        assertEquals(Arrays.asList("3657/9783/0", "3680/9824/0"), rows("kd_result_data_db_BBT"));
        assertTrue(drawnTexts().containsAll(Arrays.asList("98.24", "℉")));
        assertTrue(spoken(), spoken().contains("temperature,9,8,point,2,4,fahrenheit"));
    }
}

/*
 * Reads stub D65S2 tags through NfcTestBase, with IsoDep served by ShadowStubIsoDep. A tag is
 * refused with a retry toast, or left unsaved, when its product is 4, its two references are equal
 * or its device type is 15. A good tag is converted from counts to a temperature, then saved,
 * spoken and shown on the result screen, followed by a feeding or formula message.
 */
package evvavik.com.nfc;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.stub.nfc.ShadowStubIsoDep;
import evvavik.stub.nfc.StubTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@Config(shadows = ShadowStubIsoDep.class)
public class D65S2TagTest extends NfcTestBase {

    @Test
    public void d65s2ReadingIsCheckedSavedAndShown() {
        startWithNfc();
        // product 4 (KG) is refused, and so are counts whose references are equal
        discover(StubTag.d65s2('f', 4, 4, 1000, 3000, 1740).techIntent());
        assertEquals(" Retry again !!", ShadowToast.getTextOfLatestToast());
        // Equal references give no saved row and no screen change.
        discover(StubTag.d65s2('f', 1, 4, 1000, 1000, 1740).techIntent());
        assertEquals(Collections.emptyList(), rows("kd_result_data_db_CBT"));
        assertEquals(SCREEN_TYPE.PRODUCT.ordinal(), ProductRef.screen_type);

        // liquid: 1740 counts between the 0 °C and 100 °C references 1000 and 3000 is 37.0 °C
        discover(StubTag.d65s2('f', 1, 4, 1000, 3000, 1740).techIntent());
        frame();
        assertEquals(SCREEN_TYPE.RESULT.ordinal(), ProductRef.screen_type);
        assertEquals(PID.KD.ordinal(), ProductRef.select_type);
        // The row holds 37.0 °C in tenths and its Fahrenheit value, 98.6, also in tenths.
        assertEquals(Collections.singletonList("370/986/4"), rows("kd_result_data_db_CBT"));
        assertTrue(drawnTexts().contains("37.0"));
        assertTrue(spoken(), spoken().contains("temperature,3,7,point,0,celsius"));
        assertEquals("Temperature is ok for baby FEEDING.", MyDialog.msgTxt.getText().toString());

        // 70.0 °C: the formula reminder
        discover(StubTag.d65s2('f', 1, 4, 1000, 3000, 2400).techIntent());
        assertEquals("Temperature is ok for preparing FORMULA.", MyDialog.msgTxt.getText().toString());
    }

    @Test
    public void d65s2ReadThatCannotBeDecodedAsksForARetry() {
        startWithNfc();
        // a KD device type past the modes the app knows
        discover(StubTag.d65s2('f', 1, 15, 1000, 3000, 1740).techIntent());
        assertEquals(" Retry again !!", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Feeds NFC-V (M24LR04) tags to the app. An empty tag must leave the database and the product
 * screen as they were. A tag with two KP readings must save both in order, select KP, open the
 * result screen with the later reading's date and time, and show the success toast.
 */
package evvavik.com.nfc;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DataDevice;
import evvavik.stub.nfc.StubTag;

import static org.junit.Assert.assertEquals;

public class NfcVTagTest extends NfcTestBase {

    @Test
    public void nfcVTagReadingsAreReadAndSaved() {
        startWithNfc();
        // a tag that holds no readings changes nothing, and the next tag is read
        discover(StubTag.m24lr04(StubTag.image(3, "KP-6525", 30)).techIntent());
        assertEquals(Collections.emptyList(), rows("result_data_db_"));
        assertEquals(SCREEN_TYPE.PRODUCT.ordinal(), ProductRef.screen_type);

        discover(StubTag.m24lr04(StubTag.image(3, "KP-6525", 30,
                new int[]{2024, 6, 3, 7, 45, 118, 76, 64}, new int[]{2024, 6, 4, 7, 50, 125, 82, 66})).techIntent());
        DataDevice device = (DataDevice) activity.getApplication();
        // Memory size times block size is the tag's byte capacity as the app records it after the
        // read.
        assertEquals(512, device.getMemorySize() * device.getBlockSize());
        assertEquals(Arrays.asList("118/76/64", "125/82/66"), rows("result_data_db_"));
        assertEquals(PID.KP.ordinal(), ProductRef.select_type);
        assertEquals(SCREEN_TYPE.RESULT.ordinal(), ProductRef.screen_type);
        // The result date and time come from the second, later reading.
        assertEquals("2024-06-04 07:50", ProductRef.resultDate + " " + ProductRef.resultTime);
        assertEquals(activity.getString(com.evvavik.dev.R.string.SUCCESS), ShadowToast.getTextOfLatestToast());
    }
}

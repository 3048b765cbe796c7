package evvavik.ui.history;

import android.content.Intent;

import org.junit.Test;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The filter history lists the readings from the filter page's start on, which the filter page sends by e-mail. */
public class KdFilterHistoryTest extends HistoryTestBase {

    @Test
    public void filterHistoryUsesTheStartOfTheFilterPage() throws Exception {
        startApp();
        ProductRef.KdRfcType = KdRef.MODE.FOREHEAD.ordinal();
        KdRef.setProduct(KdRef.PRODUCT.CBT);
        save(365, "2024-03-07 08:05");
        save(372, "2024-03-08 09:10");
        save(368, "2024-03-08 10:00");
        tapProduct(1);
        tapBar(3);
        assertEquals(SCREEN_TYPE.FILTER.ordinal(), ProductRef.screen_type);
        // the start date and time, as the filter page's pickers set them
        ProductRef.startCalendar.setTime(date("2024-03-08 09:10"));
        tapRow(2);
        assertEquals(SCREEN_TYPE.FILTER_HISTORY.ordinal(), ProductRef.screen_type);
        assertEquals(2, rows());
        assertEquals("[2024-03-08, 10:00, 36.8]", row(0));
        assertEquals("[2024-03-08, 09:10, 37.2]", row(1));

        // the filter page sends those readings by e-mail, to the e-mail list's address
        show(SCREEN_TYPE.EMAIL);
        tapRow(0);
        MyDialog.nameEdit.setText("Doctor");
        MyDialog.emailEdit.setText("doc@clinic.example");
        MyDialog.btnOK.performClick();
        show(SCREEN_TYPE.FILTER);
        tapRow(3);
        MyDialog.btnOK.performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"doc@clinic.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("2024-03-08 10:00 36.8\n2024-03-08 09:10 37.2\n", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}

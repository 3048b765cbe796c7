package evvavik.ui.history;

import com.evvavik.dev.R;

import org.junit.Test;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ui.result.KdBbtResult;

import static org.junit.Assert.assertEquals;

public class KdHistoryTest extends HistoryTestBase {

    @Test
    public void historyListsReadingsSwitchesModeAndOpensOne() throws Exception {
        startApp();
        ProductRef.KdRfcType = KdRef.MODE.FOREHEAD.ordinal();
        KdRef.setProduct(KdRef.PRODUCT.CBT);
        save(365, "2024-03-07 08:05");
        save(372, "2024-03-08 09:10");
        tapProduct(1);
        assertEquals(SCREEN_TYPE.HISTORY.ordinal(), ProductRef.screen_type);
        assertEquals(2, rows());
        assertEquals("[2024-03-08, 09:10, 37.2]", row(0));
        assertEquals("[2024-03-07, 08:05, 36.5]", row(1));

        // a basal reading arrives (NdefAfterRead sets the mode), then the mode button is tapped
        ProductRef.KdRfcType = KdRef.MODE.BASAL.ordinal();
        KdRef.setProduct(KdRef.PRODUCT.BBT);
        int basal = save(364, "2024-03-09 06:30");
        save(366, "2024-03-10 06:30");
        KdRef.setProduct(KdRef.PRODUCT.CBT);
        activity.findViewById(R.id.kdRfcMode).performClick();
        frame();
        assertEquals(KdRef.PRODUCT.BBT, KdRef.getProduct());
        assertEquals(2, rows());
        assertEquals("[2024-03-10, 06:30, 36.6]", row(0));

        // a row opens that reading's result
        tapRow(1);
        assertEquals(SCREEN_TYPE.HISTORY_TO_RESULT.ordinal(), ProductRef.screen_type);
        assertEquals(basal, ProductRef.RESULT_ID);
        assertEquals(364, ProductRef.Systolic);
        assertEquals("2024-03-09", ProductRef.resultDate);
        assertEquals(1, KdBbtResult.PerPosition);
    }
}

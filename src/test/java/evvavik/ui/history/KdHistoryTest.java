package evvavik.ui.history;

import com.evvavik.dev.R;

import org.junit.Test;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.stub.nfc.StubTag;
import evvavik.ui.result.KdBbtResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

        // a reading opened from history is sent by SMS with its own date and time
        tapRow(1);
        tapBar(1);
        tapBar(4);
        String sms = MyDialog.msgTxt.getText().toString();
        assertTrue(sms, sms.endsWith(" 2024-03-07 08:05 36.5 °C"));
        MyDialog.btnCancel.performClick();

        // two basal readings from a KD2188 tag (it sets the basal mode), in hundredths; then the mode button is tapped
        activity.onNewIntent(StubTag.kd2188(true, 36.4, 97.52, 0, 0, 1, "0001").ndefIntent());
        int basal = ProductRef.RESULT_ID;
        activity.onNewIntent(StubTag.kd2188(true, 36.62, 97.92, 0, 0, 1, "0001").ndefIntent());
        show(SCREEN_TYPE.HISTORY);
        KdRef.setProduct(KdRef.PRODUCT.CBT);
        activity.findViewById(R.id.kdRfcMode).performClick();
        frame();
        assertEquals(KdRef.PRODUCT.BBT, KdRef.getProduct());
        assertEquals(2, rows());
        assertTrue(row(0), row(0).endsWith(", 36.62]"));

        // a row opens that reading's result
        tapRow(1);
        assertEquals(SCREEN_TYPE.HISTORY_TO_RESULT.ordinal(), ProductRef.screen_type);
        assertEquals(basal, ProductRef.RESULT_ID);
        assertEquals(3640, ProductRef.Systolic);
        assertEquals(1, KdBbtResult.PerPosition);
    }

}

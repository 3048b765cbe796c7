package evvavik.ui.history;

import com.evvavik.dev.R;

import org.junit.Test;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.SharedPrefsUtil;

import static org.junit.Assert.assertEquals;

/** The value column: °F when the unit setting says so, the moisture level in the moisture mode. */
public class KdHistoryValuesTest extends HistoryTestBase {

    @Test
    public void valuesFollowTheUnitAndTheMode() throws Exception {
        startApp();
        // the temperature unit setting of the KD thermometers: °F
        SharedPrefsUtil.putValue(activity, "kdunit", false);
        ProductRef.KdRfcType = KdRef.MODE.FOREHEAD.ordinal();
        KdRef.setProduct(KdRef.PRODUCT.CBT);
        save(365, "2024-03-07 08:05");
        show(SCREEN_TYPE.HISTORY);
        assertEquals("[2024-03-07, 08:05, 97.7]", row(0));

        // a moisture reading keeps its level (1 to 4) where the others keep the period
        ProductRef.KdRfcType = KdRef.MODE.ANIMMAL.ordinal();
        ProductRef.Humidity = 3;
        save(0, "2024-03-08 09:10");
        activity.findViewById(R.id.kdRfcMode).performClick();
        frame();
        assertEquals(1, rows());
        assertEquals("[2024-03-08, 09:10, 3]", row(0));
    }
}

package evvavik.kw;

import org.junit.Test;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ui.transfer.SettingsTestBase;

import static org.junit.Assert.assertEquals;

public class ProductSelectorTest extends SettingsTestBase {

    @Test
    public void watchSettingsChooseTheProductItReads() throws Exception {
        openSettings(1);
        // a watch was read (EPromInfoBLE/RFCInfo give the OUWATCH family)
        ProductRef.select_type = PID.OUWATCH.ordinal();
        ProductRef.refashScreen = true;
        frame();
        tap("Product");
        assertEquals(SCREEN_TYPE.PRODUCT_SELECTOR.ordinal(), ProductRef.screen_type);
        assertEquals("BBT = ", row(0));
        tap("BBT");
        assertEquals("BBT = ✓", row(0));
        assertEquals(PID.KD, KwRef.getCurPid());
        assertEquals(0, SharedPrefsUtil.getValue(activity, "kw_product", -1));
    }
}

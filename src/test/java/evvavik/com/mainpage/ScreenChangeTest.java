/*
 * Checks that the bar buttons reach the delete and settings screens from product 1's history, then
 * builds every SCREEN_TYPE in turn. Each screen except the product page must carry the title bar
 * and a back button in function slot 0. Each type in LISTS must also show a non-empty list.
 */
package evvavik.com.mainpage;

import android.view.View;

import com.evvavik.dev.R;

import org.junit.Test;

import java.util.EnumSet;

import evvavik.SCREEN_TYPE;
import evvavik.kd.KdRef;
import evvavik.pub.FuncBtnHandler;
import evvavik.ui.history.HistoryTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScreenChangeTest extends HistoryTestBase {
    /**
     * Screen types whose page is a list view; each one must show at least one row when it is
     * built.
     */
    private static final EnumSet<SCREEN_TYPE> LISTS = EnumSet.of(SCREEN_TYPE.HISTORY, SCREEN_TYPE.SAVE, SCREEN_TYPE.FILTER,
            SCREEN_TYPE.DELETE, SCREEN_TYPE.INIT_SETTING, SCREEN_TYPE.KIDENY, SCREEN_TYPE.REG_PAGE, SCREEN_TYPE.LANGUAGE,
            SCREEN_TYPE.SMS, SCREEN_TYPE.EMAIL, SCREEN_TYPE.LINE, SCREEN_TYPE.WECHAT, SCREEN_TYPE.NOTIFICATIONS,
            SCREEN_TYPE.USERID, SCREEN_TYPE.PRODUCT_SELECTOR);

    /** The bar's buttons lead to their screens; every screen type is built, with its bars, and the lists are filled. */
    @Test
    public void barButtonsAndScreenTypesBuildTheirScreens() throws Exception {
        startApp();
        ProductRef.KdRfcType = KdRef.MODE.FOREHEAD.ordinal();
        // A reading is saved before any screen is built.
        save(366, "2024-05-01 08:00");
        tapProduct(1);
        assertEquals(SCREEN_TYPE.HISTORY.ordinal(), ProductRef.screen_type);
        tapBar(1);
        assertEquals(SCREEN_TYPE.DELETE.ordinal(), ProductRef.pre_screen_type);
        // This click is followed by two frames before the screen type is read.
        activity.mainBarViewImg[3].performClick();
        frame();
        frame();
        assertEquals(SCREEN_TYPE.INIT_SETTING.ordinal(), ProductRef.pre_screen_type);

        for (SCREEN_TYPE type : SCREEN_TYPE.values()) {
            show(type);
            // The type name is the assertion message, so a failure names the screen.
            assertEquals(type.name(), type.ordinal(), ProductRef.pre_screen_type);
            if (type != SCREEN_TYPE.PRODUCT) {
                assertEquals(type.name(), activity.layoutFrame, activity.titleBar.getParent());
                assertEquals(type.name(), R.drawable.view_back, FuncBtnHandler.getBtn(0).getTag());
            }
            if (LISTS.contains(type)) {
                assertEquals(type.name(), View.VISIBLE, activity.getListView().getVisibility());
                assertTrue(type.name(), rows() > 0);
            }
        }
    }
}

package evvavik.ui.delete;

import org.junit.Test;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.ui.history.HistoryTestBase;

import static org.junit.Assert.assertEquals;

/** The KS-4310 mat's day ticked on the delete screen goes, with all its readings, after OK. */
public class MatDeleteTest extends HistoryTestBase {

    @Test
    public void tickedDayIsDeleted() throws Exception {
        showMatHistory();
        tapBar(1);
        assertEquals(SCREEN_TYPE.DELETE.ordinal(), ProductRef.screen_type);
        assertEquals(1, rows());

        tapRow(0);
        tapBar(4);
        MyDialog.btnOK.performClick();
        frame();
        frame();
        assertEquals(SCREEN_TYPE.HISTORY.ordinal(), ProductRef.screen_type);
        assertEquals(0, rows());
    }
}

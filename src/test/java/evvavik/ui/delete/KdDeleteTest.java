package evvavik.ui.delete;

import android.widget.CheckBox;

import com.evvavik.dev.R;

import org.junit.Test;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ui.history.HistoryTestBase;

import static org.junit.Assert.assertEquals;

/** KD readings ticked on the delete screen go after the DELETE dialog's OK; unticked ones stay. */
public class KdDeleteTest extends HistoryTestBase {

    /** The delete bar button (slot 4), then the dialog's OK; DeleteTask runs and the history comes back. */
    private void deleteTicked() {
        tapBar(4);
        MyDialog.btnOK.performClick();
        frame();
        frame();
        assertEquals(SCREEN_TYPE.HISTORY.ordinal(), ProductRef.screen_type);
    }

    /** The select-all box of the delete screen's title. */
    private CheckBox selectAll() {
        return activity.findViewById(R.id.checkBoxAll);
    }

    @Test
    public void tickedReadingsAreDeleted() throws Exception {
        startApp();
        ProductRef.KdRfcType = KdRef.MODE.FOREHEAD.ordinal();
        KdRef.setProduct(KdRef.PRODUCT.CBT);
        save(365, "2024-03-07 08:05");
        save(372, "2024-03-08 09:10");
        save(368, "2024-03-09 10:00");
        tapProduct(1);
        tapBar(1);
        assertEquals(SCREEN_TYPE.DELETE.ordinal(), ProductRef.screen_type);
        assertEquals(3, rows());

        // nothing ticked: nothing goes
        deleteTicked();
        assertEquals(3, rows());

        tapBar(1);
        tapRow(1);
        assertEquals(false, selectAll().isChecked());
        deleteTicked();
        assertEquals(2, rows());
        assertEquals("[2024-03-09, 10:00, 36.8]", row(0));
        assertEquals("[2024-03-07, 08:05, 36.5]", row(1));

        // select-all ticks every row
        tapBar(1);
        selectAll().performClick();
        deleteTicked();
        assertEquals(0, rows());
    }
}

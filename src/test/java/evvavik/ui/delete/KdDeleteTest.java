package evvavik.ui.delete;

import android.view.View;
import android.widget.CheckBox;

import com.evvavik.dev.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.stub.nfc.ShadowStubIsoDep;
import evvavik.stub.nfc.StubTag;
import evvavik.ui.history.HistoryTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

    /** ORAL readings, from a D65S2 tag in oral mode, get the KD history title and delete list. */
    @Test
    @Config(shadows = ShadowStubIsoDep.class)
    public void oralReadingsAreDeleted() throws Exception {
        startApp();
        for (int counts : new int[] {1736, 1768}) {   // 36.8 and 38.4 °C
            controller.newIntent(StubTag.d65s2('f', 1, KdRef.MODE.ORAL.ordinal(), 1000, 3000, counts).techIntent());
            idle();
        }
        show(SCREEN_TYPE.HISTORY);
        assertEquals(View.VISIBLE, activity.listTitleView.findViewById(R.id.textViewDate).getVisibility());
        assertEquals(View.VISIBLE, activity.listTitleView.findViewById(R.id.textViewSys).getVisibility());
        tapBar(1);
        assertEquals(2, rows());
        tapRow(0);
        deleteTicked();
        assertEquals(1, rows());
        assertTrue(row(0).endsWith(", 36.8]"));
    }
}

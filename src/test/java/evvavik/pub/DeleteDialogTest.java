package evvavik.pub;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.misc.SaveResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The DELETE confirmation: one reading from its result page; ticked ones with a progress that can stop. */
public class DeleteDialogTest extends DialogTestBase {

    private void save(int celsius, String dateTime) throws Exception {
        ProductRef.Systolic = celsius;
        ProductRef.Diastolic = celsius * 9 / 5 + 320;
        new SaveResult(activity).withDate(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(dateTime));
    }

    private void tapBar(int i) {
        FuncBtnHandler.getBtn(i).performClick();
        frame();
        frame();
    }

    @Test
    public void deleteAsksFirstAndShowsItsProgress() throws Exception {
        startApp();
        ProductRef.KdRfcType = KdRef.MODE.FOREHEAD.ordinal();
        KdRef.setProduct(KdRef.PRODUCT.CBT);
        save(365, "2024-03-07 08:05");
        save(372, "2024-03-08 09:10");
        save(368, "2024-03-09 10:00");
        tapProduct(1);
        assertEquals(3, activity.getListAdapter().getCount());
        activity.getListView().performItemClick(null, 0, 0);
        frame();
        assertEquals(SCREEN_TYPE.HISTORY_TO_RESULT.ordinal(), ProductRef.screen_type);
        tapBar(4);
        MyDialog.btnCancel.performClick();
        frame();
        assertEquals(SCREEN_TYPE.HISTORY_TO_RESULT.ordinal(), ProductRef.screen_type);
        tapBar(4);
        ok();
        frame();
        assertEquals(SCREEN_TYPE.HISTORY.ordinal(), ProductRef.screen_type);
        assertEquals(2, activity.getListAdapter().getCount());

        // both left ticked; the progress's stop button ends the task after its first row
        tapBar(1);
        for (int i = 0; i < 2; i++) {
            activity.getListView().performItemClick(activity.getListAdapter().getView(i, null, activity.getListView()), i, i);
        }
        final List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        tapBar(4);
        MyDialog.btnOK.performClick();
        assertTrue(MyDialog.dialog.isShowing());
        assertEquals(View.VISIBLE, MyDialog.percentBar.getVisibility());
        assertEquals("=", MyDialog.btnCancel.getText().toString());
        MyDialog.btnCancel.performClick();
        assertTrue(ProductRef.stopDelete);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        held.get(0).run();
        idle();
        assertNull(message());
        frame();
        frame();
        assertEquals(SCREEN_TYPE.HISTORY.ordinal(), ProductRef.screen_type);
        assertEquals(1, activity.getListAdapter().getCount());
    }
}

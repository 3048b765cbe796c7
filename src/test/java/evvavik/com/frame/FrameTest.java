/*
 * Drives the app's frame: clicks on the main and bar icons and on function button 0 must move the
 * screen type between the product page, the main screen, history and the trend line. The shared
 * dialog must show the image, text and buttons it was set up with. press() clicks a view and
 * advances two frames before a screen is read, screen() turns the screen_type ordinal into a
 * SCREEN_TYPE name, and filler() finds a view by its solid background colour.
 */
package evvavik.com.frame;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.evvavik.dev.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;


import evvavik.AppTestBase;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.APP;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.FuncBtnHandler;
import evvavik.pub.POP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The frame: the bars' buttons lead to their screens and back; the dialog shows what it is given. */
public class FrameTest extends AppTestBase {

    private void press(View button) {
        button.performClick();
        frame();
        frame();
    }

    /**
     * Reading the name rather than the ordinal makes a failed assertion show which screen was
     * reached.
     */
    private String screen() {
        return SCREEN_TYPE.values()[ProductRef.screen_type].name();
    }

    /** The view of layoutFrame that fills the content area with the given colour, or null. */
    private View filler(int color) {
        for (int i = 0; i < activity.layoutFrame.getChildCount(); i++) {
            View v = activity.layoutFrame.getChildAt(i);
            // Only ColorDrawable backgrounds are compared, and the first child that matches is
            // returned.
            if (v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == color)
                return v;
        }
        return null;
    }

    @Test
    public void barButtonsGoToTheirScreens() throws Exception {
        // AsyncTask work runs at once on the calling thread for this test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        startApp();
        // the blood pressure monitor's icon on the product page opens its main screen
        tapProduct(0);
        assertEquals("MAIN", screen());
        assertEquals(4, activity.mainViewImg.length);

        press(activity.mainViewImg[1]);
        assertEquals("HISTORY", screen());
        // History places its list title directly in layoutFrame and shows the list, and its first
        // function button becomes the back button.
        assertSame(activity.layoutFrame, activity.listTitleView.getParent());
        assertEquals(View.VISIBLE, activity.getListView().getVisibility());
        assertEquals(R.drawable.view_back, FuncBtnHandler.getBtn(0).getTag());

        press(FuncBtnHandler.getBtn(0));
        assertEquals("MAIN", screen());
        press(activity.mainBarViewImg[2]);
        assertEquals("TREND_LINE", screen());
        // The trend line adds a child view filled with the chart background colour.
        assertNotNull(filler(APP.charBgColor));

        // Function button 0 backs up one screen at a time: from the trend line to main, then from
        // main to the product page.
        press(FuncBtnHandler.getBtn(0));
        assertEquals("MAIN", screen());
        press(FuncBtnHandler.getBtn(0));
        assertEquals("PRODUCT", screen());
    }

    @Test
    public void dialogShowsItsImageTextAndButton() {
        startApp();
        // the mat's alarm: its picture and text; closing it ends the alarm
        SharedPrefsUtil.DIALOG_MSG = R.drawable.dialog_low_battery;
        SharedPrefsUtil.AFT_ON = SharedPrefsUtil.AFT_H_ON = SharedPrefsUtil.isMATAlarmPlaying = true;
        activity.errDialog(POP.MAT_ERR.ordinal());
        idle();
        assertTrue(MyDialog.dialog.isShowing());
        assertEquals(R.drawable.dialog_low_battery, shadowOf(MyDialog.typeView.getDrawable()).getCreatedFromResId());
        assertEquals("Temperature is too high", MyDialog.msgTxt.getText().toString());
        assertEquals(View.GONE, MyDialog.btnOK.getVisibility());
        assertEquals(activity.getString(R.string.dialog_close), MyDialog.btnCancel.getText().toString());
        assertTrue(EvvaVikActivity.isDpAlarm);
        // The dialog is held here because closing it sets MyDialog.dialog to null.
        android.app.Dialog shown = MyDialog.dialog;
        MyDialog.btnCancel.performClick();
        idle();
        assertFalse(shown.isShowing());
        assertNull(MyDialog.dialog);
        // Closing the dialog clears both alarm flags.
        assertFalse(EvvaVikActivity.isDpAlarm || SharedPrefsUtil.isMATAlarmPlaying);

        // no link after a connect request: the link-failed picture alone
        activity.mConnectTimeout.run();
        assertTrue(MyDialog.dialog.isShowing());
        assertEquals(R.drawable.dialog_link_fail, shadowOf(MyDialog.typeView.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, MyDialog.typeTxt.getVisibility());
    }
}

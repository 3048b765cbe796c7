package evvavik.com.mainpage;

import android.view.KeyEvent;

import com.evvavik.dev.R;

import org.junit.Test;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.ui.history.HistoryTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackKeyTest extends HistoryTestBase {

    /** The back key stops the voice and goes back a screen; on the product page it asks to leave the app. */
    @Test
    public void backKeyGoesBackThenOffersToExit() throws Exception {
        startApp();
        tapProduct(1);
        tapBar(1);
        assertEquals(SCREEN_TYPE.DELETE.ordinal(), ProductRef.pre_screen_type);
        ProductRef.VoiceTaskStop = false;
        back();
        assertTrue(ProductRef.VoiceTaskStop);
        assertEquals(SCREEN_TYPE.HISTORY.ordinal(), ProductRef.pre_screen_type);
        back();   // the thermometer's home screen is its history
        assertEquals(SCREEN_TYPE.PRODUCT.ordinal(), ProductRef.pre_screen_type);
        back();
        assertTrue(MyDialog.dialog.isShowing());
        assertEquals(R.drawable.exit, shadowOf(MyDialog.typeView.getDrawable()).getCreatedFromResId());
        MyDialog.btnOK.performClick();
        assertTrue(ProductRef.exitApp);
    }

    private void back() {
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        frame();
        frame();
    }
}

package evvavik.ui.measure;

import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;

import com.evvavik.dev.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.time.Duration;
import java.util.Collections;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.ki.KiFunc;
import evvavik.ki.KiRef;
import evvavik.misc.SendResult;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.TemperatureUnit;
import evvavik.stub.audio.KiStandIn;
import evvavik.ui.result.TextCanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeasurePageTest extends ScreenTestBase {

    /** The KI measure screen: its start, mode, SMS and email buttons act where the page draws them. */
    @Test
    public void kiMeasureButtons() throws Exception {
        KiStandIn ki = new KiStandIn(365);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                return ki.read(buf, offset, size);
            }
        });
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> ki.hear(pcm));
        startApp();
        selectProduct(R.string.ki);
        press(R.drawable.view_measure);
        assertEquals(SCREEN_TYPE.MEASURE.ordinal(), ProductRef.screen_type);
        assertEquals("[--.-, °C, Start]", texts());
        // the buttons' areas, as the page lays them out on this screen
        KiMeasure page = new KiMeasure(activity);
        page.POSInit(activity.orientation, activity.scaleX, activity.scaleY, activity.listLength, activity.listHight);
        Rect start = page.startStopBtnRccts(), mode = page.modeBtnRccts(), sms = page.smsBtnRccts();

        // no device in the headset port: nothing starts; no reading: nothing to send
        tap(start.centerX(), start.centerY());
        tap(sms.centerX(), sms.centerY());
        assertFalse(KiFunc.isMeasure);
        assertTrue(MyDialog.dialog == null || !MyDialog.dialog.isShowing());

        int before = KiRef.SelectMode;
        tap(mode.centerX(), mode.centerY());
        assertEquals(before == KiRef.MODE.FOREHEAD.ordinal() ? KiRef.MODE.OBJECT.ordinal() : KiRef.MODE.FOREHEAD.ordinal(),
                KiRef.SelectMode);
        assertEquals(KiRef.SelectMode, SharedPrefsUtil.getValue(activity, "temper_view_mode", -1));

        // the KI in the headset port: Start sends it the measure command, and its reading shows,
        // is saved and spoken; SMS and email send it
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        tap(start.centerX(), start.centerY());
        assertTrue(KiFunc.isMeasure);
        assertTrue(texts().contains("Stop"));
        for (int i = 0; i < 3000 && !ProductRef.GET_TEMPER; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        frame();
        assertTrue(texts(), texts().startsWith("[36.5, °C"));
        assertEquals(Collections.singletonList("365/977/" + ProductRef.KdRfcType),
                rows("ki_result_data_db_" + KiRef.MODE.values()[KiRef.SelectMode]));
        assertTrue(spoken(), spoken().contains("temperature,3,6,point,5,celsius"));
        String message = new SendResult().getSmsString();
        tap(sms.centerX(), sms.centerY());
        assertTrue(MyDialog.dialog.isShowing());
        assertEquals(message, MyDialog.msgTxt.getText().toString());
        MyDialog.btnCancel.performClick();
        Rect email = page.emailBtnRccts();
        tap(email.centerX(), email.centerY());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(message, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        TemperatureUnit.change(activity);
        frame();
        assertTrue(texts(), texts().startsWith("[97.7, °F"));
    }

    /** The body scale's measure screen: a tap on the unit shows the weight in the next unit, which the screen keeps. */
    @Test
    public void kbUnitSwitch() {
        startApp();
        selectProduct(R.string.kb);
        press(R.drawable.view_measure);
        ProductRef.Weight = 700;
        assertTrue(texts(), texts().startsWith("[70.0, Kg"));
        PointF unit = TextCanvas.frame(activity, surface).at("Kg");
        tap(unit.x, unit.y);
        assertTrue(texts(), texts().startsWith("[154.3, lb"));
        // kept: the main screen reads it back
        ProductRef.iWeiUnitShow = 0;
        show(SCREEN_TYPE.MAIN);
        press(R.drawable.view_measure);
        assertTrue(texts(), texts().startsWith("[154.3, lb"));
    }
}

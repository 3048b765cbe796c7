/*
 * Runs the app against a Kd2206StandIn that fills every recorded buffer and hears every played
 * one, as a plugged-in DTT device would. A touch opens the history page, and a headset-plug
 * broadcast starts the read, whose memories then fill the list. Later packets go straight to
 * dataEncoderFunction to check the volume alert, its settings button and the replug prompt. The
 * measure screen then shows the newest memory.
 */
package evvavik.pub.KD2206;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.evvavik.dev.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.time.Duration;
import java.util.GregorianCalendar;

import evvavik.AppTestBase;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SurfaceDrawActivity;
import evvavik.stub.audio.Kd2206StandIn;
import evvavik.ui.result.TextCanvas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class Kd2206Test extends AppTestBase {
    private final Kd2206StandIn kd = new Kd2206StandIn();

    /** A packet as the service hands it on. */
    private void packet(int... codes) throws Exception {
        // Shaped like a service message: the message code is DATA_ENCODER's ordinal and the codes
        // sit under "recData". Idling afterwards lets the posted UI work, such as an alert, run
        // before the caller asserts.
        Message msg = Message.obtain(null, STATUS.DATA_ENCODER.ordinal());
        Bundle data = new Bundle();
        data.putIntArray("recData", codes);
        msg.setData(data);
        activity.dataEncoderFunction(SurfaceDrawActivity.mServiceMessenger, msg);
        idle();
    }

    private String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives an empty string, not null, when the latest dialog is hidden, so a test can assert
        // that no alert shows.
        return dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : "";
    }

    @Test
    public void pluggedDeviceIsReadItsMemoriesSavedAndVolumeChecked() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int full = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, full, 0);
        kd.addMemory(365, new GregorianCalendar(2026, 0, 5, 7, 30).getTime())
                .addMemory(372, new GregorianCalendar(2026, 0, 6, 8, 15).getTime());
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                return kd.read(buf, offset, size);
            }
        });
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> kd.hear(pcm));
        startApp();
        // the DTT icon of the product page: its history
        long now = SystemClock.uptimeMillis();
        // The point is in design units, scaled by the activity's factors to the real surface.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 810 * activity.scaleX, 800 * activity.scaleY, 0));
        frame();
        frame();
        assertEquals(SCREEN_TYPE.HISTORY.ordinal(), ProductRef.screen_type);

        // plugged in: the device is found, its clock set and its memories read (threads of their own)
        kd.plug();
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // Up to 3000 rounds of 100 ms of looper time and 20 ms of real sleep, about a minute of
        // real time at most, so the reading threads can finish before HISTORY3 appears.
        for (int i = 0; i < 3000 && ProductRef.screen_type != SCREEN_TYPE.HISTORY3.ordinal(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(ProductRef.headsetPlugged);
        assertEquals(KD2206FlowChecker.DEVICE_NAME, ProductRef.deviceName);
        assertNotNull(kd.clock);
        frame();
        frame();
        ListAdapter list = activity.getListView().getAdapter();
        assertEquals(2, list.getCount());
        // Newest first: the memory of 6 January is item 0, and 372 tenths show as 37.2.
        assertArrayEquals(new String[]{"2026-01-06", "08:15", "37.2"}, (String[]) list.getItem(0));
        assertArrayEquals(new String[]{"2026-01-05", "07:30", "36.5"}, (String[]) list.getItem(1));

        // below full volume a packet asks to raise it, with a way to the sound settings
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, full - 1, 0);
        packet(0x50, 0, 0, 0);
        assertEquals(activity.getString(R.string.raise_volume), alert());
        // Cleared so that the started activity read below is the one the neutral button opens.
        shadowOf(activity).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_SOUND_SETTINGS, settings.getAction());
        // garbled packets meanwhile: back at full volume, the device is to be plugged in again
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, full, 0);
        packet(0x31);
        packet(0x31);
        packet(0x31);
        // No alert while the settings screen is open; the replug prompt comes only once its result
        // is received.
        assertEquals("", alert());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.replug_device), alert());

        // the DTT's measure screen shows the newest memory read
        show(SCREEN_TYPE.MEASURE);
        assertTrue(TextCanvas.frame(activity, surface).texts.contains("37.2"));
        // the read is over: the measure screen stays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(SCREEN_TYPE.MEASURE.ordinal(), ProductRef.screen_type);
    }
}

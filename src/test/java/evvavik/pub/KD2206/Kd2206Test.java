package evvavik.pub.KD2206;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import evvavik.AppTestBase;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.stub.audio.Kd2206StandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Kd2206Test extends AppTestBase {
    private final Kd2206StandIn kd = new Kd2206StandIn();

    /** Runs the UI until done holds: the device and the audio tasks answer on their own threads. */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private String row(ListAdapter list, int position) {
        return String.join(" ", (String[]) list.getItem(position));
    }

    @Test
    public void pluggedDeviceIsReadAndItsMemoriesSaved() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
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
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                810 * activity.scaleX, 800 * activity.scaleY, 0));
        assertEquals(KdRef.PRODUCT.DTT, KdRef.getProduct());
        frame();
        frame();
        assertEquals(SCREEN_TYPE.HISTORY.ordinal(), ProductRef.screen_type);

        kd.plug();
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        waitFor(() -> ProductRef.screen_type == SCREEN_TYPE.HISTORY3.ordinal());
        assertTrue(ProductRef.headsetPlugged);
        assertEquals(KD2206FlowChecker.DEVICE_NAME, ProductRef.deviceName);
        assertArrayEquals(new int[]{0x52}, kd.heard.stream().filter(c -> c[0] == 0x52).findFirst().get());
        assertNotNull(kd.clock);
        frame();
        frame();
        ListAdapter list = activity.getListView().getAdapter();
        assertEquals(2, list.getCount());
        assertEquals("2026-01-06 08:15 37.2", row(list, 0));
        assertEquals("2026-01-05 07:30 36.5", row(list, 1));
    }
}

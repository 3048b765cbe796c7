/*
 * Plays a saved temperature reading aloud through the app's service and checks which voice files
 * were played. The voices come first from the bundled raw resources, then from a downloaded
 * language pack that falls back to the raw folder's copies. The test ends by checking that the
 * reading shows in the history list. The media player shadow records each data source the app
 * plays and each player it creates, and speak() clears both lists before each run, so the
 * assertions see only that run.
 */
package evvavik.misc;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import evvavik.AppTestBase;
import evvavik.LANGUAGE;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou21010518.SurfaceDrawActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SpeakVoiceTest extends AppTestBase {
    private final List<DataSource> played = new CopyOnWriteArrayList<>();
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();

    private List<DataSource> voices(String... names) {
        List<DataSource> sources = new ArrayList<>();
        for (String name : names) {
            // Names starting with a slash are file paths. Other names are raw resources of the
            // app's package, addressed by an android.resource URI.
            Uri uri = name.startsWith("/") ? Uri.parse(name)
                    : Uri.parse("android.resource://" + activity.getPackageName() + "/raw/" + name);
            sources.add(DataSource.toDataSource(activity, uri));
        }
        return sources;
    }

    /** Speaks the current reading; the service's VoiceTask plays it to its end. */
    private void speak() throws Exception {
        played.clear();
        players.clear();
        new SpeakVoice(activity).send(SurfaceDrawActivity.mServiceMessenger, STATUS.VOICE_RESULT);
        // Advances the main looper 100 ms at a time until VoiceTaskStop is set. It gives up after
        // 3000 passes (300 s of looper time), so a task that never stops fails the later checks
        // instead of hanging.
        int i = 0;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        } while (!ProductRef.VoiceTaskStop && ++i < 3000);
    }

    @Test
    public void savedReadingIsSpokenInTheSelectedLanguageAndInHistory() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Every source reports a 100 ms length and no preparation delay, so each voice ends
            // soon after it starts.
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        startApp();
        // the CBT icon of the product page: its history
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 810 * activity.scaleX, 400 * activity.scaleY, 0));
        // a reading, as an NFC read leaves it, saved and spoken
        ProductRef.Scale = true;
        // These are tenths of °C and °F (36.5 and 97.7). With Scale true the spoken words are 3,
        // 6, point, 5, celsius.
        ProductRef.Systolic = 365;
        ProductRef.Diastolic = 977;
        // Calendar months count from zero, so month 1 is February and the history row reads
        // 2026-02-02 09:45.
        new SaveResult(activity).withDate(new GregorianCalendar(2026, 1, 2, 9, 45).getTime());
        speak();
        assertTrue(played.containsAll(voices("v_temperature", "v_3", "v_6", "v_point", "v_5", "v_celsius")));
        // each voice's player is released once it has played
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }

        // a downloaded language: its pack's voices, the English copies where the pack has none
        String raw = SaveFile.toRaw(activity);
        assertTrue(new File(raw, "7").mkdirs());
        assertTrue(new File(raw + "/7", "v_temperature.wav").createNewFile());
        SharedPrefsUtil.putValue(activity, "language" + ProductRef.userId, LANGUAGE.OTHER.ordinal());
        SharedPrefsUtil.putValue(activity, "other_language" + ProductRef.userId, 7);
        speak();
        // Only v_temperature exists in pack 7, so it is played from there, while v_3 and v_celsius
        // come from the top of the raw folder.
        assertTrue(played.containsAll(voices(raw + "/7/v_temperature.wav", raw + "/v_3.wav", raw + "/v_celsius.wav")));
        assertFalse(played.contains(voices("v_temperature").get(0)));

        frame();
        frame();
        assertEquals(SCREEN_TYPE.HISTORY.ordinal(), ProductRef.screen_type);
        assertEquals(1, activity.getListView().getAdapter().getCount());
        assertArrayEquals(new String[]{"2026-02-02", "09:45", "36.5"}, (String[]) activity.getListView().getAdapter().getItem(0));
    }
}

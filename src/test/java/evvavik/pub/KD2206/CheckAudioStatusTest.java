package evvavik.pub.KD2206;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;

import com.evvavik.dev.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import evvavik.AppTestBase;
import evvavik.STATUS;
import evvavik.ou21010518.SurfaceDrawActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class CheckAudioStatusTest extends AppTestBase {

    /** A packet of the headset-port device, as the service hands it to the activity. */
    private void packet(int... codes) throws Exception {
        Message msg = Message.obtain(null, STATUS.DATA_ENCODER.ordinal());
        Bundle data = new Bundle();
        data.putIntArray("recData", codes);
        msg.setData(data);
        activity.dataEncoderFunction(SurfaceDrawActivity.mServiceMessenger, msg);
        idle();
    }

    private String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : "";
    }

    @Test
    public void volumeDialogsOpenWhenTheCheckAsks() throws Exception {
        startApp();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int full = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, full - 1, 0);
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();

        // the device introduces itself at less than full volume: raise it, with a way to the settings
        packet(0x58, 0x22, 0x06, 0);
        assertEquals(activity.getString(R.string.raise_volume), dialogText());
        shadowOf(activity).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_SOUND_SETTINGS, settings.getAction());

        // garbled packets meanwhile; back at full volume the device has to be plugged in again
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, full, 0);
        packet(0x31);
        packet(0x31);
        packet(0x31);
        assertEquals("", dialogText());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.replug_device), dialogText());

        // found again at full volume: no dialog
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        packet(0x58, 0x22, 0x06, 0);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}

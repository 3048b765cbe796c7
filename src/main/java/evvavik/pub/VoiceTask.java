/*
 * Plays a sequence of sound clips on the ring stream in the background after a given delay.
 * doInBackground reads a language from preferences, using a hospital key for the HOSPITAL product
 * type and a per-user key otherwise. For ENIGISH it plays the resource-id playlist; for other
 * languages it plays the path playlist, each stopping at its first 0 or null entry. While playback
 * runs, a Handler re-runs tweakVolume every 100 ms. ProductRef.VoiceTaskStop, cleared in
 * onPreExecute and set in onPostExecute, ends both playback and this polling. Under conditions on
 * ProductRef and KdRef, an 8 s emergency beep is put in the first free playlist slot.
 */
package evvavik.pub;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.evvavik.dev.R;

import java.io.IOException;
import java.util.Arrays;

import evvavik.LANGUAGE;
import evvavik.PID;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.SharedPrefsUtil;

public class VoiceTask extends AsyncTask<Integer, Integer, Void> {
    private final static String TAG = VoiceTask.class.getSimpleName();

    private Context mContext;
    private String[] mPlaylistPath;
    private int[] mPlaylistResId;
    Handler handler;
    public static final int ON_DO_NOT_DISTURB_CALLBACK_CODE = 999;

    /**
     * The arrays are kept by reference, so adding the beep writes into the caller's arrays. A beep
     * is added only if an array has a free 0 or null slot.
     */
    public VoiceTask(Context context, int[] playlistResId, String[] playlistPath) {
        Log.d(TAG, "playlistPath: "+ Arrays.toString(playlistPath));
        mContext = context;
        mPlaylistResId = playlistResId;
        mPlaylistPath = playlistPath;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        ProductRef.VoiceTaskStop = false;
        // Created here, so it is bound to the looper of the thread running onPreExecute; the
        // Runnable posted from doInBackground runs there, not on the worker thread.
        handler = new Handler();
    }

    @Override
    protected Void doInBackground(Integer... params) {


        // params[0] is the start delay in milliseconds. It is also used below: a delay of 10 or
        // less makes playback impossible to interrupt.
        SystemClock.sleep(params[0]);
        MediaPlayer mediaObject = null;
        int language;
        // select_type is used as an index into PID.values() and must be in range.
        switch (PID.values()[ProductRef.select_type]) {
            case HOSPITAL:
                language = SharedPrefsUtil.getValue(mContext, "hospital_language", LANGUAGE.ENIGISH.ordinal());
                break;
            default:
                // The key is per user: userId 2 reads "language2". Both branches fall back to the
                // ENIGISH ordinal.
                language = SharedPrefsUtil.getValue(mContext, "language" + ProductRef.userId, LANGUAGE.ENIGISH.ordinal());
                break;
        }

        // keep nudging the volume every 100 ms until playback stops
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                    tweakVolume();

                // The chain re-posts only while m_keep_running is false and VoiceTaskStop is
                // false; once either changes, it ends after the current run.
                if (ProductRef.m_keep_running==false && !ProductRef.VoiceTaskStop){
                    handler.postDelayed(this,100);
                }
            }
        },100);

        Log.i(TAG, "LANGUAGE: "+LANGUAGE.values()[language].toString());
        switch (LANGUAGE.values()[language]) {
            case ENIGISH: {
                // append the 8 s emergency beep at the end of the playlist
                if (ProductRef.KdRfcType > 0 && KdRef.getProduct().equals(KdRef.PRODUCT.CBT) && !mContext.getPackageName().contains("CBT") &&
                        (ProductRef.AlarmBeep8s && ProductRef.KdRFCAlarmEnable)) {
                    // Clearing the flag means the beep is added once, until the flag is set again.
                    ProductRef.AlarmBeep8s = false;
                    // The beep goes into the first 0 slot. Since playback stops at the first 0,
                    // the beep plays last.
                    for (int i = 0; i < mPlaylistResId.length; i++) {
                        if (mPlaylistResId[i] == 0) {
                            mPlaylistResId[i] = R.raw.beeper_emergency_call_8s;
                            break;
                        }
                    }
                }


                for (int voice : mPlaylistResId) {
                    if (voice == 0)
                        break;

                    try {
                        Log.i(TAG, "Play Voice: "+mContext.getResources().getResourceName(voice));
                        // The player from create is released at once; playback uses a fresh player
                        // fed an android.resource URI built from the resource's entry name.
                        mediaObject = MediaPlayer.create(mContext, voice);
                        if (mediaObject != null) mediaObject.release();
                        mediaObject = new MediaPlayer();
                        // Uses the ring stream, the same stream tweakVolume adjusts.
                        mediaObject.setAudioStreamType(AudioManager.STREAM_RING);
                        mediaObject.setDataSource(mContext.getApplicationContext(),Uri.parse("android.resource://" + mContext.getPackageName() + "/raw/" + mContext.getResources().getResourceEntryName(voice)));
                        mediaObject.prepare();
                        mediaObject.start();
                        // Spins while the clip plays. Playback goes on while the activity runs and
                        // no stop is requested, or when the delay was 10 ms or less. Otherwise the
                        // player is released and the task returns, skipping the remaining clips.
                        // Example: params[0] = 5 means it is never cut short.
                        while (mediaObject.isPlaying()) {
                            if ((ProductRef.isActRunning && !ProductRef.VoiceTaskStop) || (params[0] <= 10)) {
                                continue;
                            }
                            mediaObject.stop();
                            mediaObject.reset();
                            mediaObject.release();
                            mediaObject = null;
                            return null;
                        }
                    } catch (IllegalArgumentException | SecurityException | IllegalStateException | Resources.NotFoundException | IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Also runs after the early return, but mediaObject is null by then, so
                        // there is no second release.
                        if (mediaObject != null) {
                            mediaObject.reset();
                            mediaObject.release();
                        }
                        mediaObject = null;
                    }
                }
                break;
            }

            default: {
                // append the 8 s emergency beep at the end of the playlist
                if (ProductRef.KdRfcType > 0 && KdRef.getProduct().equals(KdRef.PRODUCT.CBT) && !mContext.getPackageName().contains("CBT") &&
                        (ProductRef.AlarmBeep8s && ProductRef.KdRFCAlarmEnable)) {
                    ProductRef.AlarmBeep8s = false;
                    for (int i = 0; i < mPlaylistPath.length; i++) {
                        if (mPlaylistPath[i] == null) {
                            // The beep is stored as an android.resource URI so the path loop can
                            // parse it like any other entry.
                            mPlaylistPath[i] = "android.resource://" + mContext.getPackageName() + "/raw/" + mContext.getResources().getResourceEntryName(R.raw.beeper_emergency_call_8s);
                            break;
                        }

                    }
                }

                Log.i(TAG, "path: "+Arrays.toString(mPlaylistPath));
                for (String path : mPlaylistPath) {
                    if (path == null)
                        break;

                    Uri uri = Uri.parse(path);

                    try {
                        Log.i(TAG, "Play Voice: "+uri);
                        mediaObject = new MediaPlayer();
                        mediaObject.setAudioStreamType(AudioManager.STREAM_RING);
                        mediaObject.setDataSource(mContext.getApplicationContext(), uri);
                        mediaObject.prepare();
                        mediaObject.start();
                        while (mediaObject.isPlaying()) {
                            if ((ProductRef.isActRunning && !ProductRef.VoiceTaskStop) || (params[0] <= 10)) {
                                continue;
                            }

                            mediaObject.stop();
                            mediaObject.reset();
                            mediaObject.release();
                            mediaObject = null;
                            return null;
                        }
                    } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (mediaObject != null) {
                            mediaObject.reset();
                            mediaObject.release();
                        }
                        mediaObject = null;
                    }
                }
                break;
            }


        }

        return null;
    }

    /**
     * Below API 26 it nudges the ring volume and brings it back to the same level. Level 5 lowers
     * to 4, then raises to 5. Level 1 raises first, so it never passes through 0. Level 0 is left
     * alone. From API 26 it delegates to the static method.
     */
    private void tweakVolume() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

                if (audio.getStreamVolume(AudioManager.STREAM_RING)==0) return;
                if (audio.getStreamVolume(AudioManager.STREAM_RING)==1) {
                    audio.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    audio.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                else{
                    audio.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    audio.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                requestForDoNotDisturbPermissionOrSetDoNotDisturbForApi23AndUp();

            } else {
                Log.d("notificationManager", "else:");
            }
        }catch (Exception e){
            Log.d("notificationManager", "Exception:"+e);
        }
    }

    /**
     * Uses the static EvvaVikActivity.activity, which must be set. It applies the same nudge as
     * tweakVolume only when notification policy access is granted; otherwise it returns without a
     * change.
     */
    public static void requestForDoNotDisturbPermissionOrSetDoNotDisturbForApi23AndUp() {


        NotificationManager notificationManager = (NotificationManager) EvvaVikActivity.activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Log.d("notificationManager", "notificationManager:"+notificationManager.isNotificationPolicyAccessGranted());
        // the volume can only be changed once Do Not Disturb access is granted
        if (notificationManager.isNotificationPolicyAccessGranted()) {
            AudioManager  audio = (AudioManager) EvvaVikActivity.activity.getSystemService(Context.AUDIO_SERVICE);
            if (audio.getStreamVolume(AudioManager.STREAM_RING)==0) return;
            if (audio.getStreamVolume(AudioManager.STREAM_RING)==1) {
                audio.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                audio.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
            else {
                audio.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                audio.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }
    }


    @Override
    protected void onPostExecute(Void value) {
        super.onPostExecute(value);
        // Setting the stop flag ends the volume-polling chain once playback has finished.
        ProductRef.VoiceTaskStop = true;
        ProductRef.voiceMode=true;
    }
}

/*
 * Runs as a foreground service that the activity reaches only through Messengers. Commands arrive
 * on a main-looper Handler and go to onCommand, and every outgoing message goes back through reply
 * to the last replyTo messenger seen. A repeating idle tick, a headset-plug receiver and a
 * background recording thread all report through that same reply path. Plugging the headset starts
 * a thread that demodulates microphone samples into packets, and unplugging clears audioThread,
 * which that thread polls so that it ends itself. Voice commands become VoiceTask runs, and SMS
 * needs SET_SMS before SEND_SMS because the number is kept in a field between the two messages.
 */
package evvavik.ou21010518;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.SmsManager;
import android.util.Log;

import com.evvavik.dev.R;

import java.util.List;

import evvavik.STATUS;
import evvavik.com.mainpage.ProductRef;
import evvavik.misc.SpeakVoice;
import evvavik.pub.AudioCmdTaskGrad;
import evvavik.pub.KD2206.KD2206FlowChecker;
import evvavik.pub.VoiceTask;

/**
 * The background service without BLE. The activity binds it and registers its messenger with
 * REGISTER_CLIENT (msg.replyTo); the service then sends it
 * - BUS_IDEL once a second,
 * - HANDSET_DETECT (arg1 1 plugged, 0 unplugged) when the headset port changes,
 * - DATA_ENCODER with the int[] "recData" of each packet the headset-port device sends,
 * - AUDIO_ERR (arg1 the AudioRecord error) when the microphone line cannot be read.
 * It takes VOICE_RESULT (the playlists of SpeakVoice in the data), VOICE_RELAX, VOICE_LANG_SET,
 * VOICE_STOP, and SET_SMS (obj the number) followed by SEND_SMS (obj the text).
 */
public class MyService extends Service {
    private static final String TAG = MyService.class.getSimpleName();
    /**
     * Used only from Android O on, where a notification needs a channel.
     */
    static final String CHANNEL_ID = "evvavik_service";
    static final int NOTIFICATION_ID = 1;
    /**
     * Milliseconds between BUS_IDEL messages, and also the delay before the first one after
     * onCreate.
     */
    static final int IDLE_PERIOD = 1000;

    /**
     * Replaced by every incoming message that carries a replyTo. It is cleared when a send fails,
     * so replies are then dropped until the activity sends a messenger again.
     */
    protected Messenger mClient;
    /**
     * Bound to the main looper, so commands, idle ticks and anything posted to mHandler run one at
     * a time on the main thread.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // MyServiceWithBle overrides onCommand and calls this version first.
            onCommand(msg);
        }
    };
    private final Messenger mMessenger = new Messenger(mHandler);
    /**
     * Stays null until a SET_SMS arrives, and it keeps its last value for every later SEND_SMS.
     */
    private String smsAddress;
    /**
     * Volatile because it is written on the main thread and read by the recording thread on every
     * pass. The loop runs only while this field holds that very thread, so setting it to null or
     * to a new thread ends the old one.
     */
    private volatile Thread audioThread;

    private final Runnable idleTick = new Runnable() {
        @Override
        public void run() {
            reply(Message.obtain(null, STATUS.BUS_IDEL.ordinal()));
            // Posting itself again makes the tick repeat every second until onDestroy removes it.
            mHandler.postDelayed(this, IDLE_PERIOD);
        }
    };

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "state" extra counts as unplugged.
            boolean plugged = intent.getIntExtra("state", 0) == 1;
            // Returns early when nothing changed, that is, when the flag already matches and a
            // recording thread exists exactly when plugged. ProductRef.headsetPlugged is static
            // and outlives the service, so a new service that gets "plugged" while the flag is
            // already true still starts a thread, because its audioThread is null.
            if (plugged == ProductRef.headsetPlugged && (audioThread != null) == plugged) return;
            ProductRef.headsetPlugged = plugged;
            if (plugged) {
                startAudioLink();
            } else {
                // Clearing the field is the only stop signal; the thread sees it at its next loop
                // check, then stops and releases the recorder itself.
                audioThread = null;
            }
            // Sent on each change, with arg1 1 for plugged and 0 for unplugged.
            reply(Message.obtain(null, STATUS.HANDSET_DETECT.ordinal(), plugged ? 1 : 0, 0));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        goForeground(this);
        // ACTION_HEADSET_PLUG is a sticky broadcast, so the current plug state is delivered right
        // after registering, which starts the audio link when a headset is already in.
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        // The first tick comes one period after creation, not at once.
        mHandler.postDelayed(idleTick, IDLE_PERIOD);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients send their commands through this binder, which delivers them to mHandler.
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(idleTick);
        unregisterReceiver(headsetReceiver);
        // Nulling the field makes a running recording thread leave its loop.
        audioThread = null;
        super.onDestroy();
    }

    /** Shows the service's notification on its channel and makes the service a foreground one. */
    public static void goForeground(Service service) {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Creating a channel that already exists with the same id does nothing, so this can run on
        // every service start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.service_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(service, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(service);
        }
        Notification notification = builder.setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setContentTitle(service.getString(R.string.app_name))
                .setContentText(service.getString(R.string.service_running))
                .build();
        // Uses the fixed id 1, so a later start replaces the same notification.
        service.startForeground(NOTIFICATION_ID, notification);
    }

    protected void onCommand(Message msg) {
        // Any message that carries replyTo registers its sender, not only REGISTER_CLIENT.
        if (msg.replyTo != null) {
            mClient = msg.replyTo;
        }
        // A what outside the STATUS ordinals is ignored here rather than indexing past the array.
        if (msg.what < 0 || msg.what >= STATUS.values().length) return;
        switch (STATUS.values()[msg.what]) {
            case VOICE_RESULT: {
                Bundle data = msg.getData();
                // Both arrays come from SpeakVoice.send; a message that lacks either one makes
                // play return without sound.
                play(data.getIntArray(SpeakVoice.RES_ID), data.getStringArray(SpeakVoice.PATH));
                break;
            }
            case VOICE_RELAX:
                // Builds a one-voice playlist with the same trailing 0 slot that SpeakVoice's
                // lists have; paths gives null for that slot.
                play(new int[]{R.raw.v_relax, 0}, SpeakVoice.paths(this, new int[]{R.raw.v_relax, 0}));
                break;
            case VOICE_LANG_SET:
                play(new int[]{R.raw.v_language, 0}, SpeakVoice.paths(this, new int[]{R.raw.v_language, 0}));
                break;
            case VOICE_STOP:
                // Only raises the shared flag; no task is cancelled here.
                ProductRef.VoiceTaskStop = true;
                break;
            case SET_SMS:
                smsAddress = (String) msg.obj;
                break;
            case SEND_SMS:
                try {
                    // Sent with no sent or delivery intents, so the outcome is never reported. A
                    // runtime failure, such as a missing permission or a bad number, is only
                    // logged.
                    SmsManager.getDefault().sendTextMessage(smsAddress, null, (String) msg.obj, null, null);
                } catch (RuntimeException e) {
                    Log.d(TAG, "SEND_SMS: " + e);
                }
                break;
            default:
                break;
        }
    }

    private void play(int[] resId, String[] path) {
        if (resId == null || path == null) return;
        // SpeakVoice.DELAY is handed to VoiceTask as its execute argument.
        new VoiceTask(this, resId, path).execute(SpeakVoice.DELAY);
    }

    /** Sends a message to the registered activity, if there is one. */
    protected void reply(Message msg) {
        if (mClient == null) return;
        try {
            mClient.send(msg);
        } catch (RemoteException e) {
            Log.d(TAG, "reply: " + e);
            // A messenger that fails once is forgotten, so later replies stop until a new replyTo
            // arrives.
            mClient = null;
        }
    }

    /**
     * Listens to the microphone line while the headset port is plugged and hands every packet the
     * device sends to KD2206FlowChecker.link and to the activity.
     */
    private void startAudioLink() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The buffer is in bytes and is at least 4096. For example, a minimum of 1280
                // gives 4096 bytes, which is 2048 16-bit samples.
                int size = Math.max(AudioRecord.getMinBufferSize(AudioCmdTaskGrad.SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
                AudioRecord record;
                try {
                    // Creating or starting the recorder can throw, for example without the record
                    // permission. That case is reported as AUDIO_ERR with AudioRecord.ERROR, and
                    // the thread ends.
                    record = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioCmdTaskGrad.SAMPLE_RATE,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
                    record.startRecording();
                } catch (RuntimeException e) {
                    Log.d(TAG, "AudioRecord: " + e);
                    reply(Message.obtain(null, STATUS.AUDIO_ERR.ordinal(), AudioRecord.ERROR, 0));
                    return;
                }
                // One demodulator serves the whole life of the thread and is fed every read.
                AudioCmdTaskGrad.Demodulator demodulator = new AudioCmdTaskGrad.Demodulator();
                short[] samples = new short[size / 2];
                while (audioThread == Thread.currentThread()) {
                    int n = record.read(samples, 0, samples.length);
                    // A negative read is an error code; it is sent as arg1 and ends the loop.
                    if (n < 0) {
                        reply(Message.obtain(null, STATUS.AUDIO_ERR.ordinal(), n, 0));
                        break;
                    }
                    List<int[]> packets = demodulator.feed(samples, n);
                    for (int[] packet : packets) {
                        // Each packet goes to KD2206FlowChecker.link first and is then sent to the
                        // activity as DATA_ENCODER.
                        KD2206FlowChecker.link(MyService.this, packet);
                        Message msg = Message.obtain(null, STATUS.DATA_ENCODER.ordinal());
                        Bundle data = new Bundle();
                        data.putIntArray("recData", packet);
                        msg.setData(data);
                        reply(msg);
                    }
                    // Sleeps 10 ms only when nothing was read or no packet came out; otherwise it
                    // reads again at once. An interrupt ends the loop.
                    if (n == 0 || packets.isEmpty()) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
                // Every way out of the loop reaches these lines, so the recorder is stopped and
                // released on this thread.
                record.stop();
                record.release();
            }
        }, "AudioLink");
        // A daemon thread does not keep the process alive on its own.
        thread.setDaemon(true);
        // Set before start, so the loop's identity check already passes on the first pass.
        audioThread = thread;
        thread.start();
    }
}

package evvavik.pub;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import evvavik.COMMAND;
import evvavik.ki.KiRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Sends one command to the headset-port device (KD-2206, KI) as sound on the headset output; the
 * device answers on the microphone line, which MyService listens to.
 *
 * The line code of both directions: 16-bit PCM at 44100 Hz; every bit takes BIT samples, a 1 as
 * +AMP then -AMP for half a bit each, a 0 the other way round. A byte is a start bit (1) and eight
 * data bits, low bit first; a packet is bytes back to back, ended by at least a bit of silence.
 * Commands: READMEMORY {0x52}, ReadspecificMemory {0x53, index}, SYNCHRONIZEDTIME {0x54, year-2000,
 * month, day, hour, minute, second}; KI_OFFSET {0x4F, the KI's offset °C×10} starts a KI measurement.
 */
public class AudioCmdTaskGrad extends AsyncTask<Integer, Integer, Boolean> {
    private static final String TAG = AudioCmdTaskGrad.class.getSimpleName();
    public static final int SAMPLE_RATE = 44100;
    public static final int BIT = 16;
    public static final int AMP = 12000;
    static final int THRESHOLD = AMP / 4;

    private final Context context;
    private final AudioManager audioManager;
    private final COMMAND command;

    public AudioCmdTaskGrad(Context context, Resources resources, AudioManager audioManager, COMMAND command) {
        this.context = context;
        this.audioManager = audioManager;
        this.command = command;
    }

    static int[] commandBytes(Context context, COMMAND command) {
        switch (command) {
            case KI_OFFSET:
                return new int[]{0x4F, SharedPrefsUtil.getValue(context, "ki_offset_c", KiRef.Offset_c)};
            case ReadspecificMemory:
                return new int[]{0x53, SharedPrefsUtil.LOSTMEMORY[9]};
            case SYNCHRONIZEDTIME:
                Calendar now = Calendar.getInstance();
                return new int[]{0x54, now.get(Calendar.YEAR) - 2000, now.get(Calendar.MONTH) + 1,
                        now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY),
                        now.get(Calendar.MINUTE), now.get(Calendar.SECOND)};
            case READMEMORY:
            default:
                return new int[]{0x52};
        }
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        byte[] pcm = modulate(commandBytes(context, command));
        // the device listens on the headset output only
        audioManager.setSpeakerphoneOn(false);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(pcm.length, AudioTrack.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)), AudioTrack.MODE_STREAM);
        try {
            track.play();
            int written = track.write(pcm, 0, pcm.length);
            track.stop();
            Log.d(TAG, command + ": " + written + " bytes");
            return written == pcm.length;
        } catch (IllegalStateException e) {
            Log.d(TAG, "play: " + e);
            return false;
        } finally {
            track.release();
        }
    }

    /** The packet as 16-bit little-endian PCM, followed by four bits of silence. */
    public static byte[] modulate(int[] packet) {
        byte[] pcm = new byte[(packet.length * 9 + 4) * BIT * 2];
        int pos = 0;
        for (int value : packet) {
            int bits = ((value & 0xff) << 1) | 1;
            for (int i = 0; i < 9; i++) {
                int sign = ((bits >> i) & 1) == 1 ? 1 : -1;
                for (int s = 0; s < BIT; s++) {
                    int sample = (s < BIT / 2 ? sign : -sign) * AMP;
                    pcm[pos++] = (byte) sample;
                    pcm[pos++] = (byte) (sample >> 8);
                }
            }
        }
        return pcm;
    }

    /** Turns a stream of PCM samples back into packets. */
    public static class Demodulator {
        private short[] buf = new short[0];
        private int len;
        private int pos;
        private final List<Integer> bytes = new ArrayList<>();

        public List<int[]> feed(short[] samples, int count) {
            int keep = len - pos;
            short[] target = keep + count > buf.length ? new short[(keep + count) * 2] : buf;
            System.arraycopy(buf, pos, target, 0, keep);
            buf = target;
            len = keep;
            pos = 0;
            System.arraycopy(samples, 0, buf, len, count);
            len += count;
            List<int[]> packets = new ArrayList<>();
            while (true) {
                if (bytes.isEmpty()) {
                    while (pos < len && Math.abs(buf[pos]) < THRESHOLD) pos++;
                    if (pos >= len) break;
                } else {
                    if (len - pos < BIT) break;
                    if (energy(pos) < BIT * THRESHOLD / 2) {
                        int[] packet = new int[bytes.size()];
                        for (int i = 0; i < packet.length; i++) packet[i] = bytes.get(i);
                        packets.add(packet);
                        bytes.clear();
                        continue;
                    }
                }
                if (len - pos < 9 * BIT) break;
                if (!bit(pos)) {
                    // no start bit: drop what was gathered and look for the next start
                    bytes.clear();
                    pos++;
                    continue;
                }
                int value = 0;
                for (int i = 0; i < 8; i++) {
                    if (bit(pos + (i + 1) * BIT)) value |= 1 << i;
                }
                bytes.add(value);
                pos += 9 * BIT;
            }
            return packets;
        }

        private boolean bit(int at) {
            long first = 0, second = 0;
            for (int s = 0; s < BIT / 2; s++) {
                first += buf[at + s];
                second += buf[at + BIT / 2 + s];
            }
            return first > second;
        }

        private long energy(int at) {
            long sum = 0;
            for (int s = 0; s < BIT; s++) sum += Math.abs(buf[at + s]);
            return sum;
        }
    }
}

package evvavik.stub.audio;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import evvavik.pub.AudioCmdTaskGrad;

/**
 * Stand-in for the KD-2206 thermometer on the headset port, a device that cannot be had here. It
 * hears the commands the app plays (the PCM bytes an AudioTrack is given: hear) and answers on
 * the microphone line (the samples an AudioRecord reads: read), in the line code of
 * AudioCmdTaskGrad. It keeps its memories and the time the app set. Answers: on plug() it
 * introduces itself {0x58, 0x22, 0x06, 0} and is ready {0x50, 0, 0, 0}; READMEMORY {0x52} gives
 * {0x4E, count, 0, 0} and each memory {0x4D, index, °C×10 high, low, year-2000, month, day, hour,
 * minute}; {0x53, index} gives that memory; {0x54, time...} sets the clock and gives {0x54, 0, 0, 0};
 * each answer ends with ready.
 */
public class Kd2206StandIn {
    private final List<int[]> memories = new ArrayList<>();
    private final AudioCmdTaskGrad.Demodulator ear = new AudioCmdTaskGrad.Demodulator();
    private short[] line = new short[0];
    private int lineLen;
    private int linePos;
    /** The commands heard, in order. */
    public final List<int[]> heard = new ArrayList<>();
    /** The clock the app set last ({year-2000, month, day, hour, minute, second}), or null. */
    public int[] clock;

    /** Adds a memory: °C×10 measured at date. */
    public synchronized Kd2206StandIn addMemory(int celsius10, Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        memories.add(new int[]{celsius10, c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)});
        return this;
    }

    public synchronized void plug() {
        say(0x58, 0x22, 0x06, 0);
        say(0x50, 0, 0, 0);
    }

    /** 16-bit little-endian PCM that the app played on the headset output. */
    public synchronized void hear(byte[] pcm) {
        short[] samples = new short[pcm.length / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
        }
        for (int[] command : ear.feed(samples, samples.length)) {
            heard.add(command);
            switch (command[0]) {
                case 0x52:
                    say(0x4E, memories.size(), 0, 0);
                    for (int i = 1; i <= memories.size(); i++) memory(i);
                    break;
                case 0x53:
                    if (command.length > 1) memory(command[1]);
                    break;
                case 0x54:
                    if (command.length >= 7) {
                        clock = new int[]{command[1], command[2], command[3], command[4], command[5], command[6]};
                        say(0x54, 0, 0, 0);
                    } else {
                        say(0x54, 0, 0, 1);
                    }
                    break;
                default:
                    answer(command);
                    continue;
            }
            say(0x50, 0, 0, 0);
        }
    }

    /** Answers a command that the KD-2206 does not know: it has no answer. */
    protected void answer(int[] command) {
    }

    /** What the device sends on the microphone line; silence when it has nothing to say. */
    public synchronized int read(short[] buf, int offset, int size) {
        int n = Math.min(size, lineLen - linePos);
        System.arraycopy(line, linePos, buf, offset, n);
        linePos += n;
        for (int i = n; i < size; i++) buf[offset + i] = 0;
        return size;
    }

    private void memory(int index) {
        if (index < 1 || index > memories.size()) return;
        int[] m = memories.get(index - 1);
        say(0x4D, index, m[0] >> 8, m[0] & 0xff, m[1], m[2], m[3], m[4], m[5]);
    }

    protected void say(int... packet) {
        byte[] pcm = AudioCmdTaskGrad.modulate(packet);
        int keep = lineLen - linePos;
        short[] next = new short[keep + pcm.length / 2];
        System.arraycopy(line, linePos, next, 0, keep);
        for (int i = 0; i < pcm.length / 2; i++) {
            next[keep + i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
        }
        line = next;
        lineLen = next.length;
        linePos = 0;
    }
}

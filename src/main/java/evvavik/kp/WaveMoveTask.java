package evvavik.kp;

/**
 * The moving pressure wave of a blood pressure measurement read over NFC. waveLoop keeps it
 * going; the activity clears it when the measurement stops.
 */
public class WaveMoveTask {
    public static boolean waveLoop = false;
}

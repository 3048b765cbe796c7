package evvavik.ki;

import com.evvavik.dev.R;

/**
 * The KI infrared thermometer: its modes and the temperature offsets set for it, in tenths of a
 * degree.
 */
public class KiRef {
    public enum MODE {
        FOREHEAD, OBJECT
    }

    /** MODE ordinal of the selected mode. */
    public static int SelectMode = 0;
    /** Mode icons for the mode wheel, by MODE ordinal. */
    public static int[] itemResid = {R.drawable.ki_mode_forehead, R.drawable.ki_mode_object};
    public static int Offset_c = 0;
    public static int Offset_f = 0;
    /** Mat (BLE) offsets; 37.0 °C and 98.6 °F. */
    public static int iOffset_c = 370;
    public static int iOffset_f = 986;
}

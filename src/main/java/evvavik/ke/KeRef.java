package evvavik.ke;

import com.evvavik.dev.R;

/**
 * The KE thermometer: its modes (each with its own result database) and their icons.
 */
public class KeRef {
    public enum MODE {
        EAR, FOREHEAD
    }

    /** MODE ordinal of the selected mode. */
    public static int SelectMode = 0;
    /** Mode icons, by MODE ordinal. */
    public static int[] itemResid = {R.drawable.ke_mode_ear, R.drawable.ke_mode_forehead};
}

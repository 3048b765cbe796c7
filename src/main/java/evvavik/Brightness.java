package evvavik;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * The screen brightness: reads the system setting (0-255) and applies a value to an activity's
 * window. The activity builds it as a field, before onCreate, so the constructor only keeps the
 * context.
 */
public class Brightness {
    public static int brightness = 255;
    private final Context context;

    public Brightness(Context context) {
        this.context = context;
    }

    /** Reads the system brightness into brightness and returns it. */
    public int getScreenBrightness() {
        brightness = Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, brightness);
        return brightness;
    }

    public void setBrightness(Activity activity, int value) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = value / 255f;
        activity.getWindow().setAttributes(lp);
    }
}

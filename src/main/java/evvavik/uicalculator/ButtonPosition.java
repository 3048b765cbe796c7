package evvavik.uicalculator;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Where the buttons of a bar go. A bar spans the screen's width between two heights given in
 * percent of the screen height ({top, bottom}); its buttons share the width in equal slots and
 * sit centred in their slot and in the bar.
 */
public class ButtonPosition {
    public static final int DESIGN_SHORT_SIDE = 1080;
    public static final int DESIGN_LONG_SIDE = 1920;

    private final int x;
    private final int y;

    public ButtonPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public static ButtonPosition[] getBottomBarButtonPosition(Activity act, int[] area, int count, ViewSize size, ScreenScale scale) {
        return barPositions(act, area, count, size, scale);
    }

    public static ButtonPosition[] getTopBarButtonPosition(Activity act, int[] area, int count, ViewSize size, ScreenScale scale) {
        return barPositions(act, area, count, size, scale);
    }

    private static ButtonPosition[] barPositions(Activity act, int[] area, int count, ViewSize size, ScreenScale scale) {
        boolean landscape = act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        float width = (landscape ? DESIGN_LONG_SIDE : DESIGN_SHORT_SIDE) * scale.getScaleX();
        float height = (landscape ? DESIGN_SHORT_SIDE : DESIGN_LONG_SIDE) * scale.getScaleY();
        float slot = width / count;
        int y = (int) ((area[0] + area[1]) * height / 200 - size.getHeight() / 2f);
        ButtonPosition[] positions = new ButtonPosition[count];
        for (int i = 0; i < count; i++) {
            positions[i] = new ButtonPosition((int) (i * slot + (slot - size.getWidth()) / 2), y);
        }
        return positions;
    }
}

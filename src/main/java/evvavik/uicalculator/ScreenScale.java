package evvavik.uicalculator;

/**
 * The screen's size over the design size (1080 x 1920 in portrait, 1920 x 1080 in landscape).
 */
public class ScreenScale {
    private final float scaleX;
    private final float scaleY;

    public ScreenScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }
}

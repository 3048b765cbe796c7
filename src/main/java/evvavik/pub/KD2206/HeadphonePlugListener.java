package evvavik.pub.KD2206;

/**
 * Told when a plug goes into or comes out of the headset port.
 */
public interface HeadphonePlugListener {
    void headphonePlugListener(boolean isOn);
}

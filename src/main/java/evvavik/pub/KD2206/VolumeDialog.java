package evvavik.pub.KD2206;

/**
 * The dialog that CheckAudioStatus asks for: none, raise the media volume, or replug the device.
 */
public enum VolumeDialog {
    None,
    RaiseVolume,
    Replug
}

package evvavik.pub;

/**
 * How the audio link samples the headset-port signal (GradAudioInfo.sampleMode).
 */
public enum SampleMode {
    Default
}

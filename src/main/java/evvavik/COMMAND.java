package evvavik;

/**
 * Commands sent to the headset-port device by the audio command task.
 */
public enum COMMAND {
    READMEMORY,
    ReadspecificMemory,
    SYNCHRONIZEDTIME,
    KI_OFFSET
}

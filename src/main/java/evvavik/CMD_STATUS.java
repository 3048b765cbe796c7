package evvavik;

/**
 * The command in progress with the device (ProductRef.cmd_status).
 */
public enum CMD_STATUS {
    CHECK_LINK,
    READMEMORY,
    READ_MEM_SKIP,
    SYNCHRONIZEDTIME,
    KI_OFFSET,
    START_REC_STARUS,
    SET_DEVICE_STOP,
    STOP_BPM
}

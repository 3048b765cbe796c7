package evvavik;

/**
 * Progress codes that the NFC and BLE tasks publish to their UI thread, as ordinals. NO_DATA,
 * GET_DATA and RETRAY keep BLE4STRealtimeTask1's numbers (1, 2, 4), 0 closes its dialog too, and
 * 3 and 5 have no case there.
 */
public enum NFCV {
    CLOSE_DIALOG,
    NO_DATA,
    GET_DATA,
    SERVING,
    RETRAY,
    MAKING
}

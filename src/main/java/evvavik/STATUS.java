package evvavik;

/**
 * Message kinds between the activity and the background service: the ordinal is Message.what.
 * REGISTER_CLIENT to AUDIO_ERR are the service's messages back (registration and the replies that
 * reach busIdelFunction, dataEncoderFunction, handsetDetectFunction and audioErrFunction); the
 * rest are commands to the service.
 */
public enum STATUS {
    REGISTER_CLIENT,
    BUS_IDEL,
    DATA_ENCODER,
    HANDSET_DETECT,
    AUDIO_ERR,
    BLE_SCAN_START,
    BLE_CONNECT,
    BLE_DISCONNECT,
    VOICE_LANG_SET,
    VOICE_RELAX,
    VOICE_RESULT,
    VOICE_ERR,
    VOICE_STOP,
    SET_SMS,
    SEND_SMS
}

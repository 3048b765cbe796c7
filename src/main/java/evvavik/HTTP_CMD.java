package evvavik;

/**
 * Requests that RegHttpTask sends to the registration server.
 */
public enum HTTP_CMD {
    QUERY,
    GET_MODEEL_NAME,
    RESEND,
    REG_CONFIRM,
    REGISTER
}

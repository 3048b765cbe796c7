package evvavik;

/**
 * Result of the BLE realtime task.
 */
public enum TASK_RESULT {
    TIMEOUT_AND_RECONNECT
}

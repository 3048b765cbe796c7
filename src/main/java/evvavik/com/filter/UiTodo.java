package evvavik.com.filter;

/**
 * UI jobs: the "do.thing.uiprocessor" value of a ui.change.action broadcast, and the request code
 * of the activities started for a result (onActivityResult reads the request code as an ordinal).
 */
public enum UiTodo {
    BLE_CHECKBOX_CLICK,
    GO_APP_DETAILS_SETTINGS,
    GO_APP_LOCATION_SETTINGS,
    CAMERA_RESULT
}

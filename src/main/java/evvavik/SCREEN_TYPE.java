/*
 * A plain enum with no fields or methods, whose 57 constants run from PRODUCT at 0 to
 * SELECT_IMG_Type at 56. The trailing comments give each ordinal, and a screen is known by that
 * position alone.
 */
package evvavik;

/**
 * The screens. ProductRef.screen_type holds the ordinal, so every constant keeps its place.
 * UNUSED only holds ordinal 53 so that the picture screens stay at 54 to 56.
 */
public enum SCREEN_TYPE {
    /**
     * Inserting a constant above any other renumbers everything after it, so stored screen_type
     * values would open the wrong screen.
     */
    PRODUCT,                // 0
    MAIN,                   // 1
    HISTORY,                // 2
    TREND_WHO,              // 3
    LANGUAGE,               // 4
    INIT_SETTING,           // 5
    MEASURE,                // 6
    TOP_USERID,             // 7
    SAVE,                   // 8
    EMAIL,                  // 9
    SMS,                    // 10
    DELETE,                 // 11
    RESULT,                 // 12
    HISTORY_TO_RESULT,      // 13
    RESULT_TO_SMS,          // 14
    RESULT_TO_EMAIL,        // 15
    TREND_LINE,             // 16
    TREND_BAR,              // 17
    USERID,                 // 18
    KP_M,                   // 19
    SET_ACPC,               // 20
    INIT_TO_USERID,         // 21
    PRODUCT_SELECTOR,       // 22
    OTHER_LANG,             // 23
    SET_CODE,               // 24
    REG_PAGE,               // 25
    PRIVACY_PAGE,           // 26
    RESULT_AVG,             // 27
    BLE_SCAN_LIST,          // 28
    HISTORY1,               // 29
    HISTORY2,               // 30
    FILTER,                 // 31
    HISTORY_DAY,            // 32
    BLE_SETTING,            // 33
    KIDENY,                 // 34
    HISTORY3,               // 35
    HISTORY4,               // 36
    DATA_TO_SERVER,         // 37
    TREND_LINE_BMI,         // 38
    TREND_LINE_FAT,         // 39
    TREND_LINE_VISFAT,      // 40
    WEB_LINE,               // 41
    LINE,                   // 42
    SCAN_QR_CODE,           // 43
    DENTIST,                // 44
    INIT_SETTING_INSIDE,    // 45
    NOTIFICATIONS,          // 46
    FILTER_HISTORY,         // 47
    WECHAT,                 // 48
    CALENDAR_PAGE,          // 49
    MAT_MESSAGE,            // 50
    MAT_DEL_MESSAGE,        // 51
    CAMERA_RESULT,          // 52
    /**
     * Without this placeholder SHOW_PICTURE would drop to 53, PICTURE_LIST to 54 and
     * SELECT_IMG_Type to 55, and stored values of 54 to 56 would no longer match.
     */
    UNUSED,                 // 53
    SHOW_PICTURE,           // 54
    PICTURE_LIST,           // 55
    /**
     * A new screen goes after this constant, taking 57, so that no existing ordinal moves.
     */
    SELECT_IMG_Type         // 56
}

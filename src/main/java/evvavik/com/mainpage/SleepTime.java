package evvavik.com.mainpage;

import evvavik.SCREEN_TYPE;

/**
 * Milliseconds between two frames of the surface, by screen: the animated screens draw often,
 * the others only keep the clock and the screen state up to date.
 */
public class SleepTime {
    public static int getDelay(int screenType) {
        switch (SCREEN_TYPE.values()[screenType]) {
            case PRODUCT:
                return 30;
            case MEASURE:
            case BLE_SETTING:
            case TREND_WHO:
                return 50;
            case RESULT:
            case HISTORY_TO_RESULT:
            case RESULT_AVG:
                return 100;
            default:
                return 200;
        }
    }
}

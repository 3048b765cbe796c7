package evvavik;

/**
 * How a trend page draws its chart.
 */
public enum TREND_TYPE {
    BAR,
    LINE
}

package evvavik.ui.trend;

/** The KD thermometer's slot of the trend pages; the trend screens pick their page by mode (trendPageSelect). */
public class KdTrend extends TrendPage {
}

package evvavik.ui.trend;

/** The KE thermometer's slot of the trend pages; the trend screens pick their page by mode (trendPageSelect). */
public class KeTrend extends TrendPage {
}

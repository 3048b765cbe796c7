package evvavik.ui.trend;

/** The blood pressure monitor's slot of the trend pages; the trend screens pick their page by mode (trendPageSelect). */
public class KpTrendWithMpa extends TrendPage {
}

package evvavik.ui.trend;

/** The KI thermometer's slot of the trend pages; the trend screens pick their page by mode (trendPageSelect). */
public class KiTrendWithMpa extends TrendPage {
}

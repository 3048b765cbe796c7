package evvavik.ui.trend;

/** The mat's slot of the trend pages; the trend screens pick their page by mode (trendPageSelect). */
public class MatTrendWithMpa extends TrendPage {
}

package evvavik.ui.trend;

/** The body scale's slot of the trend pages; the trend screens pick their page by mode (trendPageSelect). */
public class KbTrendWithMpa extends TrendPage {
}

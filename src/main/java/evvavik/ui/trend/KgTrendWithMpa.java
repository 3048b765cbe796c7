package evvavik.ui.trend;

/** The KG scale's slot of the trend pages; the trend screens pick their page by mode (trendPageSelect). */
public class KgTrendWithMpa extends TrendPage {
}

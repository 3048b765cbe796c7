package evvavik.ui.trend;

/** The KW hub's slot of the trend pages; the trend screens pick their page by mode (trendPageSelect). */
public class KwTrend extends TrendPage {

    /** Undoes the view of several products' trends; false, as this page shows none, so back leaves. */
    public boolean restoreMutiTrend() {
        return false;
    }
}

// Stand-in for AChartEngine (not served here): holds the series and colours that ChartFactory's plain view draws.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/** The series renderers of one chart, in the order of the dataset's series. */
public class XYMultipleSeriesRenderer {

    private final List<XYSeriesRenderer> renderers = new ArrayList<>();

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }
}

// Stand-in for AChartEngine (not served here): holds the series and colours that ChartFactory's plain view draws.
package org.achartengine.renderer;

import android.graphics.Color;

/** How one series is drawn: its colour. */
public class XYSeriesRenderer {

    private int color = Color.BLUE;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}

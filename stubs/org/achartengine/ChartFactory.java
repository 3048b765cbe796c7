// Stand-in for AChartEngine (not served here): the chart renderer is not rebuilt; the chart is a plain
// View that draws each series as a line through its points, scaled to the view.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    /** types names the chart of each series (line, bar...); here every series is drawn as a line. */
    public static View getCombinedXYChartView(Context context, final XYMultipleSeriesDataset dataset,
            final XYMultipleSeriesRenderer renderer, String[] types) {
        return new View(context) {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            protected void onDraw(Canvas canvas) {
                double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
                double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
                for (int s = 0; s < dataset.getSeriesCount(); s++) {
                    XYSeries series = dataset.getSeriesAt(s);
                    for (int i = 0; i < series.getItemCount(); i++) {
                        minX = Math.min(minX, series.getX(i));
                        maxX = Math.max(maxX, series.getX(i));
                        minY = Math.min(minY, series.getY(i));
                        maxY = Math.max(maxY, series.getY(i));
                    }
                }
                // a single x or y value is drawn in the middle of a range one unit wide
                if (maxX <= minX) {
                    minX -= 0.5;
                    maxX = minX + 1;
                }
                if (maxY <= minY) {
                    minY -= 0.5;
                    maxY = minY + 1;
                }
                float m = 10;
                float w = getWidth() - 2 * m, h = getHeight() - 2 * m;
                paint.setStrokeWidth(3);
                for (int s = 0; s < dataset.getSeriesCount(); s++) {
                    XYSeries series = dataset.getSeriesAt(s);
                    paint.setColor(s < renderer.getSeriesRendererCount()
                            ? renderer.getSeriesRendererAt(s).getColor() : Color.BLACK);
                    float px = 0, py = 0;
                    for (int i = 0; i < series.getItemCount(); i++) {
                        float x = m + (float) ((series.getX(i) - minX) / (maxX - minX) * w);
                        float y = m + h - (float) ((series.getY(i) - minY) / (maxY - minY) * h);
                        canvas.drawCircle(x, y, 4, paint);
                        if (i > 0) {
                            canvas.drawLine(px, py, x, y, paint);
                        }
                        px = x;
                        py = y;
                    }
                }
            }
        };
    }
}

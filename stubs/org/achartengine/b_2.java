// Stand-in for AChartEngine, obfuscated name of GraphicalView: draws the dataset with its renderer
// as a plain line chart (dates on x) or bar chart; d() repaints, e() gives the view's picture.
package org.achartengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.achartengine.b.XYSeries;
import org.achartengine.b.e;
import org.achartengine.c.c;
import org.achartengine.c.d;

public class b_2 extends View {

    private final e dataset;
    private final d renderer;
    private final DateFormat dateFormat; // null: bar chart
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    b_2(Context context, e dataset, d renderer, DateFormat dateFormat) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.dateFormat = dateFormat;
    }

    /** repaint() */
    public void d() {
        postInvalidate();
    }

    /** toBitmap(): the view as it is drawn now (800x480 when not laid out yet). */
    public Bitmap e() {
        int w = getWidth() > 0 ? getWidth() : 800;
        int h = getHeight() > 0 ? getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (getWidth() > 0) {
            draw(canvas);
        } else {
            drawChart(canvas, w, h);
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawChart(canvas, getWidth(), getHeight());
    }

    /**
     * Draws only the title, the y grid and labels, the x labels, the axes, the series and the
     * legend. The axis titles, point styles, fill below the line, line widths, bar spacing, pan,
     * zoom and zoom buttons that the renderer keeps are ignored here, while AChartEngine honours
     * them.
     */
    private void drawChart(Canvas canvas, int w, int h) {
        if (renderer.applyBackgroundColor) {
            canvas.drawColor(renderer.backgroundColor);
        }
        int[] m = renderer.margins;
        float top = m[0] + renderer.chartTitleTextSize * 1.5f;
        float left = m[1] + renderer.labelsTextSize * 3;
        float bottom = h - m[2] - renderer.labelsTextSize * 2 - renderer.legendTextSize * 1.5f;
        float right = w - m[3];
        paint.setColor(renderer.axesColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(renderer.chartTitleTextSize);
        canvas.drawText(renderer.chartTitle, w / 2f, m[0] + renderer.chartTitleTextSize, paint);

        double x0 = renderer.xMin, x1 = renderer.xMax, y0 = renderer.yMin, y1 = Double.NaN;
        for (XYSeries s : dataset.series) {
            for (int i = 0; i < s.size(); i++) {
                x0 = Double.isNaN(renderer.xMin) ? min(x0, s.xs.get(i)) : x0;
                x1 = Double.isNaN(renderer.xMax) ? max(x1, s.xs.get(i)) : x1;
                y0 = Double.isNaN(renderer.yMin) ? min(y0, s.ys.get(i)) : y0;
                y1 = max(y1, s.ys.get(i));
            }
        }
        if (Double.isNaN(x0) || Double.isNaN(y0) || Double.isNaN(y1)) {
            return;
        }
        if (x1 <= x0) { x1 = x0 + 1; }
        if (y1 <= y0) { y1 = y0 + 1; }
        if (dateFormat == null) { x0 -= 0.5; x1 += 0.5; y0 = Math.min(y0, 0); }
        float sx = (float) ((right - left) / (x1 - x0)), sy = (float) ((bottom - top) / (y1 - y0));

        paint.setTextSize(renderer.labelsTextSize);
        for (int i = 0; i <= renderer.yLabels; i++) {
            double v = y0 + (y1 - y0) * i / Math.max(1, renderer.yLabels);
            float y = bottom - (float) (v - y0) * sy;
            if (renderer.showGrid) {
                paint.setColor(renderer.gridColor);
                canvas.drawLine(left, y, right, y, paint);
            }
            paint.setColor(renderer.axesColor);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%.2f", v), left - 4, y, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        float labelY = bottom + renderer.labelsTextSize * 1.2f;
        if (dateFormat != null) {
            for (int i = 0; i <= renderer.xLabels; i++) {
                double v = x0 + (x1 - x0) * i / Math.max(1, renderer.xLabels);
                canvas.drawText(dateFormat.format(new Date((long) v)), left + (float) (v - x0) * sx, labelY, paint);
            }
        } else {
            for (java.util.Map.Entry<Double, String> label : renderer.xTextLabels.entrySet()) {
                canvas.drawText(label.getValue(), left + (float) (label.getKey() - x0) * sx, labelY, paint);
            }
        }
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);

        int n = dataset.series.size();
        float legendX = left;
        for (int si = 0; si < n; si++) {
            XYSeries s = dataset.series.get(si);
            c r = si < renderer.c() ? renderer.a(si) : null;
            paint.setColor(r != null ? r.color : renderer.axesColor);
            paint.setStrokeWidth(2);
            float prevX = 0, prevY = 0;
            for (int i = 0; i < s.size(); i++) {
                float x = left + (float) (s.xs.get(i) - x0) * sx;
                float y = bottom - (float) (s.ys.get(i) - y0) * sy;
                if (dateFormat == null) {
                    float bw = sx * 0.8f / n;
                    float bx = x - sx * 0.4f + si * bw;
                    canvas.drawRect(bx, y, bx + bw, bottom - (float) (Math.max(y0, 0) - y0) * sy, paint);
                    x = bx + bw / 2;
                } else {
                    if (i > 0) {
                        canvas.drawLine(prevX, prevY, x, y, paint);
                    }
                    // Each point is a circle of pointSize, whatever point style the series
                    // renderer holds; AChartEngine draws the chosen style, such as a square,
                    // diamond or triangle.
                    canvas.drawCircle(x, y, renderer.pointSize, paint);
                }
                if (r != null && r.displayValues) {
                    paint.setTextSize(r.valuesTextSize);
                    canvas.drawText(String.format("%.2f", s.ys.get(i)), x, y - 4, paint);
                }
                prevX = x;
                prevY = y;
            }
            paint.setTextSize(renderer.legendTextSize);
            paint.setTextAlign(Paint.Align.LEFT);
            float legendY = h - m[2] - renderer.legendTextSize * 0.3f;
            canvas.drawRect(legendX, legendY - renderer.legendTextSize * 0.7f, legendX + 10, legendY, paint);
            canvas.drawText(s.title, legendX + 14, legendY, paint);
            legendX += 24 + paint.measureText(s.title);
            paint.setTextAlign(Paint.Align.CENTER);
        }
    }

    private static double min(double a, double b) {
        return Double.isNaN(a) || b < a ? b : a;
    }

    private static double max(double a, double b) {
        return Double.isNaN(a) || b > a ? b : a;
    }

    static DateFormat dateFormat(String pattern) {
        if (pattern != null && pattern.matches(".*[a-zA-Z].*")) {
            try {
                return new SimpleDateFormat(pattern);
            } catch (IllegalArgumentException e) {
                // a pattern SimpleDateFormat can't read: the default below
            }
        }
        return DateFormat.getDateInstance(DateFormat.SHORT);
    }
}

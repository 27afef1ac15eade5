// Stand-in for AChartEngine, obfuscated name of XYMultipleSeriesRenderer: keeps the titles, text
// sizes, colours, axis ranges, labels and series renderers the code sets. The meaning of each
// obfuscated setter is judged from its call site (see each comment).
package org.achartengine.c;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class d {

    public float axisTitleTextSize = 12f, chartTitleTextSize = 15f, labelsTextSize = 10f, legendTextSize = 12f;
    public float pointSize = 3f;
    public String chartTitle = "", yTitle = "";
    public int backgroundColor = Color.BLACK, axesColor = Color.LTGRAY, gridColor = Color.DKGRAY;
    public boolean applyBackgroundColor, showGrid, fitLegend, zoomButtonsVisible, antialiasing, clickEnabled;
    public boolean panEnabled, zoomEnabled;
    public double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN;
    public double[] panLimits, zoomLimits;
    public int xLabels = 5, yLabels = 5;
    public int[] margins = {20, 30, 10, 20};
    public double barSpacing;
    public final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
    public final List<c> renderers = new ArrayList<c>();

    /** Axis title size. */
    public void e(float size) { axisTitleTextSize = size; }

    /** Chart title size. */
    public void a(float size) { chartTitleTextSize = size; }

    /** Label size. */
    public void b(float size) { labelsTextSize = size; }

    /** Legend size. */
    public void c(float size) { legendTextSize = size; }

    /** Point size. */
    public void f(float size) { pointSize = size; }

    /** Show the grid. */
    public void f(boolean on) { showGrid = on; }

    /** Fit the legend. */
    public void e(boolean on) { fitLegend = on; }

    /** Zoom buttons. */
    public void h(boolean on) { zoomButtonsVisible = on; }

    /** Antialiasing. */
    public void g(boolean on) { antialiasing = on; }

    /** Clicks on the chart. */
    public void b(boolean on) { clickEnabled = on; }

    /** Pan and zoom. */
    public void a(boolean pan, boolean zoom) { panEnabled = pan; zoomEnabled = zoom; }

    /** Use backgroundColor. */
    public void a(boolean apply) { applyBackgroundColor = apply; }

    public void s(int color) { gridColor = color; }

    public void b(int color) { backgroundColor = color; }

    /** Axes and label colour. */
    public void c(int color) { axesColor = color; }

    public void a(String title) { chartTitle = title; }

    public void b(String title) { yTitle = title; }

    public void a(double min) { xMin = min; }

    public void b(double max) { xMax = max; }

    public void c(double min) { yMin = min; }

    public void d(double spacing) { barSpacing = spacing; }

    /** Pan limits {xMin, xMax, yMin, yMax}. */
    public void a(double[] limits) { panLimits = limits; }

    /** Zoom limits {xMin, xMax, yMin, yMax}. */
    public void b(double[] limits) { zoomLimits = limits; }

    /** Number of x labels. */
    public void o(int count) { xLabels = count; }

    /** Number of y labels. */
    public void q(int count) { yLabels = count; }

    /** Margins {top, left, bottom, right} in pixels. */
    public void a(int[] m) { margins = m; }

    /** A text label at an x value. */
    public void a(double x, String text) { xTextLabels.put(x, text); }

    public void a(c renderer) { renderers.add(renderer); }

    public int c() { return renderers.size(); }

    public c a(int index) { return renderers.get(index); }
}

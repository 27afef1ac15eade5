// Stand-in for AChartEngine, obfuscated name of XYSeriesRenderer: a line series' point style
// (a(style)), fill below the line (b(boolean), colour b(int)), filled points (c(boolean)) and line
// width (b(float)).
package org.achartengine.c;

public class f extends c {

    public org.achartengine.a.f pointStyle = org.achartengine.a.f.POINT;
    public boolean fillBelowLine;
    public int fillBelowLineColor;
    public boolean fillPoints;
    public float lineWidth = 1f;

    public void a(org.achartengine.a.f style) {
        pointStyle = style;
    }

    public void b(boolean fill) {
        fillBelowLine = fill;
    }

    public void b(int fillColor) {
        fillBelowLineColor = fillColor;
    }

    public void c(boolean fill) {
        fillPoints = fill;
    }

    public void b(float width) {
        lineWidth = width;
    }
}

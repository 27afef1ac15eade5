// Stand-in for AChartEngine, obfuscated name of SimpleSeriesRenderer: one series' colour
// (a(int)), whether its values are written beside the points (a(boolean)) and their size (a(float)).
package org.achartengine.c;

import android.graphics.Color;

public class c {

    public int color = Color.BLUE;
    public boolean displayValues;
    public float valuesTextSize = 10f;

    public void a(int color) {
        this.color = color;
    }

    public void a(boolean display) {
        displayValues = display;
    }

    public void a(float size) {
        valuesTextSize = size;
    }
}

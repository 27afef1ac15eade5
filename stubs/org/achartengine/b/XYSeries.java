// Stand-in for AChartEngine: a titled series of (x, y) points.
package org.achartengine.b;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

    public final String title;
    public final List<Double> xs = new ArrayList<Double>();
    public final List<Double> ys = new ArrayList<Double>();

    public XYSeries(String title) {
        this.title = title;
    }

    void add(double x, double y) {
        xs.add(x);
        ys.add(y);
    }

    public int size() {
        return xs.size();
    }
}

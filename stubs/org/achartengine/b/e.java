// Stand-in for AChartEngine, obfuscated name of XYMultipleSeriesDataset: the series of one chart;
// a(series) adds one.
package org.achartengine.b;

import java.util.ArrayList;
import java.util.List;

public class e {

    public final List<XYSeries> series = new ArrayList<XYSeries>();

    public void a(XYSeries s) {
        series.add(s);
    }
}

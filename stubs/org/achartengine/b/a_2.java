// Stand-in for AChartEngine, obfuscated name of CategorySeries: a titled list of values;
// a(value) adds one, a() gives them as an XY series at x = 1, 2, 3...
package org.achartengine.b;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    private final String title;
    private final List<Double> values = new ArrayList<Double>();

    public a_2(String title) {
        this.title = title;
    }

    public void a(double value) {
        values.add(value);
    }

    public XYSeries a() {
        XYSeries series = new XYSeries(title);
        for (int i = 0; i < values.size(); i++) {
            series.add(i + 1, values.get(i));
        }
        return series;
    }
}

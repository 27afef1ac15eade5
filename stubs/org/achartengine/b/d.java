// Stand-in for AChartEngine, obfuscated name of TimeSeries: points whose x is a date (in ms);
// a(Date, y) adds one.
package org.achartengine.b;

import java.util.Date;

public class d extends XYSeries {

    public d(String title) {
        super(title);
    }

    public void a(Date date, double value) {
        add(date.getTime(), value);
    }
}

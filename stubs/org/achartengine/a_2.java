// Stand-in for AChartEngine, obfuscated name of ChartFactory: a(ctx, dataset, renderer, datePattern)
// makes a time (line) chart view, a(ctx, dataset, renderer, barType) a bar chart view.
package org.achartengine;

import android.content.Context;

import org.achartengine.b.e;
import org.achartengine.c.d;

public class a_2 {

    public static b_2 a(Context context, e dataset, d renderer, String datePattern) {
        return new b_2(context, dataset, renderer, b_2.dateFormat(datePattern));
    }

    public static b_2 a(Context context, e dataset, d renderer, org.achartengine.a.c type) {
        return new b_2(context, dataset, renderer, null);
    }
}

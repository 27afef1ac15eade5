// Stand-in for AChartEngine, obfuscated name of the bar chart type (DEFAULT: bars side by side).
package org.achartengine.a;

public enum c {
    DEFAULT
}

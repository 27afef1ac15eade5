// Stand-in for AChartEngine, obfuscated name of PointStyle: the shape drawn at each point.
package org.achartengine.a;

public enum f {
    SQUARE, CIRCLE, DIAMOND, TRIANGLE, POINT
}

// Stand-in for Google Maps (Play services): a line's points, colour and width (a(float) = width).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {

    public final List<LatLng> points = new ArrayList<LatLng>();
    public int color;
    public float width;

    public PolylineOptions add(LatLng... more) {
        points.addAll(Arrays.asList(more));
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions a(float width) {
        this.width = width;
        return this;
    }
}

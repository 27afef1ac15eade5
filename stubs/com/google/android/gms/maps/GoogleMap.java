// Stand-in for Google Maps (Play services): draws no map; it keeps the map type, the markers, lines,
// listeners and the last camera move the code gives, so a run can read them back. Real names and
// the obfuscated ones the code calls (a(int) map type, b() clear, a(MarkerOptions) add marker,
// a(CameraUpdate) move camera, a(d)/a(e)/a(f) adapter and listeners).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.j;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public final List<j> markers = new ArrayList<j>();
    public final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    public CameraUpdate camera;
    public int mapType = 1;
    public d infoWindowAdapter;
    public e infoWindowClickListener;
    public f markerClickListener;

    public void setMapType(int type) {
        mapType = type;
    }

    public void a(int type) {
        setMapType(type);
    }

    /** Removes every marker and line. */
    public void b() {
        markers.clear();
        polylines.clear();
    }

    public j addMarker(MarkerOptions options) {
        j marker = new j(options);
        markers.add(marker);
        return marker;
    }

    public j a(MarkerOptions options) {
        return addMarker(options);
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void a(CameraUpdate update) {
        camera = update;
    }

    public void a(d adapter) {
        infoWindowAdapter = adapter;
    }

    public void a(e listener) {
        infoWindowClickListener = listener;
    }

    public void a(f listener) {
        markerClickListener = listener;
    }
}

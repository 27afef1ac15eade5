// Stand-in for Google Maps (Play services): a marker's settings, under the real names the code
// calls (position, icon) and the obfuscated ones (a(LatLng) position, a(String) title,
// b(String) snippet, a(BitmapDescriptor) icon).
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    public LatLng position;
    public String title;
    public String snippet;
    public BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions a(LatLng position) {
        return position(position);
    }

    public MarkerOptions a(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions b(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions a(BitmapDescriptor icon) {
        return icon(icon);
    }
}

// Stand-in for Google Maps (Play services), obfuscated name of Marker: a marker on the map;
// a() is its title, b() its snippet.
package com.google.android.gms.maps.model;

public final class j {

    public final MarkerOptions options;

    public j(MarkerOptions options) {
        this.options = options;
    }

    public String a() {
        return options.title;
    }

    public String b() {
        return options.snippet;
    }
}

// Stand-in for Google Maps (Play services), obfuscated name of BitmapDescriptorFactory:
// a(hue) is defaultMarker(hue).
package com.google.android.gms.maps.model;

public class b {

    public static BitmapDescriptor a(float hue) {
        return BitmapDescriptorFactory.defaultMarker(hue);
    }
}

// Stand-in for Google Maps (Play services), obfuscated name of CameraUpdateFactory:
// a(LatLng, zoom) is newLatLngZoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class b {

    public static CameraUpdate a(LatLng target, float zoom) {
        return CameraUpdateFactory.newLatLngZoom(target, zoom);
    }
}

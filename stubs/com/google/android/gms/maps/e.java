// Stand-in for Google Maps (Play services), obfuscated name of the info-window click listener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.j;

public interface e {

    void a(j marker);
}

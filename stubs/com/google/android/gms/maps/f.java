// Stand-in for Google Maps (Play services), obfuscated name of the marker click listener
// (true: the click was handled).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.j;

public interface f {

    boolean b(j marker);
}

// Stand-in for Google Maps (Play services), obfuscated name of the info-window adapter:
// a(marker) gives the whole window, b(marker) its contents (null: default).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.j;

public interface d {

    View a(j marker);

    View b(j marker);
}

// Stand-in for Google Maps (Play services), obfuscated name of GoogleMap (see GoogleMap).
package com.google.android.gms.maps;

public class c extends GoogleMap {
}

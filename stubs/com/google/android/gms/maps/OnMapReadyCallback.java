// Stand-in for Google Maps' OnMapReadyCallback (the maps come from the Play services app, not here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

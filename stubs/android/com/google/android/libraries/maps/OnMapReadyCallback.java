// Stand-in for the maps SDK's OnMapReadyCallback (not served by any registry here).
package com.google.android.libraries.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

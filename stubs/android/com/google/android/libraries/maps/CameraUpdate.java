// Stand-in for the maps SDK's CameraUpdate (not served by any registry here): a move of the
// camera to a target, at a zoom or at the current one.
package com.google.android.libraries.maps;

import com.google.android.libraries.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

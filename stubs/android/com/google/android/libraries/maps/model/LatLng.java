// Stand-in for the maps SDK's LatLng (com.google.android.libraries.maps, not served by any
// registry here): a point in degrees.
package com.google.android.libraries.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}

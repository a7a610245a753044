// Stand-in for the maps SDK's UiSettings (not served by any registry here): which of the map's
// own controls are on. The plain map view draws none of them; the settings are kept.
package com.google.android.libraries.maps;

public final class UiSettings {

    boolean compassEnabled = true;
    boolean myLocationButtonEnabled = true;
    boolean zoomControlsEnabled;
    boolean indoorLevelPickerEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        indoorLevelPickerEnabled = enabled;
    }
}

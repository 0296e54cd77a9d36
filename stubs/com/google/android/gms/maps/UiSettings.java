// Stand-in for Google Maps' UiSettings: keeps the switches it is given.
package com.google.android.gms.maps;

public class UiSettings {
    /**
     * The switches are kept but cannot be read back; the real class has is...Enabled getters.
     */
    private boolean allGestures = true, zoomControls, compass, myLocationButton, rotateGestures = true;

    public void setAllGesturesEnabled(boolean enabled) {
        allGestures = enabled;
        rotateGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }
}

// Stand-in for Google Maps' UiSettings: the map's gesture and control switches (kept, not drawn).
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * These values are only stored; there are no is...Enabled getters, unlike Google Maps'
     * UiSettings.
     */
    private boolean zoomControls, scrollGestures = true, zoomGestures = true, rotateGestures = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }
}

// Stand-in for Google Maps' GoogleMap. The renderer lives in Google Play services, which is not
// here, so nothing is drawn: the map keeps its markers and camera, and a test's own call
// performTestLongClick(LatLng) stands for a long press at that position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private OnMapLongClickListener longClickListener;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void clear() {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        // Zoom is kept as given; Google Maps clamps it to the map's minimum and maximum zoom
        // levels.
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    /** Test-facing: the markers now on the map. */
    public List<Marker> getTestMarkers() {
        return new ArrayList<>(markers);
    }

    /** Test-facing: a long press on the map at latLng. */
    public void performTestLongClick(LatLng latLng) {
        if (longClickListener != null) longClickListener.onMapLongClick(latLng);
    }
}

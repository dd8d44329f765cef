// Stand-in for Play services' GoogleMap: camera, markers and taps on a plain surface (Web Mercator).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final List<Marker> markers = new ArrayList<>();
    private OnMapClickListener clickListener;
    private LatLng center = new LatLng(0, 0);
    private float zoom = 2;

    GoogleMap() {
    }

    /**
     * Ignored here, whereas Play services shows the device's location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void clear() {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * Jumps at once with no animation and draws nothing, whereas Play services animates the camera
     * and renders markers.
     */
    public void animateCamera(CameraUpdate update) {
        center = update.target;
        zoom = update.zoom;
    }

    void tap(View surface, float x, float y) {
        if (clickListener == null) {
            return;
        }
        float density = surface.getResources().getDisplayMetrics().density;
        double size = 256 * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(center.latitude));
        double wx = (center.longitude + 180) / 360 * size + (x - surface.getWidth() / 2f) / density;
        double wy = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size + (y - surface.getHeight() / 2f) / density;
        double lng = ((wx / size * 360) % 360 + 360) % 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
        clickListener.onMapClick(new LatLng(lat, lng));
    }
}

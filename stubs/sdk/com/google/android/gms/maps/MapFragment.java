// Stand-in for Play services' MapFragment: a plain coloured surface; a tap reports the point under it.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain coloured view with no tiles, panning or zooming, unlike Play services; lifting a
        // finger reports a tap.
        View surface = new View(getActivity());
        surface.setBackgroundColor(0xFFAAD3DF);
        surface.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                map.tap(v, event.getX(), event.getY());
            }
            return true;
        });
        return surface;
    }
}

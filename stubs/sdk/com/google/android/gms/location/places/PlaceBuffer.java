// Stand-in for Play services' PlaceBuffer.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class PlaceBuffer implements Result {
    private final List<Place> places;

    PlaceBuffer(List<Place> places) {
        this.places = places;
    }

    /**
     * Gives a fixed status code 0 here, whereas Play services reports how the request went.
     */
    public Status getStatus() {
        return new Status(0);
    }

    public int getCount() {
        return places.size();
    }

    public Place get(int index) {
        return places.get(index);
    }

    public void release() {
    }
}

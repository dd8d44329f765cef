// Stand-in for Play services' AutocompletePrediction.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public class AutocompletePrediction {
    private final Place place;

    AutocompletePrediction(Place place) {
        this.place = place;
    }

    public String getPlaceId() {
        return place.getId();
    }

    /**
     * The match style is ignored here, unlike Play services, which styles the matched text.
     */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        return place.getName();
    }
}

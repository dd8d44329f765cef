// Stand-in for Play services' GeoDataApi: places come from -Dplaces.file ("name;latitude;longitude" lines; id = 0-based line index).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GeoDataApi {
    GeoDataApi() {
    }

    /**
     * Ignores the client and rereads the places file on each call, whereas Play services asks
     * Google's Places service.
     */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> found = new ArrayList<>();
        for (Place place : load()) {
            if (Arrays.asList(placeIds).contains(place.getId())) {
                found.add(place);
            }
        }
        return new PendingResult<>(new PlaceBuffer(found));
    }

    /**
     * Bounds and filter are ignored here, whereas Play services biases predictions by the bounds
     * and applies the filter.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
            LatLngBounds bounds, AutocompleteFilter filter) {
        List<AutocompletePrediction> found = new ArrayList<>();
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
        for (Place place : load()) {
            if (!q.isEmpty() && place.getName().toString().toLowerCase(Locale.ROOT).contains(q)) {
                found.add(new AutocompletePrediction(place));
            }
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(found));
    }

    private static List<Place> load() {
        List<Place> places = new ArrayList<>();
        String file = System.getProperty("places.file");
        if (file == null) {
            return places;
        }
        try {
            List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
            for (int i = 0; i < lines.size(); i++) {
                String[] f = lines.get(i).split(";");
                if (f.length == 3) {
                    places.add(new Place(String.valueOf(i), f[0].trim(),
                            new LatLng(Double.parseDouble(f[1].trim()), Double.parseDouble(f[2].trim()))));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return places;
    }
}

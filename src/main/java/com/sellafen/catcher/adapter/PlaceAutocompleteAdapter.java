/*
 * Turns typed text into place suggestions. The Filter runs getAutocomplete on its worker thread,
 * which blocks on a Places GeoDataApi request for up to 60 seconds, and publishResults then
 * replaces the adapter's rows on the UI thread. The client, bounds and filter given to the
 * constructor go unchanged into every request. Each PlaceAutocomplete keeps the place id for a
 * later lookup and shows its description through toString, which ArrayAdapter displays.
 */
package com.sellafen.catcher.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Suggests places for the typed text through the Places API; each suggestion keeps its place id.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<PlaceAutocompleteAdapter.PlaceAutocomplete> implements Filterable {

    private GoogleApiClient googleApiClient;
    private LatLngBounds bounds;
    private AutocompleteFilter placeFilter;

    public PlaceAutocompleteAdapter(Context context, int resource, GoogleApiClient googleApiClient,
                                    LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        this.googleApiClient = googleApiClient;
        this.bounds = bounds;
        this.placeFilter = filter;
    }

    @Override
    public Filter getFilter() {
        // A new Filter object is returned on every call.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint leaves the results empty with count 0, which publishResults
                // treats as no suggestions.
                if (constraint != null) {
                    List<PlaceAutocomplete> found = getAutocomplete(constraint);
                    results.values = found;
                    results.count = found.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The old suggestions are cleared in both branches, so a failed or empty lookup
                // leaves no stale rows behind.
                clear();
                if (results != null && results.count > 0) {
                    addAll((List<PlaceAutocomplete>) results.values);
                    notifyDataSetChanged();
                } else {
                    // Invalidated rather than changed tells the dropdown that its data is gone,
                    // not just updated.
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    private List<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        List<PlaceAutocomplete> list = new ArrayList<PlaceAutocomplete>();
        // await blocks the Filter's worker thread; a request that runs past 60 seconds comes back
        // with a status that is not success, so the list stays empty.
        AutocompletePredictionBuffer predictions = Places.GeoDataApi
                .getAutocompletePredictions(googleApiClient, constraint.toString(), bounds, placeFilter)
                .await(60, TimeUnit.SECONDS);
        if (predictions.getStatus().isSuccess()) {
            for (AutocompletePrediction prediction : predictions) {
                list.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getFullText(null)));
            }
        }
        // The buffer is released once the loop is done, on failure too; its predictions must not
        // be read after this.
        predictions.release();
        return list;
    }

    public static class PlaceAutocomplete {

        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            // ArrayAdapter shows each row through toString, so the dropdown displays the full
            // place text.
            return description.toString();
        }
    }
}

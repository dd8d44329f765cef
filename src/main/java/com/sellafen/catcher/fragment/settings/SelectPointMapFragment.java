/*
 * Lets the user pick a map point, either by tapping the map or by choosing a place from an
 * autocomplete field backed by the Places API. The chosen coordinates live in the latitude and
 * longitude fields, which removeAndAddMarker updates. The Done toolbar action saves them to
 * AppPreferences and, when online, posts them to the service, then pops the back stack. The map is
 * added as a nested fragment and delivered asynchronously to initiGoogleMap, which seeds the point
 * from stored preferences. The Places client is connected in onStart and disconnected in onStop,
 * so place lookups run only between those callbacks.
 */
package com.sellafen.catcher.fragment.settings;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;

import com.sellafen.catcher.App;
import com.sellafen.catcher.AppPreferences;
import com.sellafen.catcher.R;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.adapter.PlaceAutocompleteAdapter;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.fragment.dialogues.DialogNotification;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.*;

/**
 * Acts as its own Places client listener: a failed connection shows the no-internet message, while
 * connect and suspend events are ignored.
 */
public class SelectPointMapFragment extends BaseFragment implements GoogleApiClient.OnConnectionFailedListener,
                                                                    GoogleApiClient.ConnectionCallbacks {

    private MapFragment mapFragment;
    private GoogleMap googleMap;
    /**
     * A single MarkerOptions is reused for every placement; its position is overwritten before
     * each addMarker call.
     */
    private MarkerOptions marker;
    private AutoCompleteTextView mAutocompleteView;
    protected GoogleApiClient mGoogleApiClient;
    /**
     * The currently chosen point, and the values Done saves; both stay 0.0 until initiGoogleMap or
     * a place result sets them.
     */
    protected double latitude;
    protected double longitude;
    /**
     * Southwest and northeast corners of the rectangle handed to the autocomplete adapter along
     * with the client.
     */
    private static final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
    private PlaceAutocompleteAdapter mAdapter;

    private View.OnClickListener onDoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Preferences are written before the connectivity check, so the point is kept locally
            // even offline; the false flag is also sent to the service as the device-location
            // setting.
            AppPreferences.getInstance().setSettingsLocationParameter(false);
            AppPreferences.getInstance().setSettingsLatitude((float) latitude);
            AppPreferences.getInstance().setSettingsLongitude((float) longitude);
            // Offline, nothing is posted, but the screen still closes below.
            if (isInternetConnection()) {
                Intent intent = App.getInstance().getNormalIntentForService();
                intent.putExtra(KEY_SETTING_DEVICE_LOCATION, false);
                intent.putExtra(KEY_SETTING_LAT, (float) latitude);
                intent.putExtra(KEY_SETTING_LNG, (float) longitude);
                sendService(RC_API_POST_LAT_LNG, intent);
            }
            getFragmentManager().popBackStack();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_map, container, false);

        FrameLayout frameConteiner = (FrameLayout) rootView.findViewById(R.id.fr_selectPoint_map_conteiner);
        FragmentTransaction transaction;
        // Framework fragments gained getChildFragmentManager in API 17, so older versions add the
        // map through the activity's fragment manager instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            transaction = getChildFragmentManager().beginTransaction();
        } else {
            transaction = getFragmentManager().beginTransaction();
        }
        mapFragment = MapFragment.newInstance();
        transaction.add(frameConteiner.getId(), mapFragment, MapFragment.class.getName())
                .commit();
        // googleMap stays null until this callback fires, which is why the marker and camera code
        // checks it.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                initiGoogleMap();
            }
        });
        marker = new MarkerOptions();

        mAutocompleteView = (AutoCompleteTextView)
                rootView.findViewById(R.id.fragment_map_street);

        // Built here but only connected in onStart; lookups before then cannot reach the Places
        // service.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mAutocompleteView.setOnItemClickListener(mAutocompleteClickListener);
        mAdapter = new PlaceAutocompleteAdapter(getActivity(), android.R.layout.simple_list_item_1,
                mGoogleApiClient, BOUNDS_GREATER_SYDNEY, null);
        mAutocompleteView.setAdapter(mAdapter);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The adapter position maps to a prediction whose place id feeds an asynchronous
            // details request, answered in mUpdatePlaceDetailsCallback.
            final PlaceAutocompleteAdapter.PlaceAutocomplete item = mAdapter.getItem(position);
            final String placeId = String.valueOf(item.placeId);
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
        }
    };

    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // Success needs a non-null buffer with at least one place and a success status; any
            // other outcome shows the no-result dialog.
            if (places != null && places.getCount() != 0 && places.getStatus().isSuccess()) {

                final Place place = places.get(0);
                removeAndAddMarker(place.getLatLng());
                // Zoom level 10 centres the camera on the place.
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 10);
                // Released only after both uses of place, since data read from a released
                // PlaceBuffer is no longer valid.
                places.release();
                // The map arrives asynchronously and may not be ready yet.
                if (googleMap != null) {
                    googleMap.animateCamera(cu);
                }
                return;

            }
            DialogNotification dialog = new DialogNotification(getActivity(), getString(R.string.no_result));
            dialog.show();
            // The failure path releases the buffer too, when one arrived.
            if (places != null) {
                places.release();
            }
        }
    };

    /**
     * Coordinates are updated even when the map is not ready, so Done still saves the point;
     * clear() removes earlier markers so only one remains.
     */
    private void removeAndAddMarker(LatLng latLng) {
        this.latitude = latLng.latitude;
        this.longitude = latLng.longitude;
        if (googleMap != null) {
            marker.position(latLng);
            googleMap.clear();
            googleMap.addMarker(marker);
        }
    }

    /**
     * Called only from onMapReady, so googleMap is non-null throughout.
     */
    private void initiGoogleMap() {

        // Only the device's own position needs a location permission; the stored point and map
        // taps work without one.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Enabling MyLocation Layer of Google Map
            googleMap.setMyLocationEnabled(true);
        }
        // Index 0 holds latitude and index 1 longitude.
        float latLng[] = AppPreferences.getInstance().getLatitudeLongitude();
        latitude = latLng[0];
        longitude = latLng[1];
        // A latitude of exactly 0 counts as no stored point: stored (0, 5) leaves the fields at 0
        // and 5 but draws no marker.
        if (latitude != 0) {
            removeAndAddMarker(new LatLng(latitude, longitude));
        }
        // Each tap replaces the marker and the chosen coordinates.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                removeAndAddMarker(latLng);
            }
        });
    }

    @Override
    protected void initializeToolBar(ToolBarCustom toolBarCustom) {
        toolBarCustom.showCustomAction(getString(R.string.done), onDoneClick);
        toolBarCustom.setDrawerIndicator(false);
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Any connection failure is reported as missing internet.
        showNoInternetMessage();
    }

    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        // Disconnects before the superclass stop, pairing with connect in onStart.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}

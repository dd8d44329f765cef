/*
 * Keeps the latest known device location in a lazily created shared instance that registers itself
 * with LocationManager. setUpLocationListener exits unless at least one location permission is
 * granted. It then subscribes to the enabled GPS and network providers and seeds imHere from their
 * last fixes. It falls back to the best coarse provider's last fix. onLocationChanged overwrites
 * imHere with each update. getLocation falls back to the current user's stored coordinates.
 * updateStop unregisters the static instance, so it pairs with a setup made on the object that
 * getInstance returned.
 */
package com.sellafen.catcher.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.sellafen.catcher.App;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.User;

public class MyLocationListener implements LocationListener {

    /**
     * Written by location callbacks and read by getLocation; volatile makes each new fix visible
     * to other threads.
     */
    private volatile Location imHere;

    private static MyLocationListener myLocationListener;
    private static LocationManager locationManager;

    /**
     * Passed to requestLocationUpdates as the minimum interval (6000 ms) and the minimum movement
     * (10 m) between updates.
     */
    private static final long MIN_TIME_BW_UPDATES = 6000L;
    private static final int MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    public static MyLocationListener getInstance(){
        if (myLocationListener == null){
            myLocationListener = new MyLocationListener();
        }
        return myLocationListener;
    }

    public synchronized void setUpLocationListener() {
        try {
            // Setup stops only when both fine and coarse permission are denied; either one is
            // enough to continue.
            if ((ActivityCompat.checkSelfPermission(App.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) &&
                    (ActivityCompat.checkSelfPermission(App.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED)) {
                return;
            }
        }catch (NullPointerException ex){
            ex.printStackTrace();
            return;
        }
        if(locationManager == null){
            locationManager = (LocationManager) App.getInstance().getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
        }
        final boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        final boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isGPSEnabled || isNetworkEnabled) {
            if (isGPSEnabled) {
                // GPS is subscribed only while no location is held yet, so a repeat call after a
                // fix skips the GPS registration.
                if (imHere == null) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (locationManager != null) {
                        imHere = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                }
            }
            // The network provider's last fix replaces any GPS seed set just above, even when that
            // last fix is null.
            if(isNetworkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                if (locationManager != null) {
                    imHere = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        }
        if(imHere == null){
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setCostAllowed(false);
            // enabledOnly is false, so a disabled provider may be returned; its last fix can be
            // null and leave imHere unset.
            String provider = locationManager.getBestProvider(criteria, false);
            if (provider != null && provider.length() > 0) {
                imHere = locationManager.getLastKnownLocation(provider);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        imHere = location;
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    public boolean isLocationNull(){
        return imHere == null;
    }

    /**
     * Never returns null. The order is the live fix, then the current user's lat/lng, then an
     * empty Location whose coordinates are 0.
     */
    public Location getLocation(){
        final Location location;
        if (imHere != null) {
            location = imHere;
        } else {
            User user = DataHolder.getInstance().getCurrentUser();
            if (user != null) {
                location = new Location("");
                location.setLatitude(user.getLat());
                location.setLongitude(user.getLng());
            } else {
                location = new Location("");
            }
        }
        return location;
    }

    public static void updateStop(){
        try {
            if ((ActivityCompat.checkSelfPermission(App.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) &&
                    (ActivityCompat.checkSelfPermission(App.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED)) {
                return;
            }
        }catch (NullPointerException ex){
            ex.printStackTrace();
            return;
        }
        if(locationManager != null){
            // Removes the static instance, so updates registered on any other MyLocationListener
            // object stay active.
            locationManager.removeUpdates(myLocationListener);
        }
    }

}

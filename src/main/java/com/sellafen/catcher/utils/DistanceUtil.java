/*
 * Turns the distance from the position saved in AppPreferences to a given point into a localized
 * "away" label. Both public methods rely on getActualDistance for kilometres. Below 1 km they show
 * truncated whole metres, otherwise truncated whole kilometres. getDistanceShot uses the shorter
 * resources and upper-cases the result.
 */
package com.sellafen.catcher.utils;

import android.content.Context;
import android.location.Location;

import com.sellafen.catcher.AppPreferences;
import com.sellafen.catcher.R;

public class DistanceUtil {

    public static String getDistance(Context context, float latitude, float longitude) {
        float distance = getActualDistance(context, latitude, longitude);
        final String strDistance;
        // Zero, including no stored position, yields "".
        if (distance == 0) {
            strDistance = "";
        } else if (distance < 1) {
            // For example 0.4567 km is shown as 456 m; the cast truncates rather than rounds.
            strDistance = String.format(context.getString(R.string.m_away), (int) (distance * 1000));
        } else {
            // For example 12.9 km is shown as 12; a distance from 1 up to 2 km is shown as 1.
            strDistance = String.format(context.getString(R.string.km_away), (int) distance);
        }
        return strDistance;
    }

    public static String getDistanceShot(Context context, float latitude, float longitude) {
        float distance = getActualDistance(context, latitude, longitude);
        final String strDistance;
        if (distance == 0) {
            strDistance = "";
        } else if (distance < 1) {
            strDistance = String.format(context.getString(R.string.m_away_shot), (int) (distance * 1000)).toUpperCase();
        } else {
            strDistance = String.format(context.getString(R.string.km_away_shot), (int) distance).toUpperCase();
        }
        return strDistance;
    }

    /**
     * Kilometres with the metres as a fraction: 1999 m gives 1.999; with no stored latitude and
     * longitude the result is 0.
     */
    private static float getActualDistance(Context context, float latitude, float longitude){
        float results[] = new float[1];
        float distance = 0;
        float[] latlng = AppPreferences.getInstance().getLatitudeLongitude();
        if (latlng != null && latlng.length > 1) {
            // latlng[0] is passed as the stored latitude and latlng[1] as the longitude.
            // distanceBetween writes the distance in metres into results[0].
            Location.distanceBetween(latlng[0], latlng[1], latitude, longitude, results);
            distance = results[0] / 1000;
        }
        return distance;
    }

}

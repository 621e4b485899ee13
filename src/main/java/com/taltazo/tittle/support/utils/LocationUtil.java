/*
 * Reports whether location is on, meaning either the GPS provider or the network provider is
 * enabled.
 */
package com.taltazo.tittle.support.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * Helper functions for location settings.
 */
public class LocationUtil {

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // An exception from either provider check counts as disabled, so one failing check does
        // not stop the other from being asked.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        return (gps_enabled || network_enabled);
    }
}

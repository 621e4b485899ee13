package com.google.android.gms.location;

/**
 * Stand-in for the Google Play services class of this name (the real one is served by the Google
 * Play services app, which the host lacks): the priority and interval of location updates that
 * FusedLocationProviderApi asks Android's LocationManager for.
 */
public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }
}

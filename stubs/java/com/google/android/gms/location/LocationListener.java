package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for the Google Play services interface of this name (the real fused location provider
 * runs in the Google Play services app, which the host lacks): receives the locations that
 * FusedLocationProviderApi hands on from Android's LocationManager.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}

package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for the Google Play services class of this name. The real fused location API runs in
 * the Google Play services app, which the host lacks; this one hands on to Android's
 * LocationManager (see FusedLocationProviderApi).
 */
public class LocationServices {
    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}

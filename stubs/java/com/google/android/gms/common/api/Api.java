package com.google.android.gms.common.api;

/**
 * Stand-in for the Google Play services class of this name: names an API a GoogleApiClient is
 * built with. The real one is served by the Google Play services app, which the host lacks.
 */
public final class Api {
}

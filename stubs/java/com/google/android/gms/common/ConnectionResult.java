package com.google.android.gms.common;

/**
 * Stand-in for the Google Play services class of this name. The real one reports the state of the
 * Google Play services app, which the host lacks; here only the success code exists, because the
 * stand-ins never fail to connect.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}

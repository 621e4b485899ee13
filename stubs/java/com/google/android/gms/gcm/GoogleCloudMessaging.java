package com.google.android.gms.gcm;

/**
 * Stand-in for the Google Play services class of this name (the real one talks to the Google Play
 * services app, which the host lacks): the scope under which InstanceID issues push tokens.
 */
public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}

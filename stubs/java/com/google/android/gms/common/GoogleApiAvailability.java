package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for the Google Play services class of this name. The real one asks the Google Play
 * services app (absent on the host) whether it is installed and current; the stand-ins in
 * com.google.android.gms.* need no such app, so they are always available.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * No code is resolvable by the user: there is no Play services app to install or update.
     */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * Gives the dialog for a user-resolvable error; as there is none here, there is no dialog.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return null;
    }
}

/*
 * Holds the request code used when asking for location permission.
 */
package com.taltazo.tittle.support.utils.constants;

public class RequestCode {

    public static final int PERMISSION_LOCATION = 1;
}

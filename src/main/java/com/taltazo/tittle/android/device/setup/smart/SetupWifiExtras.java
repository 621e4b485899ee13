/*
 * Key names for passing an SSID, an access point BSSID and a password.
 */
package com.taltazo.tittle.android.device.setup.smart;

public class SetupWifiExtras {

  public static String SSID = "ssid";
  public static String AP_BSSID = "apBssid";
  public static String PASSWORD = "password";
}

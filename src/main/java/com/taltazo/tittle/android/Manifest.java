/*
 * Holds the permission name string used for C2D messages.
 */
package com.taltazo.tittle.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE=
      "com.taltazo.tittle.android.permission.C2D_MESSAGE";
  }
}

// Stand-in for the Play services GoogleApiAvailability class (no device renderer / Play services app here).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    GoogleApiAvailability() {}
    public static GoogleApiAvailability getInstance() { return INSTANCE; }
    /** The stand-in itself provides the services, so they are always available. */
    public int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }
}

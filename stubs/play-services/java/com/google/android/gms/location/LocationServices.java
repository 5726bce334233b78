// Stand-in for the Play services LocationServices class (no device renderer / Play services app here).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    /**
     * getLastLocation gives a copy of the newest last-known fix of the GPS and network providers
     * (read through the client's application context), or null when there is none. It throws
     * IllegalStateException when the client is not connected; a SecurityException from
     * LocationManager (no location permission) propagates.
     */
    public static final FusedLocationProviderApi FusedLocationApi = client -> {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        Context context = client.getContext();
        Context app = context.getApplicationContext();
        LocationManager manager = (LocationManager) (app != null ? app : context).getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        Location newest = null;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (IllegalArgumentException noSuchProvider) {
                continue;
            }
            if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
        }
        return newest == null ? null : new Location(newest);
    };

    private LocationServices() {}
}

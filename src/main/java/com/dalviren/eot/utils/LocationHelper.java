/*
 * Handles location access for HomeActivity, which receives both the permission and settings
 * results and the Google API client's connection events. onActivityResult and
 * onRequestPermissionsResult take those results; an accepted settings dialog or a granted
 * permission re-runs the activity's onConnected path. This happens only when the client built by
 * buildGoogleApiClient is already connected, so location is read only after both connection and
 * permission.
 */
package com.dalviren.eot.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.dalviren.eot.view.HomeActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/**
 * The location permission (request code 1), Play services and the Google API client of
 * HomeActivity, which receives the client's callbacks.
 */
public class LocationHelper {

    private final HomeActivity activity;
    /**
     * Null until buildGoogleApiClient runs, so calling connectApiClient or fetchLocation paths
     * that need it earlier finds no client.
     */
    private GoogleApiClient googleApiClient;

    public LocationHelper(HomeActivity activity) {
        this.activity = activity;
    }

    public void checkPermission() {
        // Asks only when the permission is not yet granted. The answer arrives with request code
        // 1, which onRequestPermissionsResult matches.
        if (!hasPermission()) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    public boolean checkPlayServices() {
        // Any result other than SUCCESS, including an update being required, shows a toast and
        // returns false; no resolution dialog is offered.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
            Toast.makeText(activity, "Google Play services is not available", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Builds the client and connects it; HomeActivity.onConnected follows.
     */
    public void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(activity)
                .addOnConnectionFailedListener(activity)
                .addApi(LocationServices.API)
                .build();
        connectApiClient();
    }

    public void connectApiClient() {
        googleApiClient.connect();
    }

    /**
     * The last known location, or null without the location permission.
     */
    public Location getLocation() {
        if (!hasPermission()) {
            return null;
        }
        return LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.REQUEST_CHECK_SETTINGS && resultCode == Activity.RESULT_OK) {
            fetchLocation();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, counts as not granted.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            fetchLocation();
        }
    }

    /**
     * Hands the location to HomeActivity along the path a new connection takes.
     */
    private void fetchLocation() {
        // When the client is null or not yet connected nothing happens here, and the activity gets
        // location only from the client's own onConnected once it connects.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            activity.onConnected(null);
        }
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }
}

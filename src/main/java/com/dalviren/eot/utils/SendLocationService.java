/*
 * Runs in the background to report the device's location over the SignalR link. onCreate rebuilds
 * the user's profile from the JSON saved under "UserData", binds to SignalRService and registers
 * two listeners, one for the network provider and one for GPS, each asking for fixes at least 10
 * seconds apart with no minimum distance. Each fix goes through sendTrackingLocation, which sends
 * only after the binding has connected. It copies the coordinates into one shared UserPosition,
 * attaches a geocoded address text and passes the position to SignalRService.sendMyLocation.
 * Starting the service with the extra "eot_stop_tracking" stops it, and onDestroy removes the
 * listeners and unbinds.
 */
package com.dalviren.eot.utils;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalviren.eot.model.UserInfo;
import com.dalviren.eot.model.UserPosition;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SendLocationService extends Service {
    private LocationManager mLocationManager = null;
    /**
     * Minimum time between updates in milliseconds, passed to requestLocationUpdates; with
     * LOCATION_DISTANCE at 0 only this interval limits how often updates arrive.
     */
    private static final int LOCATION_INTERVAL = 10000;
    private static final float LOCATION_DISTANCE = 0f;
    /**
     * Starting coordinates; sendTrackingLocation overwrites both from each fix before it calls
     * getAddress, so these values never reach the geocoder through the shown calls.
     */
    private double latitude = -6.1959014;
    private double longitude = 106.8051177;
    /**
     * Built once in onCreate and changed in place for every send, so the name and picture fields
     * stay fixed while the coordinates and address change.
     */
    private UserPosition userPosition;
    private SignalRService mService;
    /**
     * Set by mConnection; sendTrackingLocation checks it, so fixes that arrive before the
     * connection completes, or after a disconnect, are dropped rather than sent through mService.
     */
    private boolean mBound = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);

        String userData = preferences.getString("UserData", "");
        UserInfo userInfo = new Gson().fromJson(userData, UserInfo.class);

        userPosition = new UserPosition(userInfo.getUserName(), userInfo.getFullname(), "",
                userInfo.getProfilePictureUrl(), true, "", 0d, 0d);


        Intent signalRIntent = new Intent();
        signalRIntent.setClass(this, SignalRService.class);

        // BIND_AUTO_CREATE creates SignalRService if it is not running; the binding completes
        // later, through mConnection.
        bindService(signalRIntent, mConnection, BIND_AUTO_CREATE);

        if (mLocationManager == null)
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        try {
            // The network listener is index 1 and GPS is index 0, matching the array order below;
            // the array is a field initializer, so it already exists when onCreate runs. A
            // SecurityException from a missing location permission is only logged, so the other
            // provider is still tried.
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE, locationListeners[1]);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        try {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE, locationListeners[0]);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mLocationManager != null) {
            // Each listener is removed on its own, and any exception is logged, so the remaining
            // listener is still removed and the unbind below still runs.
            for (LocationListener locationListener : locationListeners) {
                try {
                    mLocationManager.removeUpdates(locationListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The binding made in onCreate lasts until unbound, whether or not it is connected now.
        unbindService(mConnection);
        mBound = false;

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(307);

        Toast.makeText(this, "Location tracker is off", Toast.LENGTH_LONG).show();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // With START_STICKY the system may restart the service with a null intent, hence the null
        // check. The preference flag is cleared before stopSelf ends the service through
        // onDestroy.
        if (intent != null && intent.hasExtra("eot_stop_tracking")) {
            SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putBoolean("eot_location_show", false);
            editor.apply();

            stopSelf();
        }

        return START_STICKY;
    }

    /**
     * Keeps a copy of the last fix for its provider and forwards every fix to
     * sendTrackingLocation; the provider status callbacks do nothing.
     */
    private class LocationListener implements android.location.LocationListener {
        Location lastLocation;

        LocationListener(String provider) {
            // Seeded with an empty Location for its provider, so set() in onLocationChanged has a
            // target from the first fix.
            lastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            lastLocation.set(location);
            sendTrackingLocation(location);
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }

    private LocationListener[] locationListeners = new LocationListener[]{
            new LocationListener(LocationManager.GPS_PROVIDER),
            new LocationListener(LocationManager.NETWORK_PROVIDER)
    };

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast works because SignalRService.onBind returns its LocalBinder; after this,
            // sendMyLocation can be called through mService.
            SignalRService.LocalBinder localBinder = (SignalRService.LocalBinder) service;
            mService = localBinder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; mService keeps its reference, but sendTrackingLocation
            // does not use it until a new connection sets mBound again.
            mBound = false;
        }
    };

    private String getAddress(Location location) {
        if (location != null) {
            Address address = getAddressHelper(latitude, longitude);
            if (address != null) {
                String a0 = address.getAddressLine(0);
                String a1 = address.getAddressLine(1);
                String city = address.getLocality();
                String state = address.getAdminArea();
                String country = address.getCountryName();
                String postalCode = address.getPostalCode();

                StringBuilder builder = new StringBuilder();

                if (!TextUtils.isEmpty(a0)) {
                    builder.append(a0).append("\n");

                    if (!TextUtils.isEmpty(a1))
                        builder.append(a1).append("\n");

                    if (!TextUtils.isEmpty(city)) {
                        builder.append(city);

                        if (!TextUtils.isEmpty(postalCode))
                            builder.append(" - ").append(postalCode);
                    } else if (!TextUtils.isEmpty(postalCode))
                        builder.append(postalCode);

                    if (!TextUtils.isEmpty(state))
                        builder.append("\n").append(state);

                    if (!TextUtils.isEmpty(country))
                        builder.append("\n").append(country);
                } else {
                    builder.append("Address is empty");
                }

                return builder.toString();
            } else {
                return "Something is wrong";
            }
        }

        return "Location is disabled";
    }

    /**
     * Asks for at most one result and returns null when the list is empty or the lookup throws
     * IOException; getAddress turns that null into its fallback text.
     */
    private Address getAddressHelper(double lat, double lng) {
        Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if (!addresses.isEmpty()) {
                return addresses.get(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void sendTrackingLocation(Location location) {
        if (mBound) {
            // The fields are set first because getAddress reads them, not the location argument.
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            userPosition.setLatitude(latitude);
            userPosition.setLongitude(longitude);
            userPosition.setAddress(getAddress(location));

            mService.sendMyLocation(userPosition);
        }
    }
}

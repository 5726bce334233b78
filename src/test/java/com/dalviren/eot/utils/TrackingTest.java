/*
 * Runs location tracking end to end under Robolectric. SendLocationService turns a simulated
 * device fix into a marker on the home map, titled with the user and carrying an address from
 * KnownAddresses. The stop action of the service's notification then ends tracking. A second test
 * points SignalRService at a local socket that accepts connections but never answers, and checks
 * that binding returns quickly and that a new start drops the old connection.
 */
package com.dalviren.eot.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.LocationManager;

import com.dalviren.eot.AppRun;
import com.dalviren.eot.KnownAddresses;
import com.dalviren.eot.view.HomeActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrackingTest extends AppRun {

    @Test
    public void aFixTravelsThroughTheHubToTheMapUntilStopped() {
        placeDevice(-6.1959, 106.8051);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Jl. Jend. Sudirman 1");
        address.setLocality("Jakarta");
        address.setPostalCode("10220");
        address.setCountryName("Indonesia");
        // Every Geocoder the app creates now returns this address, and the marker snippet is
        // expected to end with it.
        KnownAddresses.set(address);
        HomeActivity home = signInAsAlice();
        // The flag is turned on before notifyLocationSetting so that the call asks for the
        // tracking service. The start intent it produced is then read back and run by hand through
        // buildService.
        session(home).edit().putBoolean("eot_location_show", true).apply();
        home.notifyLocationSetting();

        Intent start = startedService(home, SendLocationService.class);
        ServiceController<SendLocationService> tracker =
                Robolectric.buildService(SendLocationService.class, start).create().startCommand(0, 1);
        LocationManager locations = (LocationManager) device.app.getSystemService(Context.LOCATION_SERVICE);
        GoogleMap map = map(home);
        Instant since = Instant.now();
        // A fix is simulated on every poll, because an early one may arrive before the service
        // listens for updates. Polling stops once exactly one marker is shown.
        await("the tracked position on the map", () -> {
            shadowOf(locations).simulateLocation(location(-6.2088, 106.8456));
            return map.getMarkers().size() == 1;
        });

        Marker marker = map.getMarkers().get(0);
        assertEquals("Alice Morgan", marker.getTitle());
        assertEquals(-6.2088, marker.getPosition().latitude, 1e-9);
        // The snippet starts with the tracking time, checked against since in the Jakarta zone. It
        // ends with the address lines joined by newlines, with locality and postal code joined by
        // " - ".
        assertTrue(marker.getSnippet(), trackedNowInJakarta(marker.getSnippet(), since));
        assertTrue(marker.getSnippet(), marker.getSnippet().endsWith("\n\nJl. Jend. Sudirman 1\nJakarta - 10220\nIndonesia"));

        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // 307 is the notification id the test reads. The saved intent of the notification's first
        // action is replayed as start id 2 and must make the service stop itself.
        Notification tracking = shadowOf(notifications).getNotification(307);
        tracker.withIntent(shadowOf(tracking.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        assertTrue(shadowOf(tracker.get()).isStoppedBySelf());
        // With a default of true, this only passes if the key is present and false, not merely
        // removed.
        assertFalse(session(home).getBoolean("eot_location_show", true));
        tracker.destroy();
        // Runs the main looper so that anything destroy posted has happened before the
        // notification is looked up.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(notifications).getNotification(307));
    }

    @Test
    public void aHubThatDoesNotAnswerBlocksNoCallerAndEachStartReplacesTheConnection() throws Exception {
        // Port 0 lets the system choose a free port. The server never writes, so a client waiting
        // for the hub's answer would wait forever.
        try (ServerSocket silentHub = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            System.setProperty("eot.hub.url", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + silentHub.getLocalPort());
            SignalRService service = Robolectric.buildService(SignalRService.class).create().get();
            long start = System.nanoTime();
            service.onBind(new Intent());
            // onBind must return within two seconds although the hub never answers, so connecting
            // cannot hold up the calling thread.
            assertTrue(System.nanoTime() - start < 2_000_000_000L);

            try (Socket first = silentHub.accept()) {
                first.setSoTimeout(5000);
                BufferedReader handshake = new BufferedReader(new InputStreamReader(first.getInputStream(), StandardCharsets.UTF_8));
                // The client's first request line names LocationHub, which shows the connection
                // attempt reached this socket.
                assertTrue(handshake.readLine().contains("LocationHub"));
                service.onStartCommand(new Intent(), 0, 1);
                // After a second start, readLine must return null, meaning the service closed the
                // first connection. A connection left open would instead throw a timeout after 5
                // s.
                assertNull("the first connection is still open", handshake.readLine());
            }
            service.onDestroy();
        }
    }
}

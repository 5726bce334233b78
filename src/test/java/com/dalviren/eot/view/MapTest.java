/*
 * Checks the map part of HomeActivity. Each user broadcast through the test hub becomes one
 * marker, moved in place on later positions, with the time and place in its snippet and in the
 * info window. The screen must save its state and come back from it, even when saved before its
 * map exists.
 */
package com.dalviren.eot.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalviren.eot.AppRun;
import com.dalviren.eot.R;
import com.dalviren.eot.model.UserPosition;
import com.dalviren.eot.utils.CustomMarker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Instant;

import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MapTest extends AppRun {

    @Test
    public void eachBroadcastUserIsOneMarkerWithTimeInTheZoneOfTheLastLocation() throws Exception {
        // The device is placed in Jakarta, and the snippet time is checked in that zone.
        placeDevice(-6.1959, 106.8051);
        HomeActivity home = signInAsAlice();
        GoogleMap map = map(home);
        navigate(home, R.id.nav_map);
        assertFalse(home.getSupportFragmentManager().findFragmentById(R.id.fragment_map).isHidden());
        assertEquals("Map", home.getTitle().toString());

        // A separate HubConnection to the same hub acts as another phone sending Bob's positions.
        HubConnection bobsPhone = new HubConnection(device.hub.url());
        HubProxy hub = bobsPhone.createHubProxy("LocationHub");
        bobsPhone.start().get();
        Instant since = Instant.now();
        // The first SendLocation is repeated until a marker appears, since a call made before the
        // app has joined the hub may be missed.
        await("Bob's marker", () -> {
            hub.invoke("SendLocation", new UserPosition("bob@example.com", "Bob Santoso", "Tunjungan, Surabaya",
                    null, false, "", -7.2575, 112.7521));
            return map.getMarkers().size() == 1;
        });
        hub.invoke("SendLocation", new UserPosition("bob@example.com", "Bob Santoso", "Gubeng, Surabaya",
                null, false, "", -7.2654, 112.7522)).get();
        await("Bob's marker to move", () -> map.getMarkers().get(0).getPosition().latitude == -7.2654);
        bobsPhone.stop();

        assertEquals(1, map.getMarkers().size());
        Marker bob = map.getMarkers().get(0);
        assertTrue(bob.getSnippet(), trackedNowInJakarta(bob.getSnippet(), since));
        assertTrue(bob.getSnippet().endsWith("\n\nGubeng, Surabaya"));
        // With these position values, the icon is drawn in CustomMarker.INACTIVE_COLOR, checked on
        // its top-left pixel.
        assertEquals(CustomMarker.INACTIVE_COLOR, bob.getIcon().getBitmap().getPixel(0, 0));
        // The info window shows the full name and exactly the marker's snippet.
        View info = map.getInfoWindowAdapter().getInfoContents(bob);
        assertEquals("Bob Santoso", text(info, R.id.text_mapContent_fullName));
        assertEquals(bob.getSnippet(), text(info, R.id.text_mapContent_snippet));
    }

    @Test
    public void aTurnedHomeScreenSavesItsStateAndComesBack() {
        placeDevice(-6.1959, 106.8051);
        Intent intent = signInAsAlice().getIntent();
        Bundle state = new Bundle();
        // A full lifecycle to destroy, saving state on the way, must put eot_location into the
        // bundle.
        Robolectric.buildActivity(HomeActivity.class, intent).setup().pause().saveInstanceState(state).stop().destroy();
        assertTrue(state.containsKey("eot_location"));
        // Restoring from that bundle must still yield a map.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup(state).get();
        assertNotNull(map(home));

        // Turned before its map is ready, the screen saves its views' state all the same.
        Bundle beforeTheMap = new Bundle();
        Robolectric.buildActivity(HomeActivity.class, intent).create().saveInstanceState(beforeTheMap);
        // Activity stores its window's view state under android:viewHierarchyState, so this key
        // shows the save reached the framework's own code.
        assertTrue(beforeTheMap.containsKey("android:viewHierarchyState"));
    }
}

/*
 * Base for Robolectric tests that drive the whole app from sign-in: a Device is started before
 * each test and stopped after it. The helpers act as a user would and run queued main-thread work
 * after each step. They read results back from views, started services, the map and the "login"
 * preferences.
 */
package com.dalviren.eot;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalviren.eot.view.HomeActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.List;

import start.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs the app from its start against fresh stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    protected Device device;

    @Before
    public void startDevice() throws Exception {
        device = Device.start();
    }

    @After
    public void stopDevice() {
        device.stop();
    }

    /**
     * Signs in with a fixed test account and fails the test at once if no HomeActivity comes back.
     */
    protected HomeActivity signInAsAlice() {
        HomeActivity home = device.signIn("alice@example.com", "alice-pass-1");
        assertNotNull("sign-in did not reach the home screen", home);
        return home;
    }

    /**
     * A false result from Device.waitFor fails the test with a message naming what was awaited.
     */
    protected void await(String what, Device.Condition condition) {
        assertTrue("timed out waiting for " + what, Device.waitFor(condition));
    }

    protected static Fragment content(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    /**
     * Picks a drawer entry as a tap on it would.
     */
    protected void navigate(HomeActivity home, int itemId) {
        // Runs pending main-thread work first so the drawer menu is in place. It runs it again
        // afterwards so work posted by the selection has happened before the test looks.
        ShadowLooper.idleMainLooper();
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        ShadowLooper.idleMainLooper();
    }

    /**
     * The texts of the given view in each row of the list, laid out on a phone-sized screen.
     */
    protected static List<String> rows(RecyclerView list, int textId) {
        // RecyclerView creates child views only during layout, so the list is measured and laid
        // out at 1080 by 5000 px. Rows below that height are not children and are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * Taps the row of the list whose given view shows the text.
     */
    protected static void tapRow(RecyclerView list, int textId, String text) {
        // Matches the first row whose view shows exactly that text. Its child index is its
        // position among the laid-out rows.
        int index = rows(list, textId).indexOf(text);
        assertTrue(text + " is not listed", index >= 0);
        list.getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The next start of the given service that the app asked for, or null.
     */
    protected static Intent startedService(Context context, Class<?> service) {
        // Each loop step takes one queued start off the queue. Starts of other services read
        // before the match are lost to later calls.
        for (Intent intent; (intent = shadowOf((Application) context.getApplicationContext()).getNextStartedService()) != null; ) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Gives the device a last known position, as a phone has one before the app starts.
     */
    protected void placeDevice(double latitude, double longitude) {
        LocationManager manager = (LocationManager) device.app.getSystemService(Context.LOCATION_SERVICE);
        // Sets the last known fix of the GPS provider in the shadow LocationManager.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(latitude, longitude));
    }

    protected static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    protected GoogleMap map(HomeActivity home) {
        final GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment fragment = (SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_map);
        // The callback writes into an array element because a lambda may capture only effectively
        // final variables. await then polls until the map has arrived.
        fragment.getMapAsync(ready -> map[0] = ready);
        await("the map", () -> map[0] != null);
        return map[0];
    }

    /**
     * "Last tracked: <now in UTC+7>", allowing for the minute turning over meanwhile.
     */
    protected static boolean trackedNowInJakarta(String snippet, Instant since) {
        // Uses the same pattern as CustomTimeFormatter with the default locale and a fixed UTC+7
        // offset, so month names and hours match the app's text for that zone.
        DateTimeFormatter format = DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm", Locale.getDefault())
                .withZone(ZoneOffset.ofHours(7));
        // Accepts the minute at since or at now. Text written at 21:59 (UTC+7) and checked at
        // 22:00 still passes through the first form. Both forms need the two line breaks after the
        // time.
        return snippet.startsWith("Last tracked: " + format.format(since) + "\n\n")
                || snippet.startsWith("Last tracked: " + format.format(Instant.now()) + "\n\n");
    }

    /**
     * Ends the user's session on the server, as a sign-out on another phone does.
     */
    protected void signOutElsewhere(HomeActivity home) throws IOException {
        HttpURLConnection logout = (HttpURLConnection) new URL(device.backend.url() + "api/Account/Logout").openConnection();
        logout.setRequestMethod("POST");
        // Sends the token the home screen holds, so it is that session that ends on the server.
        logout.setRequestProperty("Authorization", "Bearer " + home.userLogin.getAccess_token());
        // Any status other than 200 fails the test here, before the app's reaction is checked.
        assertEquals(200, logout.getResponseCode());
    }

    protected static SharedPreferences session(Context context) {
        return context.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    protected static boolean shown(View view) {
        // isShown also needs every ancestor to be visible and attached, so a view inside a hidden
        // parent counts as not shown.
        return view != null && view.isShown();
    }
}

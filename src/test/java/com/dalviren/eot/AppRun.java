package com.dalviren.eot;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalviren.eot.view.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import start.Device;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

    protected HomeActivity signInAsAlice() {
        HomeActivity home = device.signIn("alice@example.com", "alice-pass-1");
        assertNotNull("sign-in did not reach the home screen", home);
        return home;
    }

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
        ShadowLooper.idleMainLooper();
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        ShadowLooper.idleMainLooper();
    }

    /**
     * The texts of the given view in each row of the list, laid out on a phone-sized screen.
     */
    protected static List<String> rows(RecyclerView list, int textId) {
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
        int index = rows(list, textId).indexOf(text);
        assertTrue(text + " is not listed", index >= 0);
        list.getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static SharedPreferences session(Context context) {
        return context.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    protected static boolean shown(View view) {
        return view != null && view.isShown();
    }
}

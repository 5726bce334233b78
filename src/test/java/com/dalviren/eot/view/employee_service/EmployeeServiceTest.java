/*
 * Checks the employee-service screen: once the signed-in user opens it from the drawer, its chat
 * WebView loads an embedded Bot Framework web chat. The test then checks that the WebView client
 * takes over link loading and hands links to other apps. A link no installed activity can open is
 * still consumed, and nothing is started.
 */
package com.dalviren.eot.view.employee_service;

import android.content.Intent;
import android.webkit.WebView;

import com.dalviren.eot.AppRun;
import com.dalviren.eot.R;
import com.dalviren.eot.view.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EmployeeServiceTest extends AppRun {

    @Test
    public void theChatPageOpensAndItsLinksGoToOtherApps() {
        HomeActivity home = signInAsAlice();
        navigate(home, R.id.nav_empService);
        WebView chat = home.findViewById(R.id.webView_chat);
        // The shadow records the last URL given to loadUrl, so this only checks the address
        // requested, not a rendered page.
        assertTrue(shadowOf(chat).getLastLoadedUrl().startsWith("https://webchat.botframework.com/embed/"));

        // Returning true means the WebView does not load the link itself; the link is expected to
        // leave as an ACTION_VIEW intent carrying the same URL.
        assertTrue(shadowOf(chat).getWebViewClient().shouldOverrideUrlLoading(chat, "https://intranet.example/leave"));
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://intranet.example/leave", link.getDataString());

        // With activity checking on, Robolectric's startActivity throws ActivityNotFoundException
        // for intents no activity resolves, as a device would.
        shadowOf(home.getApplication()).checkActivities(true);
        assertTrue(shadowOf(chat).getWebViewClient().shouldOverrideUrlLoading(chat, "intranet-chat://room/7"));
        // The custom-scheme link resolves to no activity, so the override must still return true
        // while recording no started activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}

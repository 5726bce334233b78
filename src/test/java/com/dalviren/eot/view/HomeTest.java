/*
 * Drives HomeActivity after sign-in. The tests cover the home list of shared files and its detail
 * screen, the search bar with its clear icon, and picking a drawer item before the location client
 * has connected. The first two tests wait for the list to hold four files before acting on it.
 */
package com.dalviren.eot.view;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.dalviren.eot.AppRun;
import com.dalviren.eot.R;
import com.dalviren.eot.utils.FocusEditText;
import com.dalviren.eot.view.business_card.ContactFragment;
import com.dalviren.eot.view.document.SharedFileDetailFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppRun {

    @Test
    public void homeGreetsAndListsTheSharedFilesByName() {
        HomeActivity home = signInAsAlice();
        RecyclerView list = home.findViewById(R.id.recyclerView_docs);
        // The list fills only after the files arrive, so the test waits for all four before
        // reading any rows.
        await("the shared files", () -> list.getAdapter().getItemCount() == 4);

        assertEquals("Welcome Ali!", text(home.getWindow().getDecorView(), R.id.text_profileHome));
        // The expected order ignores case: lowercase archive.xyz comes before Q1 Report.pdf.
        assertEquals(Arrays.asList("archive.xyz", "budget.xlsx", "Q1 Report.pdf", "Team photo.jpg"),
                rows(list, R.id.text_homeDocs_title));

        tapRow(list, R.id.text_homeDocs_title, "Q1 Report.pdf");
        assertTrue(content(home) instanceof SharedFileDetailFragment);
        // Back pops the detail fragment. Running the main looper lets the pending transaction
        // finish, and HomeFragment shows again.
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(content(home) instanceof HomeFragment);
    }

    @Test
    public void searchFiltersTheFilesAndItsClearIconEndsIt() {
        HomeActivity home = signInAsAlice();
        RecyclerView list = home.findViewById(R.id.recyclerView_docs);
        await("the shared files", () -> list.getAdapter().getItemCount() == 4);
        FocusEditText search = home.findViewById(R.id.mysearch_bar);
        View notFound = home.findViewById(R.id.text_notFound);

        // Focusing the search bar hides the toolbar, and clearing the search brings it back.
        search.requestFocus();
        assertEquals(View.GONE, home.findViewById(R.id.toolbar).getVisibility());
        // Matching ignores case: REP finds Q1 Report.pdf.
        search.setText("REP");
        assertEquals(Arrays.asList("Q1 Report.pdf"), rows(list, R.id.text_homeDocs_title));
        assertFalse(shown(notFound));

        search.setText("Memo");
        // The not-found text shows the query in lower case (Memo becomes memo). The list is hidden
        // as INVISIBLE, not GONE.
        assertEquals("memo is not found", text(home.getWindow().getDecorView(), R.id.text_notFound));
        assertTrue(shown(notFound));
        assertEquals(View.INVISIBLE, list.getVisibility());

        long now = SystemClock.uptimeMillis();
        // An ACTION_UP one pixel inside the right edge lands on the clear icon at the end of the
        // field. That tap must empty the text, drop focus, show the toolbar again and restore all
        // four rows.
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                search.getWidth() - 1, search.getHeight() / 2f, 0));
        assertEquals("", search.getText().toString());
        assertFalse(search.hasFocus());
        assertEquals(View.VISIBLE, home.findViewById(R.id.toolbar).getVisibility());
        assertEquals(4, rows(list, R.id.text_homeDocs_title).size());
    }

    @Test
    public void drawerItemsOpenBeforeTheLocationClientHasConnected() {
        Intent intent = signInAsAlice().getIntent();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).create().start().resume().get();
        // Picked at once: navigate() would turn the looper, and with it the connection, first.
        NavigationView nav = home.findViewById(R.id.nav_view);
        // The item is picked straight after resume, so opening ContactFragment must not depend on
        // the location client having connected.
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_contact));
        ShadowLooper.idleMainLooper();
        assertTrue(content(home) instanceof ContactFragment);
    }
}

/*
 * Walks the contacts screen. It shows three contacts sorted by full name, filters them through the
 * toolbar SearchView without regard to case, and opens a tapped contact in a
 * ContactDetailFragment. That profile hides the personal section and the change-picture button.
 * Back returns to the list, which loads again before the next tap.
 */
package com.dalviren.eot.view.business_card;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dalviren.eot.AppRun;
import com.dalviren.eot.R;
import com.dalviren.eot.view.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ContactsTest extends AppRun {

    @Test
    public void contactsAreSortedSearchableAndOpenReadOnly() {
        HomeActivity home = signInAsAlice();
        navigate(home, R.id.nav_contact);
        RecyclerView list = home.findViewById(R.id.recyclerView_contacts);
        await("the contacts", () -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Alice Morgan", "Bob Santoso", "Carol Wijaya"), rows(list, R.id.text_contactFullName));

        SearchView search = (SearchView) MenuItemCompat.getActionView(
                ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_searchContact));
        // setQuery with submit false filters as the text changes: WIJ matches Wijaya regardless of
        // case.
        search.setQuery("WIJ", false);
        assertEquals(Arrays.asList("Carol Wijaya"), rows(list, R.id.text_contactFullName));
        search.setQuery("dave", false);
        // An unmatched query appears lower-cased in the not-found text.
        assertEquals("dave is not found", text(home.getWindow().getDecorView(), R.id.text_notFound));
        search.setQuery("", false);
        assertEquals(3, rows(list, R.id.text_contactFullName).size());

        tapRow(list, R.id.text_contactFullName, "Bob Santoso");
        assertTrue(content(home) instanceof ContactDetailFragment);
        View profile = content(home).getView();
        assertEquals("bob@example.com", text(profile, R.id.text_username));
        assertEquals("Software Engineer", text(profile, R.id.text_jobTitle));
        // Birth info is the place, a comma, then the date as day, month name and year.
        assertEquals("Surabaya, 21 November 1993", text(profile, R.id.text_birthInfo));
        assertEquals("L", text(profile, R.id.text_sex));
        // Another user's profile is read-only: the personal section and the change-picture button
        // are hidden.
        assertFalse(shown(profile.findViewById(R.id.ll_personalInfo)));
        assertFalse(shown(profile.findViewById(R.id.imgButton_changePicture)));

        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(content(home) instanceof ContactFragment);

        // The list is looked up again after back, and the test waits for it to reload its three
        // contacts.
        RecyclerView again = home.findViewById(R.id.recyclerView_contacts);
        await("the contacts again", () -> again.getAdapter().getItemCount() == 3);
        tapRow(again, R.id.text_contactFullName, "Carol Wijaya");
        // Carol's date part is empty, which leaves "Yogyakarta, " with its trailing comma and
        // space.
        assertEquals("Yogyakarta, ", text(content(home).getView(), R.id.text_birthInfo));
    }
}

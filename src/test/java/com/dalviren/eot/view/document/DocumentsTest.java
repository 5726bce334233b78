/*
 * Drives the documents screen. It follows the Procedures tab's folders down to a web viewer and
 * opens shared files in the view their type calls for. It sends permission and procedure flags
 * through the properties dialog, and uploads a picked file, including a refused upload after
 * signOutElsewhere. document() reads the backend's stored list to confirm what the app sent.
 * clickPopupItem searches every window root for the popup menu's list and taps one entry.
 */
package com.dalviren.eot.view.document;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.view.WindowManagerGlobal;

import com.dalviren.eot.AppRun;
import com.dalviren.eot.PickedFiles;
import com.dalviren.eot.R;
import com.dalviren.eot.utils.Constants;
import com.dalviren.eot.view.HomeActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DocumentsTest extends AppRun {

    /**
     * Opens the documents screen from the drawer, then waits until the given list shows count
     * rows.
     */
    private RecyclerView openDocuments(HomeActivity home, int listId, int count) {
        navigate(home, R.id.nav_document);
        return listed(home, listId, count);
    }

    /**
     * The list of the DocumentFragment in fl_content, once it holds the given number of rows.
     */
    private RecyclerView listed(HomeActivity home, int listId, int count) {
        RecyclerView list = home.findViewById(listId);
        await("the documents", () -> list != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    @Test
    public void proceduresFormFoldersDownToTheViewer() {
        HomeActivity home = signInAsAlice();
        RecyclerView procedures = openDocuments(home, R.id.recyclerView_pagerProcedure, 3);
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals("Shared Files", tabs.getTabAt(0).getText());
        assertEquals("Procedures", tabs.getTabAt(1).getText());
        // Finance comes after IT, so the expected order is not alphabetical.
        assertEquals(Arrays.asList("HR", "IT", "Finance"), rows(procedures, R.id.text_docProcedure_name));

        tapRow(procedures, R.id.text_docProcedure_name, "HR");
        // Each folder level is read from recyclerView_docsProcedure, looked up again after every
        // tap.
        RecyclerView folder = home.findViewById(R.id.recyclerView_docsProcedure);
        assertEquals(Arrays.asList("Leave", "handbook.pdf"), rows(folder, R.id.text_docProcedure_name));
        tapRow(folder, R.id.text_docProcedure_name, "Leave");
        folder = home.findViewById(R.id.recyclerView_docsProcedure);
        assertEquals(Arrays.asList("policy.pdf", "request-form.docx"), rows(folder, R.id.text_docProcedure_name));
        tapRow(folder, R.id.text_docProcedure_name, "policy.pdf");

        // A tapped leaf loads in the WebView through the Google Docs viewer. The url parameter is
        // the file's FileUrl with its SAS appended, encoded as one string.
        WebView viewer = home.findViewById(R.id.webView_procedure);
        assertTrue(shown(viewer));
        JsonObject policy = document("policy.pdf");
        assertEquals("https://docs.google.com/viewer?url="
                        + Uri.encode(policy.get("FileUrl").getAsString() + policy.get("SAS").getAsString()),
                shadowOf(viewer).getLastLoadedUrl());

        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back from the viewer returns to DocumentFragment once the looper has run.
        assertTrue(content(home) instanceof DocumentFragment);
    }

    @Test
    public void sharedFilesOpenByTheirType() {
        HomeActivity home = signInAsAlice();
        // Each case pairs a file name with the view it must open in: the PDF in the web viewer,
        // while both the jpg and the unknown .xyz type use the image view.
        String[][] cases = {{"Q1 Report.pdf", "viewer"}, {"Team photo.jpg", "image"}, {"archive.xyz", "image"}};
        RecyclerView shared = openDocuments(home, R.id.recyclerView_pagerSharedFile, 4);
        for (String[] file : cases) {
            tapRow(shared, R.id.text_docShared_title, file[0]);
            assertTrue(content(home) instanceof SharedFileDetailFragment);
            // Both views are asserted for every case, so exactly the expected one is shown. The
            // file name labels any failure.
            assertEquals(file[0], file[1].equals("viewer"), shown(home.findViewById(R.id.webView_sharedFile)));
            assertEquals(file[0], file[1].equals("image"), shown(home.findViewById(R.id.image_sharedFile)));
            home.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertTrue(content(home) instanceof DocumentFragment);
            // The list is looked up and awaited again after each back, before the next case taps
            // it.
            shared = listed(home, R.id.recyclerView_pagerSharedFile, 4);
        }
    }

    @Test
    public void propertiesDialogStoresTheChangeOnTheServer() {
        HomeActivity home = signInAsAlice();
        RecyclerView shared = openDocuments(home, R.id.recyclerView_pagerSharedFile, 4);
        // The row's position in rows() is used as its child index in the RecyclerView to reach its
        // more-options view.
        int row = rows(shared, R.id.text_docShared_title).indexOf("Q1 Report.pdf");
        shared.getChildAt(row).findViewById(R.id.text_moreOptions).performClick();
        ShadowLooper.idleMainLooper();
        // The popup menu opens in a window of its own, so its entry is tapped through
        // clickPopupItem.
        clickPopupItem("Properties");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Q1 Report.pdf", text(dialog.getWindow().getDecorView(), R.id.text_selectedFile));
        Spinner permission = dialog.findViewById(R.id.spinnerFP_isPrivate);
        // The file's current permission shows as position 1. Choosing position 2 here and position
        // 1 of the company-procedure spinner must store FilePermission 2 and IsCompanyProcedure
        // true on the backend.
        assertEquals(1, permission.getSelectedItemPosition());
        permission.setSelection(2);
        ((Spinner) dialog.findViewById(R.id.spinnerFP_isCompanyProcedure)).setSelection(1);
        dialog.findViewById(R.id.button_dialog_ok).performClick();

        // The update reaches the backend later, so the stored document is polled until
        // FilePermission reads 2.
        await("the stored change", () -> document("Q1 Report.pdf").get("FilePermission").getAsInt() == 2);
        assertTrue(document("Q1 Report.pdf").get("IsCompanyProcedure").getAsBoolean());
    }

    @Test
    public void anUploadedFileIsStoredAndListed() throws Exception {
        HomeActivity home = signInAsAlice();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openDocuments(home, R.id.recyclerView_pagerSharedFile, 4);
        home.findViewById(R.id.fab_uploadFile).performClick();

        // The upload button starts an activity for result with request code FILE_UPLOAD. Its reply
        // is faked with a Uri served by PickedFiles.
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Constants.FILE_UPLOAD, chooser.requestCode);
        Uri picked = PickedFiles.add("minutes.txt", "Minutes of the meeting".getBytes(StandardCharsets.UTF_8));
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm dialog shows the display name that PickedFiles.query returns.
        assertEquals("minutes.txt", text(dialog.getWindow().getDecorView(), R.id.text_selectedFile));
        dialog.findViewById(R.id.button_dialog_ok).performClick();

        await("the stored upload", () -> document("minutes.txt") != null);
        // FileSize is the byte count: "Minutes of the meeting" is 22 UTF-8 bytes (7+1+2+1+3+1+7).
        assertEquals(22, document("minutes.txt").get("FileSize").getAsInt());
        // Reopening the documents must now show five shared files, the upload among them.
        RecyclerView shared = openDocuments(home, R.id.recyclerView_pagerSharedFile, 5);
        assertTrue(rows(shared, R.id.text_docShared_title).contains("minutes.txt"));

        // After signOutElsewhere, the same upload steps must end in an "Upload failed" toast,
        // awaited because the refusal arrives later.
        signOutElsewhere(home);
        home.findViewById(R.id.fab_uploadFile).performClick();
        chooser = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(PickedFiles.add("agenda.txt", "Agenda".getBytes(StandardCharsets.UTF_8))));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_ok).performClick();
        await("the refused upload", () -> "Upload failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns the first backend document whose FileName ends with fileName, or null if none does.
     * endsWith lets a stored name with a leading path still match. A longer name that ends with
     * the same text would match too, and the first in backend order wins.
     */
    private JsonObject document(String fileName) {
        for (JsonElement document : device.backend.documents()) {
            if (document.getAsJsonObject().get("FileName").getAsString().endsWith(fileName)) {
                return document.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Taps an entry of the popup menu that is showing, as a finger would.
     */
    private static void clickPopupItem(String title) {
        // Each root view known to WindowManagerGlobal is searched for a ListView, since the popup
        // is not part of the activity's window.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            ListView list = findList(WindowManagerGlobal.getInstance().getRootView(name));
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                // Entries are compared by their string form against the title.
                if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    // performItemClick with a null view and the adapter's id acts as a tap on
                    // position i. The looper then runs so the chosen action has finished when this
                    // returns.
                    list.performItemClick(null, i, list.getAdapter().getItemId(i));
                    ShadowLooper.idleMainLooper();
                    return;
                }
            }
        }
        // Reached only when no root held a list entry with that title.
        throw new AssertionError("no popup entry " + title);
    }

    /**
     * Depth-first search that returns the first ListView in view's subtree, or null. A view that
     * is neither a list nor a group ends its branch.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}

package com.dalviren.eot.view.profile;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalviren.eot.AppRun;
import com.dalviren.eot.PickedFiles;
import com.dalviren.eot.R;
import com.dalviren.eot.utils.Constants;
import com.dalviren.eot.utils.SendLocationService;
import com.dalviren.eot.view.HomeActivity;
import com.dalviren.eot.view.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppRun {

    private HomeActivity openProfile() {
        HomeActivity home = signInAsAlice();
        navigate(home, R.id.nav_profile);
        // Fails early when the drawer entry did not swap in ProfileFragment, so later view lookups
        // are not run against another screen.
        assertTrue(content(home) instanceof ProfileFragment);
        return home;
    }

    @Test
    public void profileShowsTheUserInCollapsibleSections() {
        HomeActivity home = openProfile();
        View profile = content(home).getView();
        assertEquals("Alice Morgan", text(profile, R.id.text_profileFullName));
        assertEquals("Engineering Manager", text(profile, R.id.text_jobTitle));
        assertEquals("Bandung, 7 May 1990", text(profile, R.id.text_birthInfo));
        assertEquals("P", text(profile, R.id.text_sex));
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The toolbar menu differs per screen: profile shows edit and settings but hides contact
        // search.
        assertTrue(toolbar.getMenu().findItem(R.id.action_editProfile).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.action_profileSettings).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.action_searchContact).isVisible());

        // Clicking a section header collapses that section alone; the general section stays open,
        // and a second click reopens company info.
        profile.findViewById(R.id.text_companyInfo).performClick();
        assertFalse(shown(profile.findViewById(R.id.ll_companyInfo)));
        assertTrue(shown(profile.findViewById(R.id.ll_generalInfo)));
        profile.findViewById(R.id.text_companyInfo).performClick();
        assertTrue(shown(profile.findViewById(R.id.ll_companyInfo)));
    }

    @Test
    public void aNewAvatarFromGalleryOrCameraReachesTheServer() throws Exception {
        HomeActivity home = openProfile();
        // With storage granted, the picture button opens its source dialog at once instead of the
        // permission request that aDeniedStoragePermissionExplainsAndAsksAgain covers.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String pictureUrl = home.userInfo.getProfilePictureUrl();
        // Bytes of the current picture, kept so each upload can be shown to change what the same
        // URL serves.
        byte[] before = download(pictureUrl);

        byte[] png = "gallery picture".getBytes(StandardCharsets.UTF_8);
        ShadowActivity.IntentForResult gallery = pickPicture(home, 0);
        assertEquals(Constants.GALLERY, gallery.requestCode);
        // The gallery's answer is a content URI registered with PickedFiles, standing for the
        // chosen file.
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(PickedFiles.add("me.png", png)));
        // A toast of "200 " plus the picture URL is the sign the upload was stored; await keeps
        // turning the looper until it appears.
        await("the gallery picture to be stored", () -> ("200 " + pictureUrl).equals(ShadowToast.getTextOfLatestToast()));
        byte[] fromGallery = download(pictureUrl);
        assertFalse(java.util.Arrays.equals(before, fromGallery));

        ShadowActivity.IntentForResult camera = pickPicture(home, 1);
        assertEquals(Constants.CAMERA, camera.requestCode);
        // Clearing toasts makes the next await wait for the camera upload's own toast, not the
        // gallery one still recorded.
        ShadowToast.reset();
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
        await("the camera picture to be stored", () -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(java.util.Arrays.equals(fromGallery, download(pictureUrl)));
        // The upload replaces the picture's content but leaves the user's stored ProfilePictureUrl
        // unchanged.
        assertEquals(pictureUrl, device.backend.user("alice@example.com").get("ProfilePictureUrl").getAsString());

        ShadowActivity.IntentForResult leftBehind = pickPicture(home, 0);
        shadowOf(home).receiveResult(leftBehind.intent, Activity.RESULT_OK,
                new Intent().setData(PickedFiles.add("me-again.png", png)));
        // Picked in the drawer before the answer is in: navigate() would turn the looper first.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_home));
        // Runs the home fragment's transaction now, so the profile fragment is gone before the
        // upload's answer is handled.
        home.getSupportFragmentManager().executePendingTransactions();
        ShadowToast.reset();
        // The upload must still finish and report, and the answer must not bring the profile
        // screen back.
        await("the picture stored from another screen", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(content(home) instanceof HomeFragment);
    }

    @Test
    public void aDeniedStoragePermissionExplainsAndAsksAgain() {
        HomeActivity home = openProfile();
        home.findViewById(R.id.imgButton_changePicture).performClick();
        // Without granted storage, the click asks for permissions with request code 200 instead of
        // opening the source dialog.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(200, request.requestCode);

        // A rationale flag of true makes the app explain and ask again rather than give up
        // silently.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // One denied result for each of the two requested permissions.
        home.onRequestPermissionsResult(200, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You need to allow access to write external storage",
                ((TextView) message.findViewById(android.R.id.message)).getText().toString());

        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs work the dialog's click handler posts, so the new request is recorded before
        // the checks.
        ShadowLooper.idleMainLooper();
        // A different request object proves the permissions were asked for again, not that the
        // first request was read twice.
        assertNotSame(request, shadowOf(home).getLastRequestedPermission());
        assertEquals(200, shadowOf(home).getLastRequestedPermission().requestCode);
    }

    @Test
    public void editedProfileIsSavedOnTheServerAndInTheSession() throws Exception {
        HomeActivity home = openProfile();
        shadowOf(home).clickMenuItem(R.id.action_editProfile);
        ShadowLooper.idleMainLooper();
        assertTrue(content(home) instanceof EditProfileFragment);
        View form = content(home).getView();
        // The form opens prefilled with the stored nickname.
        assertEquals("Ali", text(form, R.id.editEP_nickName));
        ((EditText) form.findViewById(R.id.editEP_nickName)).setText("Ally");

        form.findViewById(R.id.imgButton_pickDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(1990, picker.getDatePicker().getYear());
        // DatePicker months count from zero, so 2 is March: the label becomes "3 March 1991".
        picker.updateDate(1991, 2, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("3 March 1991", text(form, R.id.textEP_birthDatePick));

        shadowOf(home).clickMenuItem(R.id.action_editProfileDone);
        await("the saved profile", () -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Ally", device.backend.user("alice@example.com").get("Nickname").getAsString());
        // The backend keeps the birth date as a date and time without zone, e.g.
        // 1991-03-03T00:00:00; only the date part is pinned.
        assertTrue(device.backend.user("alice@example.com").get("BirthDate").getAsString().matches("1991-03-03T\\d\\d:\\d\\d:\\d\\d"));
        // The session's UserData JSON must carry the new nickname too, not only the server.
        assertTrue(session(home).getString("UserData", "").contains("\"Nickname\":\"Ally\""));
        ShadowLooper.idleMainLooper();
        // A successful save returns to the read-only profile.
        assertTrue(content(home) instanceof ProfileFragment);

        signOutElsewhere(home);
        shadowOf(home).clickMenuItem(R.id.action_editProfile);
        ShadowLooper.idleMainLooper();
        ((EditText) content(home).getView().findViewById(R.id.editEP_nickName)).setText("Al");
        shadowOf(home).clickMenuItem(R.id.action_editProfileDone);
        // After signOutElsewhere the server refuses the save, and the app shows "Failed to save".
        await("the refused profile", () -> "Failed to save".equals(ShadowToast.getTextOfLatestToast()));
        // A refused save leaves the session's nickname at its last saved value and keeps the edit
        // form open.
        assertTrue(session(home).getString("UserData", "").contains("\"Nickname\":\"Ally\""));
        assertTrue(content(home) instanceof EditProfileFragment);
    }

    @Test
    public void settingsToggleTrackingAndProtection() {
        HomeActivity home = openProfile();
        shadowOf(home).clickMenuItem(R.id.action_profileSettings);
        ShadowLooper.idleMainLooper();
        View settings = content(home).getView();

        settings.findViewById(R.id.rl_showLocation).performClick();
        assertTrue(session(home).getBoolean("eot_location_show", false));
        // Turning on location sharing both stores the preference and starts SendLocationService.
        assertNotNull(startedService(home, SendLocationService.class));
        Notification tracking = shadowOf((NotificationManager) home.getSystemService(NotificationManager.class))
                .getNotification(307);
        assertNotNull(tracking);
        PendingIntent stop = tracking.actions[0].actionIntent;
        assertTrue(shadowOf(stop).isServiceIntent());
        assertTrue(shadowOf(stop).getSavedIntent().hasExtra("eot_stop_tracking"));

        settings.findViewById(R.id.imgButton_setLocation).performClick();
        assertFalse(session(home).getBoolean("eot_location_show", true));
        // Turning sharing off clears the preference and stops the same service.
        assertEquals(SendLocationService.class.getName(),
                shadowOf(home.getApplication()).getNextStoppedService().getComponent().getClassName());

        settings.findViewById(R.id.rl_protectProfile).performClick();
        assertTrue(session(home).getBoolean("eot_profile_protection", false));
    }

    /**
     * The profile's picture button and the chosen entry of its dialog (0 gallery, 1 camera).
     */
    private static ShadowActivity.IntentForResult pickPicture(HomeActivity home, int entry) {
        home.findViewById(R.id.imgButton_changePicture).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null view is enough for the dialog's item listener; position and id both carry the
        // entry index.
        choice.getListView().performItemClick(null, entry, entry);
        // The activity the chosen source started for a result, or null when the click started
        // none.
        return shadowOf(home).getNextStartedActivityForResult();
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream; otherwise n bytes at the front of the buffer are
            // valid and copied.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}

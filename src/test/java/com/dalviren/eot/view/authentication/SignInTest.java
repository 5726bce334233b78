/*
 * Covers signing in and out. A good sign-in stores LoginData and UserData in the session and fills
 * the drawer header. An empty field or a wrong password stores nothing and keeps LoginActivity
 * open. Logout empties the session, opens LoginActivity and gets the server to end the token.
 */
package com.dalviren.eot.view.authentication;

import android.widget.EditText;
import android.widget.TextView;

import com.dalviren.eot.AppRun;
import com.dalviren.eot.R;
import com.dalviren.eot.model.UserLogin;
import com.dalviren.eot.view.HomeActivity;
import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AppRun {

    @Test
    public void signInKeepsTheSessionAndOpensHome() {
        HomeActivity home = signInAsAlice();

        UserLogin login = new Gson().fromJson(session(home).getString("LoginData", ""), UserLogin.class);
        // The stored access token must be one the test backend still accepts.
        assertTrue(device.backend.isTokenLive(login.getAccess_token()));
        // UserData holds the user as JSON, keyed by UserName.
        assertTrue(session(home).getString("UserData", "").contains("\"UserName\":\"alice@example.com\""));
        assertEquals("Alice Morgan", ((TextView) home.findViewById(R.id.tv_userName)).getText().toString());
        assertEquals("alice@example.com", ((TextView) home.findViewById(R.id.tv_userEmail)).getText().toString());
    }

    @Test
    public void anEmptyFieldGetsItsErrorAndNothingIsSent() {
        LoginActivity login = device.launchApp();
        EditText email = login.findViewById(R.id.email);
        EditText password = login.findViewById(R.id.password);
        email.setText("alice@example.com");

        // Only the empty password gets the required error. The filled email stays without an
        // error, and no LoginData is stored.
        login.findViewById(R.id.email_sign_in_button).performClick();
        // Runs any work the click posted before the checks.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertEquals("This field is required", String.valueOf(password.getError()));
        assertNull(email.getError());
        assertFalse(login.isFinishing());
        assertFalse(session(login).contains("LoginData"));
    }

    @Test
    public void aWrongPasswordIsRefusedWithAnError() {
        final LoginActivity login = device.launchApp();
        ((EditText) login.findViewById(R.id.email)).setText("alice@example.com");
        final EditText password = login.findViewById(R.id.password);
        password.setText("wrong");

        login.findViewById(R.id.email_sign_in_button).performClick();
        // The refusal comes back from the backend, so the test waits for the error to appear.
        await("the refusal", () -> password.getError() != null);

        assertEquals("This password is incorrect", password.getError().toString());
        // After the refusal the form is shown again, ready for another try.
        assertTrue(shown(login.findViewById(R.id.login_form)));
        assertFalse(login.isFinishing());
        assertFalse(session(login).contains("LoginData"));
    }

    @Test
    public void logOutClearsTheSessionAndEndsTheToken() {
        final HomeActivity home = signInAsAlice();
        final String token = new Gson().fromJson(session(home).getString("LoginData", ""), UserLogin.class).getAccess_token();

        navigate(home, R.id.nav_logout);

        assertTrue(session(home).getAll().isEmpty());
        assertTrue(home.isFinishing());
        assertTrue(device.next(home) instanceof LoginActivity);
        // The session is cleared at once, but ending the token on the server completes later, so
        // that step is awaited.
        await("the server to end the token", () -> !device.backend.isTokenLive(token));
    }
}

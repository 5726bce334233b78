/*
 * Shows the email and password form and hands the sign-in button to the presenter. The presenter
 * reports back through the view methods: it clears and sets field errors, switches between the
 * spinner and the form, and opens the home screen. On success the activity finishes itself, so
 * Back from the home screen does not return to sign-in.
 */
package com.dalviren.eot.view.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.dalviren.eot.R;
import com.dalviren.eot.interfaces.AuthContract;
import com.dalviren.eot.view.HomeActivity;

import me.anwarshahriar.calligrapher.Calligrapher;

/**
 * The sign-in screen and the app's start. Its presenter does the work.
 */
public class LoginActivity extends AppCompatActivity implements AuthContract.View {

    private AuthContract.Presenter mPresenter;

    private EditText mEmailView;
    private EditText mPasswordView;
    private View mProgressView;
    private View mLoginFormView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        new Calligrapher(this).setFont(this, "pier-regular.otf", true);

        mEmailView = findViewById(R.id.email);
        mPasswordView = findViewById(R.id.password);
        mProgressView = findViewById(R.id.login_progress);
        mLoginFormView = findViewById(R.id.login_form);

        // The presenter's constructor calls setPresenter, the only place mPresenter is stored.
        // start must run before any click because it builds the web service the presenter uses.
        new LoginPresenter(this).start();

        findViewById(R.id.email_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.attemptLogin(mEmailView.getText().toString(), mPasswordView.getText().toString());
            }
        });
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void navigateToHomeActivity() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public void resetErrors() {
        mEmailView.setError(null);
        mPasswordView.setError(null);
    }

    /**
     * fieldName is "email" or "password"; that field shows the message and takes the focus.
     */
    @Override
    public void setError(String fieldName, int errorId) {
        // Any name other than "email" falls to the password field.
        EditText field = "email".equals(fieldName) ? mEmailView : mPasswordView;
        field.setError(getString(errorId));
        field.requestFocus();
    }

    @Override
    public void setPresenter(AuthContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showProgress(boolean show) {
        // Exactly one of the two views is visible at a time.
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}

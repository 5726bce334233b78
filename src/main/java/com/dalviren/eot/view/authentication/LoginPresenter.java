/*
 * Checks both fields, posts a password-grant form to the backend, and uses the returned token as a
 * bearer header to fetch the profile. The view moves on only when both calls succeed. Each result
 * is also set as the shared instance of its model class and saved as JSON, so a token is stored
 * even if the profile request then fails. Every failure path after the progress view appears hides
 * it again.
 */
package com.dalviren.eot.view.authentication;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalviren.eot.R;
import com.dalviren.eot.interfaces.AuthContract;
import com.dalviren.eot.interfaces.WebService;
import com.dalviren.eot.model.UserInfo;
import com.dalviren.eot.model.UserLogin;
import com.dalviren.eot.utils.Constants;
import com.google.gson.Gson;

import okhttp3.FormBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Signs in: a token for the email and password, then the user's profile. Both are kept in the
 * "login" preferences as "LoginData" and "UserData", which the home screen and the tracking service
 * read.
 */
public class LoginPresenter implements AuthContract.Presenter {

    private final AuthContract.View mView;
    /**
     * Null until start runs; attemptLogin before start has no service to call.
     */
    private WebService mWebService;

    public LoginPresenter(AuthContract.View view) {
        mView = view;
        // Registers itself with the view during construction, so the view has its presenter before
        // start.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        mWebService = new Retrofit.Builder().baseUrl(Constants.backendUrl())
                .addConverterFactory(GsonConverterFactory.create()).build().create(WebService.class);
    }

    /**
     * An empty field gets its error and nothing is sent.
     */
    @Override
    public void attemptLogin(String emailValue, String passwordValue) {
        mView.resetErrors();
        // Password is checked before email. With both empty, the email error is set last and the
        // email field ends up with the focus.
        if (TextUtils.isEmpty(passwordValue)) {
            mView.setError("password", R.string.error_field_required);
        }
        if (TextUtils.isEmpty(emailValue)) {
            mView.setError("email", R.string.error_field_required);
        }
        if (TextUtils.isEmpty(emailValue) || TextUtils.isEmpty(passwordValue)) {
            return;
        }

        mView.showProgress(true);
        // Sent form-encoded as grant_type=password, with the email as username.
        FormBody params = new FormBody.Builder()
                .add("grant_type", "password")
                .add("username", emailValue)
                .add("password", passwordValue)
                .build();
        mWebService.login(params).enqueue(new Callback<UserLogin>() {
            @Override
            public void onFailure(Call<UserLogin> call, Throwable t) {
                showFailure();
            }

            @Override
            public void onResponse(Call<UserLogin> call, Response<UserLogin> response) {
                // Any non-2xx reply or empty body is shown as a wrong password, not as a
                // connection error.
                if (!response.isSuccessful() || response.body() == null) {
                    mView.showProgress(false);
                    mView.setError("password", R.string.error_incorrect_password);
                    return;
                }
                UserLogin userLogin = response.body();
                UserLogin.setInstance(userLogin);
                preferences().edit().putString("LoginData", new Gson().toJson(userLogin)).apply();
                // The token gets the "Bearer " prefix: an access token abc123 goes out as "Bearer
                // abc123".
                retrieveUserInfo("Bearer " + userLogin.getAccess_token());
            }
        });
    }

    private SharedPreferences preferences() {
        return mView.getContext().getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    private void retrieveUserInfo(String authToken) {
        mWebService.getUserInfo(authToken).enqueue(new Callback<UserInfo>() {
            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {
                showFailure();
            }

            @Override
            public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                // A rejected profile request keeps the saved LoginData but does not navigate.
                if (!response.isSuccessful() || response.body() == null) {
                    showFailure();
                    return;
                }
                UserInfo.setInstance(response.body());
                preferences().edit().putString("UserData", new Gson().toJson(response.body())).apply();
                mView.navigateToHomeActivity();
            }
        });
    }

    private void showFailure() {
        mView.showProgress(false);
        Toast.makeText(mView.getContext(), R.string.error_connection, Toast.LENGTH_LONG).show();
    }
}

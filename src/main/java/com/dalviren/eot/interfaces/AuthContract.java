/*
 * Pairs the login screen with its presenter: the view forwards credentials to attemptLogin, and
 * the presenter answers through setError, resetErrors, showProgress and navigateToHomeActivity.
 */
package com.dalviren.eot.interfaces;

import android.content.Context;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface AuthContract {

    interface View extends BaseView<Presenter> {

        void setError(String fieldName, int errorId);

        void resetErrors();

        void showProgress(final boolean show);

        void navigateToHomeActivity();

        Context getContext();
    }

    interface Presenter extends BasePresenter {

        void attemptLogin(String emailValue, String passwordValue);
    }
}

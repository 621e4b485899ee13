/*
 * Navigation and login-result events that the login screens send to their hosting activity.
 */
package com.taltazo.tittle.android.login;

public interface LoginActionCallback {
    void onLoginSuccess(LoginUser loginUser);
    void onForgotPasswordClicked();
    void onGotoSingUpClicked();
    void onReturnLoginClicked();
}

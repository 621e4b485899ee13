package com.taltazo.tittle.android.login;

import android.text.TextUtils;

/**
 * Parsed from the sign-in reply. Any field the server leaves out stays null.
 */
public class LoginResponse {
    private LoginUser user;
    private String error;
    private String msg;

    public LoginResponse() {
    }

    /**
     * A failed reply made by the app itself, for example when the server cannot be reached.
     */
    public LoginResponse(String error) {
        this.error = error;
    }

    public LoginUser getUser() {
        return user;
    }

    public String getError() {
        return error;
    }

    public boolean isSuccess() {
        // A reply with no error but no user still counts as a failure.
        return TextUtils.isEmpty(error) && user != null;
    }

    public String getMsg() {
        return msg;
    }
}

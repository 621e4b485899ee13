package com.taltazo.tittle.android.login;

/**
 * The email and password entered on the sign-in or sign-up screen, as the loaders post them.
 */
public class LoginRequest {
    private final String email;
    private final String password;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}

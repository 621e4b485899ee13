/*
 * Hosts the login flow in one fragment container and acts on the events its fragments raise.
 * LoginFragment is placed first. The sign-up and forgot-password screens replace it and are pushed
 * on the back stack, so their return events pop back to login. A successful login stores the user
 * as JSON in Prefs under "login_user", resets the database, and moves on to MainActivity.
 */
package com.taltazo.tittle.android.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.main.MainActivity;
import com.taltazo.tittle.support.utils.BaseSqlActivity;
import com.taltazo.tittle.support.utils.DatabaseHelper;
import com.taltazo.tittle.support.utils.Prefs;
import com.google.gson.Gson;

public class LoginActivity extends BaseSqlActivity<DatabaseHelper>
        implements LoginActionCallback, ForgotPasswordFragment.OnForgotPasswordListener {
    private static final String TAG = LoginActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // A recreated activity keeps the restored fragments and back stack.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_container, new LoginFragment(), LoginFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onReturnLoginClicked() {
        // Pops the sign-up screen off the back stack, which brings back the login screen it
        // replaced.
        getSupportFragmentManager()
                .popBackStack();
    }

    @Override
    public void onGotoSingUpClicked() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_container, new SignUpFragment(), SignUpFragment.TAG)
                .addToBackStack(LoginFragment.TAG)
                .commit();
    }

    @Override
    public void onForgotPasswordClicked() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_container, ForgotPasswordFragment.newInstance(getString(R.string.login_button)), ForgotPasswordFragment.TAG)
                .addToBackStack(LoginFragment.TAG)
                .commit();
    }

    @Override
    public void onLoginSuccess(LoginUser loginUser) {
        Prefs prefs = Prefs.getInstance();
        prefs.putValue("login_user", new Gson().toJson(loginUser));

        getHelper().resetDatabase();

        startActivity(new Intent(this, MainActivity.class));
        // finish removes the login screen, so Back from MainActivity does not return to it.
        finish();
    }

    @Override
    public void onReturnClicked() {
        getSupportFragmentManager()
                .popBackStack();
    }
}

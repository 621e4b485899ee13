/*
 * Hosts ProfileFragment and carries out its actions: opening settings and signing out. Sign-out
 * runs SignOutLoader through restartLoader. When it finishes, the activity clears the stored login
 * user, resets the database and starts the login screen in a fresh task. onReturnClicked serves
 * the forgot-password listener by popping the fragment back stack.
 */
package com.taltazo.tittle.android.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.login.ForgotPasswordFragment;
import com.taltazo.tittle.android.login.LoginActivity;
import com.taltazo.tittle.android.login.SignOutLoader;
import com.taltazo.tittle.android.setting.SettingActivity;
import com.taltazo.tittle.support.utils.BaseSqlActivity;
import com.taltazo.tittle.support.utils.DatabaseHelper;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.constants.LoaderIds;

public class ProfileActivity extends BaseSqlActivity<DatabaseHelper> implements ProfileActionCallback,
        ForgotPasswordFragment.OnForgotPasswordListener, LoaderManager.LoaderCallbacks<Boolean> {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies content_container, where the fragment is placed.
        setContentView(R.layout.activity_fragment_container);

        // A recreated activity keeps the restored fragment.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_container, new ProfileFragment(), ProfileFragment.TAG).commit();
        }
    }

    /**
     * On logout clicked.
     */
    @Override
    public void onLogoutClicked() {
        // Start sign out loader
        getSupportLoaderManager().restartLoader(LoaderIds.LOGOUT, null, this);
    }

    /**
     * Settings opens as a new activity on top of this one.
     */
    @Override
    public void onSettingClicked() {
        Intent settingIntent = new Intent(this, SettingActivity.class);
        startActivity(settingIntent);
    }

    /**
     * Pops the top back-stack entry; with an empty stack nothing changes.
     */
    @Override
    public void onReturnClicked() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // The id is ignored; only the sign-out loader (LOGOUT) uses these callbacks.
        return new SignOutLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        // The Boolean is never checked, so local sign-out happens for true, false or null. finish
        // only marks the activity to close, and the steps below still run.
        finish();

        // Clean up user data
        Prefs.getInstance().putValue("login_user", "");

        // Reset database before go back login page.
        getHelper().resetDatabase();

        Intent loginActivity = new Intent(this, LoginActivity.class);
        // The login screen replaces the whole task, so no signed-in screen stays below it.
        loginActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginActivity);
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {

    }
}

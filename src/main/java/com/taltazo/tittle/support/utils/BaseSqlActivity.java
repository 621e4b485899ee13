package com.taltazo.tittle.support.utils;

import android.support.v7.app.AppCompatActivity;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * AppCompat activity that holds the ORMLite helper: opened on first use, released in onDestroy.
 * Its fragments reach it through BaseSqlFragment.
 */
public abstract class BaseSqlActivity<H extends DatabaseHelper> extends AppCompatActivity {
    private H helper;

    @SuppressWarnings("unchecked")
    public H getHelper() {
        if (helper == null) {
            helper = (H) OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return helper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (helper != null) {
            OpenHelperManager.releaseHelper();
            helper = null;
        }
    }
}

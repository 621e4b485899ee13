package com.taltazo.tittle.android.profile;

/**
 * Implemented by the host activity. ProfileFragment casts its context to this type in onAttach.
 */
public interface ProfileActionCallback {
    /**
     * On logout button clicked.
     */
    public void onLogoutClicked();

    /**
     * On setting button clicked.
     */
    public void onSettingClicked();
}

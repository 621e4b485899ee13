package com.taltazo.tittle.android.main;

/**
 * Implemented by MainActivity, which ignores modes 1 and 6.
 */
public interface ModeChangeCallback {

    /**
     * @param mode The mode to set for the panel.
     * @param isAutoChangePage Whether to change the page while switching mode automatically.
     */
    void updateMode(int mode, boolean isAutoChangePage);
}

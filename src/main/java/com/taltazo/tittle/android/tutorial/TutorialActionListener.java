package com.taltazo.tittle.android.tutorial;

/**
 * This interface defines a contract to communicate the TutorialFragment
 * to its containing Activity
 */
public interface TutorialActionListener {

    /**
     * This will be invoked when the user clicked the skip button or
     * tapped the last tutorial page
     *
     * @param tag       The tag from the pressed Tutorial Fragment
     */
    void onTutorialSkipClicked(String tag);
}

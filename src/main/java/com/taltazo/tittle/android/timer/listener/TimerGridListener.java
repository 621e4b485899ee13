package com.taltazo.tittle.android.timer.listener;

/**
 * Told which action code was tapped in the action type grid.
 */
public interface TimerGridListener {
    void onActionClicked(int action);
}

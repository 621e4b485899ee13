package com.taltazo.tittle.android.timer.listener;

import com.taltazo.tittle.android.timer.TimerFragmentListener;
import com.taltazo.tittle.android.timer.model.TimerAction;

/**
 * A no-op TimerFragmentListener, so subclasses override only the callbacks they need.
 */
public class SimpleTimerFragmentListener implements TimerFragmentListener {
    @Override
    public void onTimerActionSwitch(TimerAction timerAction, int position) {
        // to be implemented by subclasses
    }

    @Override
    public void onTimerActionRemoved(TimerAction timerAction, int position) {
        // to be implemented by subclasses
    }

    @Override
    public void onTimerActionDetailClicked(TimerAction timerAction) {
        // to be implemented by subclasses
    }

    @Override
    public void onTimerActionAddClicked() {
        // to be implemented by subclasses
    }

    @Override
    public void onTimerActionTypeClicked() {
        // to be implemented by subclasses
    }

    @Override
    public void onTimerActionRepeatClicked() {
        // to be implemented by subclasses
    }

    @Override
    public void onTimerActionSavePressed(TimerAction timerAction) {
        // to be implemented by subclasses
    }
}

package com.taltazo.tittle.android.timer;

import com.taltazo.tittle.android.timer.model.TimerAction;

/**
 * What the timer list and the timer setup screen ask of their host.
 */
public interface TimerFragmentListener {
    void onTimerActionSwitch(TimerAction timerAction, int position);

    void onTimerActionRemoved(TimerAction timerAction, int position);

    void onTimerActionDetailClicked(TimerAction timerAction);

    void onTimerActionAddClicked();

    void onTimerActionTypeClicked();

    void onTimerActionRepeatClicked();

    void onTimerActionSavePressed(TimerAction timerAction);
}

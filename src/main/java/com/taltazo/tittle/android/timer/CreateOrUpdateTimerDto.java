/*
 * Holds the timer that Gson parses from timer save and delete replies.
 */
package com.taltazo.tittle.android.timer;

import com.taltazo.tittle.android.timer.model.TimerResponseItem;

public class CreateOrUpdateTimerDto {
    private TimerResponseItem timer;

    public TimerResponseItem getTimer() {
        return timer;
    }
}

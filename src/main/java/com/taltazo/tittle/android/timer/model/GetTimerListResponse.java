package com.taltazo.tittle.android.timer.model;

import java.util.List;

/**
 * Gson target of GET /api/v1/timers: {"timers": [...]}.
 */
public class GetTimerListResponse {
    private List<TimerResponseItem> timers;

    public List<TimerResponseItem> getTimers() {
        return timers;
    }
}

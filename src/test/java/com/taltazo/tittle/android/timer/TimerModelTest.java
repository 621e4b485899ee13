/*
 * Checks the timer model in both directions. TimerAction.newInstance turns a server
 * TimerResponseItem into the matching TimerAction subclass, with its action code, colour, dates,
 * intensity and repeat state, and new TimerResponseItem(action) turns it back into the wire form.
 * A second test drives TimerRepeatSelection through setRepeat and reads the repeat mode and the
 * single weekday byte they produce.
 */
package com.taltazo.tittle.android.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.taltazo.tittle.android.timer.model.TimerAction;
import com.taltazo.tittle.android.timer.model.TimerClockAction;
import com.taltazo.tittle.android.timer.model.TimerLampAction;
import com.taltazo.tittle.android.timer.model.TimerMoodAction;
import com.taltazo.tittle.android.timer.model.TimerRepeatSelection;
import com.taltazo.tittle.android.timer.model.TimerResponseItem;
import com.taltazo.tittle.android.timer.model.TimerSwitchOffAction;
import com.taltazo.tittle.android.timer.model.TimerWeatherAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the timer screens rest on: server timer types become timers of the right kind and action
 * code, and the repeat choice becomes the weekday byte sent to the server and the lamp.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerModelTest {

    /**
     * Builds the item with Gson from a JSON string, so it passes through the same field names as a
     * server reply. Id 7, brightness 0.5 and animation 201 are fixed; start and end are given in
     * seconds.
     */
    private static TimerResponseItem item(int type, long start, long end, int repeat, int status, String color) {
        return new Gson().fromJson("{\"id\":7,\"uid\":\"u7\",\"start_date\":" + start + ",\"end_date\":" + end
                + ",\"repeat\":" + repeat + ",\"timer_type\":" + type + ",\"status\":" + status
                + ",\"brightness\":0.5,\"color\":\"" + color + "\",\"animation_id\":201}", TimerResponseItem.class);
    }

    @Test
    public void serverTimerTypesBecomeTimersOfTheirKind() {
        // Indexed by server timer_type: type 0 is a lamp timer, 1 switch-off, 2 mood, 3 clock and
        // 4 weather.
        Class<?>[] kinds = {TimerLampAction.class, TimerSwitchOffAction.class, TimerMoodAction.class,
                TimerClockAction.class, TimerWeatherAction.class};
        // Action codes use the same index but are not the type numbers. For example, type 1
        // (switch-off) has action 0 and type 3 (clock) has action 4.
        int[] actionCodes = {1, 0, 2, 4, 5};
        for (int type = 0; type <= 4; type++) {
            TimerAction action = TimerAction.newInstance(item(type, 1000, 2000, 0, 1, "255, 128, 0"));
            assertEquals(kinds[type], action.getClass());
            assertEquals(actionCodes[type], action.getAction());
            assertEquals(type, action.getTimerResponseType());
        }

        // Repeat 0x22 sets bits 1 and 5, and status 0 gives a disabled timer.
        TimerLampAction lamp = (TimerLampAction) TimerAction.newInstance(item(0, 1000, 2000, 0x22, 0, "255, 128, 0"));
        // The colour string holds decimal components "255, 128, 0" and comes back as hex "FF8000".
        assertEquals("FF8000", lamp.getColor());
        assertEquals(7, lamp.getId());
        // end_date 2000 is in seconds, so the Date holds 2000 × 1000 = 2000000 ms.
        assertEquals(2000000L, lamp.getEndDate().getTime());
        assertFalse(lamp.isWholeDay());
        assertFalse(lamp.isEnabled());
        // Brightness 0.5 comes out as intensity 128.
        assertEquals(128, lamp.getIntensity());
        // Some but not all days set, as with 0x22, gives repeat mode 3. All seven days give mode 2
        // and no days give mode 0, as shown below.
        assertEquals(3, lamp.getRepeatMode());
        assertTrue(lamp.getBitSet().get(1) && lamp.getBitSet().get(5) && !lamp.getBitSet().get(0));

        // Equal start and end mark a whole-day timer, and 0x7F has all seven low bits set.
        TimerAction wholeDayEveryDay = TimerAction.newInstance(item(1, 1000, 1000, 0x7F, 1, ""));
        assertTrue(wholeDayEveryDay.isWholeDay());
        assertEquals(2, wholeDayEveryDay.getRepeatMode());
        assertEquals(0, TimerAction.newInstance(item(1, 1000, 1000, 0, 1, "")).getRepeatMode());

        // Back to the wire form: the same type, colour and repeat byte go out again.
        TimerResponseItem sent = new TimerResponseItem(lamp);
        // The server type is kept, the hex colour is written back in decimal "255, 128, 0" form,
        // and the bit set is packed back into 0x22.
        assertEquals(0, sent.getTimer_type());
        assertEquals("255, 128, 0", sent.getColor());
        assertEquals(0x22, sent.getRepeat());
    }

    @Test
    public void repeatChoiceBecomesTheWeekdayByte() {
        TimerAction action = new TimerLampAction();
        // A fresh action with no repeat set still yields a one-byte weekday array with no day
        // bits.
        assertEquals(1, action.getWeekDayByte().length);
        assertEquals(0, action.getWeekDayByte()[0]);

        TimerRepeatSelection weekly = new TimerRepeatSelection();
        weekly.setRepeatWeekday(0);
        weekly.setRepeatWeekday(3);
        weekly.setRepeatWeekday(6);
        // Ticking day 6 a second time clears it again, so only days 0 and 3 stay set.
        weekly.setRepeatWeekday(6);
        // With days ticked, the selection reports mode 3, the weekly mode.
        assertEquals(3, weekly.getRepeat());
        action.setRepeat(weekly);
        assertEquals(3, action.getRepeatMode());
        // Day n maps to bit n: day 0 gives 0x01 and day 3 gives 0x08, so the byte is 0x09.
        assertEquals(0x09, action.getWeekDayByte()[0]);

        TimerRepeatSelection everyDay = new TimerRepeatSelection();
        everyDay.setRepeatEveryday();
        action.setRepeat(everyDay);
        assertEquals(2, action.getRepeatMode());
        // Every day is mode 2 and sets all seven bits, 0x7F.
        assertEquals(0x7F, action.getWeekDayByte()[0]);

        // "Never" sends no days, even when days were ticked before.
        weekly.setRepeat(0);
        // The weekly selection is reused here, which shows that setRepeat reads the selection's
        // mode again on each call rather than keeping an earlier result.
        action.setRepeat(weekly);
        assertEquals(0, action.getWeekDayByte()[0]);
        assertEquals(0, action.getRepeatMode());
    }
}

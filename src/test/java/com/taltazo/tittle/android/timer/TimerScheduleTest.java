package com.taltazo.tittle.android.timer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.taltazo.tittle.android.device.Device;
import com.taltazo.tittle.android.main.weather.Weather;
import com.taltazo.tittle.android.timer.listener.TimerResultListener;
import com.taltazo.tittle.android.timer.model.TimerAction;
import com.taltazo.tittle.android.timer.model.TimerLampAction;
import com.taltazo.tittle.android.timer.model.TimerRepeatSelection;
import com.taltazo.tittle.android.timer.model.TimerSwitchOffAction;
import com.taltazo.tittle.android.timer.model.TimerWeatherAction;
import com.taltazo.tittle.stubs.lamp.LampStandIn;
import com.taltazo.tittle.support.service.TimerRequestService;
import com.taltazo.tittle.support.socket.CommandConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

/**
 * The 0x80 schedule frame each kind of timer sends through TimerRequestService, and the lamp's
 * reply coming back as onSent / onError.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerScheduleTest {

    private LampStandIn lamp;
    private TimerRequestService service;
    /**
     * These counters are bumped by the listener; schedule() compares their sum before and after
     * each send.
     */
    private int sent;
    private int errors;

    @Before
    public void setUp() throws Exception {
        lamp = new LampStandIn();
        lamp.start();
        CommandConnection.getInstance().disconnect();
        assertTrue(CommandConnection.getInstance()
                .connect(new Device("Lamp", lamp.address(), lamp.macAddress(), 1)).isSuccess());
        // Robolectric creates the service and runs onCreate, so sendTimerSchedule can be called on
        // it directly.
        service = Robolectric.buildService(TimerRequestService.class).create().get();
        service.setTimerResultListener(new TimerResultListener() {
            @Override
            public void onSent() {
                sent++;
            }

            @Override
            public void onError() {
                errors++;
            }
        });
    }

    @After
    public void tearDown() {
        CommandConnection.getInstance().disconnect();
        lamp.stop();
    }

    private byte[] schedule(TimerAction action, Calendar start, Calendar end) throws InterruptedException {
        // Reply count before the send; the loop below waits until it grows.
        int replies = sent + errors;
        action.setStartDate(start.getTime());
        action.setEndDate(end.getTime());
        service.sendTimerSchedule(action);
        // Up to 200 rounds of 20 ms, about 4 s in all. Each round runs whatever is queued on the
        // main looper, then sleeps so the socket reply can arrive.
        for (int i = 0; i < 200 && sent + errors == replies; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly one reply, onSent or onError, must come back per call; a timeout fails here.
        assertEquals(replies + 1, sent + errors);
        return lamp.lastReceived();
    }

    /**
     * Month is 1-based here and is converted to Calendar's 0-based month. The year is fixed at
     * 2030 and seconds at 0.
     */
    private static Calendar at(int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2030, month - 1, day, hour, minute, 0);
        return calendar;
    }

    @Test
    public void eachKindSendsItsScheduleFrame() throws Exception {
        TimerRepeatSelection weekly = new TimerRepeatSelection();
        weekly.setRepeatWeekday(1);
        weekly.setRepeatWeekday(5);

        TimerAction switchOff = new TimerSwitchOffAction();
        switchOff.setRepeat(weekly);
        // Weekdays 1 and 5 make the repeat byte 0x22.
        byte[] frame = schedule(switchOff, at(3, 4, 5, 6), at(7, 8, 22, 30));
        // A switch-off frame is 22 bytes. Bytes 11–14 hold month, day, hour and minute, byte 16
        // holds the action code (0 for switch-off) and byte 17 holds the repeat byte.
        assertEquals(22, frame.length);
        // Every schedule frame opens with command byte 0x80.
        assertEquals((byte) 0x80, frame[0]);
        // The switch-off time is the end time.
        assertArrayEquals(new byte[]{7, 8, 22, 30, 1, 0, 0x22}, Arrays.copyOfRange(frame, 11, 18));

        TimerLampAction lampAction = new TimerLampAction();
        lampAction.setColor("FF8000");
        lampAction.setIntensity(200);
        // The lamp frame carries the start time 3/4 05:06 in bytes 11–14, action code 1 in byte 16
        // and no repeat. Eight more bytes follow for colour, intensity and end time, giving 30
        // bytes in all.
        frame = schedule(lampAction, at(3, 4, 5, 6), at(3, 4, 7, 8));
        assertEquals(30, frame.length);
        assertArrayEquals(new byte[]{3, 4, 5, 6, 1, 1, 0}, Arrays.copyOfRange(frame, 11, 18));
        // Colour FF8000 takes three bytes and intensity 200 one unsigned byte, followed by the
        // end's month, day, hour and minute.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0x80, 0, (byte) 200, 3, 4, 7, 8},
                Arrays.copyOfRange(frame, 18, 26));

        // A whole-day timer ends at 23:59 of its start day.
        lampAction.setWholeDay(true);
        // Start and end are equal here, and whole-day mode replaces the end with 23:59 on 9/10.
        frame = schedule(lampAction, at(9, 10, 5, 6), at(9, 10, 5, 6));
        assertArrayEquals(new byte[]{9, 10, 23, 59}, Arrays.copyOfRange(frame, 22, 26));

        TimerWeatherAction weather = new TimerWeatherAction();
        weather.setWeather(new Gson().fromJson("{\"city_id\":1668341}", Weather.class));
        TimerRepeatSelection everyDay = new TimerRepeatSelection();
        everyDay.setRepeatEveryday();
        weather.setRepeat(everyDay);
        frame = schedule(weather, at(3, 4, 5, 6), at(3, 4, 7, 8));
        // The weather frame is 33 bytes. It has action code 5 in byte 16, the every-day repeat
        // 0x7F in byte 17, and the city id as a four-byte big-endian int in bytes 18–21.
        assertEquals(33, frame.length);
        assertEquals(5, frame[16]);
        assertEquals(0x7F, frame[17]);
        assertEquals(1668341, java.nio.ByteBuffer.wrap(frame, 18, 4).getInt());
        // & 0xFF reads byte 22 as an unsigned value.
        assertEquals(127, frame[22] & 0xFF);
        // All four schedules, including the lamp one sent twice, were answered with onSent.
        assertEquals(4, sent);
    }

    @Test
    public void lampRefusingTheScheduleIsAnError() throws Exception {
        lamp.refuseNext();
        TimerLampAction lampAction = new TimerLampAction();
        lampAction.setColor("00FF00");
        schedule(lampAction, at(3, 4, 5, 6), at(3, 4, 7, 8));
        // A refused schedule comes back through onError and not through onSent.
        assertEquals(1, errors);
        assertEquals(0, sent);
    }
}

/*
 * Runs the main screen against a local lamp server and a local backend. It covers the three pages,
 * the lamp switch and the intensity bar, the colour picker and recent colours, the mode switches,
 * reconnection and command retries, navigation to other screens, and state kept across recreation.
 * Each test starts the backend and the lamp and signs a user in, then opens the activity through
 * open. open either lets the scan service bind or makes it unbindable. When a lamp connection
 * already exists, open waits until the pages' first frame reaches the lamp. The lamp records every
 * frame it receives; tests filter the frames by lead byte, compare the last one, and read the
 * lamp's resulting intensity, colour, mode and animation.
 */
package com.taltazo.tittle.android.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.taltazo.tittle.android.main.MainTestSupport.firstPage;
import static com.taltazo.tittle.android.main.MainTestSupport.mainFragment;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.animation.AnimationFragment;
import com.taltazo.tittle.android.animation.EmojiAnimation;
import com.taltazo.tittle.android.device.Device;
import com.taltazo.tittle.android.device.DeviceFragment;
import com.taltazo.tittle.android.friend.FriendsActivity;
import com.taltazo.tittle.android.main.colorpicker.ColorPickerCallback;
import com.taltazo.tittle.android.main.colorpicker.ColorPickerDialogFragment;
import com.taltazo.tittle.android.paint.PaintActivity;
import com.taltazo.tittle.android.profile.ProfileActivity;
import com.taltazo.tittle.android.service.scan.ScanDevicesService;
import com.taltazo.tittle.android.timer.TimerActivity;
import com.taltazo.tittle.stubs.backend.BackendServer;
import com.taltazo.tittle.stubs.lamp.LampStandIn;
import com.taltazo.tittle.support.control.MainPagerAdapter;
import com.taltazo.tittle.support.socket.CommandConnection;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.taltazo.tittle.support.utils.ColorPrefs;
import com.taltazo.tittle.support.utils.CommandUtils;
import com.taltazo.tittle.support.utils.DatabaseHelper;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.view.ColorPicker;
import com.taltazo.tittle.support.view.VerticalSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The main screen against the lamp stand-in: pages, lamp, colours, intensity, modes, navigation. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private BackendServer backend;
    private LampStandIn lamp;
    /**
     * Pumps the looper, taps, waits and binds services for the tests; it is torn down after each
     * test.
     */
    private MainTestSupport phone;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        lamp = new LampStandIn();
        lamp.start();
        phone = new MainTestSupport();
        MainTestSupport.signIn(backend);
    }

    @After
    public void tearDown() {
        // The finally block stops the lamp and the backend even if destroying the activity or the
        // phone teardown throws, so the next test can start them again.
        try {
            // Null when a test never opened the main activity, as in the picker test.
            if (controller != null) controller.pause().stop().destroy();
            phone.tearDown();
        } finally {
            lamp.stop();
            backend.stop();
        }
    }

    /**
     * With scan true, ScanDevicesService may bind and look for the lamp itself. With false it is
     * unbindable, so only a connection made beforehand by connectLamp exists.
     */
    private MainActivity open(boolean scan) throws Exception {
        if (scan) {
            phone.bindable(ScanDevicesService.class);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                    new ComponentName(RuntimeEnvironment.getApplication(), ScanDevicesService.class));
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        phone.pump();
        // Frames are expected only when connectLamp ran before opening; with no connection,
        // nothing reaches the lamp.
        if (CommandConnection.getInstance().isConnected()) {
            // The pages ask the lamp for its mode as they bind; its answer is shown before a test goes on.
            phone.await(() -> lastFrameStartingWith(0x70) != null);
            // settle lets the pages finish handling the lamp's answer before the test acts.
            phone.settle();
        }
        return controller.get();
    }

    private void connectLamp() {
        Device device = new Device(lamp.name(), lamp.address(), lamp.macAddress(), 1);
        // connect must succeed at once, so that the frames the pages send while binding reach the
        // lamp.
        assertTrue(CommandConnection.getInstance().connect(device).isSuccess());
    }

    /** Sets the lamp's state as another phone would, before this app talks to it. */
    private void setLampWith(byte[] frame) throws IOException {
        // Writes one frame straight to the lamp's command port on a separate socket. It then reads
        // up to 64 bytes of the answer, so the lamp has handled the frame before the socket
        // closes.
        try (Socket socket = new Socket(lamp.address(), LampStandIn.COMMAND_PORT)) {
            socket.getOutputStream().write(frame);
            socket.getInputStream().read(new byte[64]);
        }
        // Drops that frame from the record, so tests see only what the app sends.
        lamp.clearReceived();
    }

    private List<byte[]> framesStartingWith(int first) {
        List<byte[]> frames = new ArrayList<>();
        for (byte[] frame : lamp.received()) {
            // Masks with 0xFF because Java bytes are signed. For example, (byte) 0x80 is -128, and
            // & 0xFF turns it into 128, so it matches the int passed in.
            if ((frame[0] & 0xFF) == first) frames.add(frame);
        }
        return frames;
    }

    private byte[] lastFrameStartingWith(int first) {
        List<byte[]> frames = framesStartingWith(first);
        // Null when no frame with that lead byte has arrived, which the await conditions treat as
        // "not yet".
        return frames.isEmpty() ? null : frames.get(frames.size() - 1);
    }

    private static TittleSwitch switchOf(FirstFunctionPageFragment page, int id) {
        return page.getView().findViewById(id);
    }

    private static String label(TittleSwitch tittleSwitch) {
        return ((TextView) tittleSwitch.findViewById(R.id.tittle_switch_name)).getText().toString();
    }

    /** Whether the pager takes a finger drag to the left (towards the next page). */
    private static boolean takesDragToTheLeft(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        // Drags half the width leftwards from 80% across. With a width of 1000, the finger goes
        // down at 800 and moves to 300.
        float x = pager.getWidth() * 0.8f, y = pager.getHeight() / 2f;
        pager.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Only the result for the move is returned, since that is where the pager decides whether
        // to take the drag.
        boolean taken = pager.onInterceptTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - pager.getWidth() / 2f, y, 0));
        // The up event ends the gesture, so the pager's drag state does not carry into a later
        // call.
        pager.onInterceptTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x - pager.getWidth() / 2f, y, 0));
        return taken;
    }

    @Test
    public void opensOnTheFunctionPageLockedTowardsTheModeDetailAndReconnectsTheLastLamp() throws Exception {
        // Stores the lamp's MAC as the last connected one, so the bound scan service can connect
        // to it.
        Prefs.getInstance().putValue("last_connected_mac_addr", lamp.macAddress());
        MainActivity activity = open(true);

        ViewPager pager = activity.findViewById(R.id.container);
        MainPagerAdapter pages = (MainPagerAdapter) pager.getAdapter();
        assertEquals(3, pages.getCount());
        // Opens on the middle page of three, the MainFragment.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pages.getRegisteredFragment(0) instanceof DeviceFragment);
        assertTrue(pages.getRegisteredFragment(1) instanceof MainFragment);
        assertTrue(pages.getRegisteredFragment(2) instanceof ModeDetailContainerFragment);
        // At first the pager refuses a drag towards the mode detail page; the mood-switch test
        // shows it taking the drag once a list is open there.
        assertFalse(takesDragToTheLeft(pager));

        // The bound scan service probed the network; the lamp answered and the app connected to it.
        phone.await(() -> CommandConnection.getInstance().isConnected());
        assertEquals(lamp.address(), CommandConnection.getInstance().getDevice().getIpaddr());
        assertTrue(lamp.received().stream().anyMatch(frame -> frame[0] == 0x70 && frame[1] == 0x04));
    }

    @Test
    public void lampCardSwitchesTheLampAndTheBarSetsItsIntensityOnRelease() throws Exception {
        connectLamp();
        MainActivity activity = open(false);
        FirstFunctionPageFragment page = firstPage(activity);
        View card = page.getView().findViewById(R.id.device_lamp_switch_button);
        TextView cardLabel = page.getView().findViewById(R.id.device_lamp_switch_text);

        phone.tap(card);
        phone.await(() -> lamp.intensity() == 255 && cardLabel.isSelected());
        // Per the assertions in these tests, the frame is lead byte 0x10, three colour bytes, an
        // intensity byte, then 0x0D 0x0A. Switching on sends all four middle bytes as 0xFF.
        assertArrayEquals(new byte[]{0x10, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x0D, 0x0A}, lastFrameStartingWith(0x10));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.device_lamp_switch_gif_image).getVisibility());

        VerticalSeekBar bar = page.getView().findViewById(R.id.device_light_intensity_control);
        long t = SystemClock.uptimeMillis();
        float x = bar.getWidth() / 2f;
        // Presses at the bottom of the vertical bar and drags to its middle; the only 0x10 frame
        // so far is the one from switching on.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() - 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, bar.getHeight() / 2f, 0));
        assertEquals("nothing is sent while dragging", 1, framesStartingWith(0x10).size());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        // The exact progress depends on the bar's layout, so any value strictly between 0 and 255
        // is accepted. That same value must then reach the lamp and Prefs.
        int level = bar.getProgress();
        assertTrue(level > 0 && level < 255);
        phone.await(() -> lamp.intensity() == level);
        assertEquals(level, Prefs.getInstance().getLastIntensity());

        phone.tap(card);
        phone.await(() -> lamp.intensity() == 0 && !cardLabel.isSelected());
        // Switching off keeps the white colour bytes and sends intensity 0.
        assertArrayEquals(new byte[]{0x10, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x00, 0x0D, 0x0A}, lastFrameStartingWith(0x10));
    }

    @Test
    public void pickerAndRecentColoursColourTheLamp() throws Exception {
        // Seeds one recent colour, which the grid later shows in the second cell.
        ColorPrefs.getInstance().addRecentColor("0000FF");
        connectLamp();
        MainActivity activity = open(false);
        FirstFunctionPageFragment page = firstPage(activity);

        page.getView().findViewById(R.id.device_lamp_color_picker).performClick();
        phone.pump();
        // The picker is a child of MainFragment and is found by its tag.
        ColorPickerDialogFragment dialog = (ColorPickerDialogFragment) mainFragment(activity).getChildFragmentManager()
                .findFragmentByTag(ColorPickerDialogFragment.TAG);
        ColorPicker wheel = dialog.getDialog().findViewById(R.id.color_picker);
        long t = SystemClock.uptimeMillis();
        // The wheel's right edge is pure red.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth() - 1, wheel.getHeight() / 2f, 0));
        // Releasing at the right edge picks red. It is sent at full intensity and saved as the
        // last selected colour.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, wheel.getWidth() - 1, wheel.getHeight() / 2f, 0));
        phone.await(() -> "FF0000".equals(lamp.color()) && lamp.intensity() == 255);
        assertEquals("FF0000", ColorPrefs.getInstance().getLastSelectedColor());

        // "+" keeps the colour among the recent ones; it shows in the grid next to the older one.
        dialog.getDialog().findViewById(R.id.btnAddRecentColor).performClick();
        // Red was added in cell 0 and the seeded blue moved to cell 1; the third cell stays
        // invisible.
        ViewGroup recent = dialog.getDialog().findViewById(R.id.holderColorPickerMemory);
        assertEquals(View.VISIBLE, recent.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, recent.getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, recent.getChildAt(2).getVisibility());
        dialog.dismiss();
        phone.pump();

        page.getView().findViewById(R.id.device_lamp_color_picker_two).performClick();
        phone.pump();
        // The second picker button shows the recent colours in a popup; its cell 1 holds the
        // seeded blue.
        PopupWindow favourites = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(favourites.isShowing());
        ((ViewGroup) favourites.getContentView().findViewById(R.id.holderColorPickerMemory)).getChildAt(1).performClick();
        phone.await(() -> "0000FF".equals(lamp.color()));
        // Blue at full intensity: colour bytes 0x00 0x00 0xFF, then intensity 0xFF.
        assertArrayEquals(new byte[]{0x10, 0x00, 0x00, (byte) 0xFF, (byte) 0xFF, 0x0D, 0x0A}, lastFrameStartingWith(0x10));

        // The button beside the picker lights the lamp in the last chosen colour.
        favourites.dismiss();
        // Cleared so that the next 0x10 frame can only come from the tap below.
        lamp.clearReceived();
        phone.tap(page.getView().findViewById(R.id.device_lamp_color_picker_one));
        phone.await(() -> lastFrameStartingWith(0x10) != null);
        // The last chosen colour is now the blue picked from the popup, not the earlier red.
        assertArrayEquals(new byte[]{0x10, 0x00, 0x00, (byte) 0xFF, (byte) 0xFF, 0x0D, 0x0A}, lastFrameStartingWith(0x10));
    }

    @Test
    public void modeSwitchesTurnTheirAnimationOnAndOffAndMusicSensitivityIsResent() throws Exception {
        connectLamp();
        MainActivity activity = open(false);
        // The animations are saved in the database for their names and added to the lamp by id.
        // The prefs below make them the last chosen animation for clock, emoji and music.
        MainTestSupport.saveAnimation(activity.getHelper(), 301, "Tick");
        MainTestSupport.saveAnimation(activity.getHelper(), 302, "Smile");
        MainTestSupport.saveAnimation(activity.getHelper(), 304, "Beat");
        for (int id : new int[]{301, 302, 304}) lamp.addAnimation(id, 1);
        Prefs prefs = Prefs.getInstance();
        prefs.putValue("last_clock_id", 301);
        prefs.putValue("last_emoji_id", 302);
        prefs.putValue("last_music_id", 304);
        FirstFunctionPageFragment page = firstPage(activity);
        TittleSwitch clock = switchOf(page, R.id.device_clock_mode_button);
        TittleSwitch emoji = switchOf(page, R.id.device_emoji_btn);
        TittleSwitch music = switchOf(page, R.id.device_music_switch_button);

        phone.tap(clock);
        // Clock mode starts with its last animation, and the switch label shows that animation's
        // name.
        phone.await(() -> lamp.mode() == LampStandIn.MODE_CLOCK && lamp.animationId() == 301);
        phone.await(clock::isPressed);
        assertEquals("Clock: Tick", label(clock));

        phone.tap(clock);
        // A second tap turns the clock off: the lamp drops back to lamp mode at intensity 0, and
        // the switch is released.
        phone.await(() -> lamp.mode() == LampStandIn.MODE_LAMP && lamp.intensity() == 0 && !clock.isPressed());

        phone.tap(emoji);
        phone.await(() -> lamp.mode() == LampStandIn.MODE_EMOJI && lamp.animationId() == 302 && emoji.isPressed());
        assertEquals("Emoji: Smile", label(emoji));

        phone.tap(music);
        // Turning music on releases the emoji switch, and music starts with sensitivity 50.
        phone.await(() -> lamp.mode() == LampStandIn.MODE_MUSIC && music.isPressed() && !emoji.isPressed());
        assertEquals(50, lamp.sensitivity());

        ((SeekBar) page.getView().findViewById(R.id.device_music_sensitivity_seekbar)).setProgress(80);
        // Moving the bar resends music mode with the new sensitivity and the same animation; per
        // the assertion, the sensitivity sits at index 6 of the 0x41 frame.
        phone.await(() -> lamp.sensitivity() == 80);
        assertEquals(304, lamp.animationId());
        assertEquals(80, lastFrameStartingWith(0x41)[6]);
    }

    @Test
    public void aModeWithNoChosenAnimationOpensItsListOnTheModeDetailPage() throws Exception {
        connectLamp();
        MainActivity activity = open(false);
        ViewPager pager = activity.findViewById(R.id.container);

        // Mood has no saved animation, so the tap opens the animation list on page 2 instead of
        // sending anything to the lamp.
        phone.tap(switchOf(firstPage(activity), R.id.device_mood_switch_button));
        phone.await(() -> pager.getCurrentItem() == 2);
        ModeDetailContainerFragment detail = (ModeDetailContainerFragment) ((MainPagerAdapter) pager.getAdapter()).getRegisteredFragment(2);
        assertTrue(detail.getChildFragmentManager().findFragmentByTag("ModeDetail") instanceof AnimationFragment);
        // With the list open there, the pager now takes the drag towards page 2.
        assertTrue(takesDragToTheLeft(pager));
        assertTrue(framesStartingWith(0x50).isEmpty());
    }

    @Test
    public void theLampsCurrentModeSetsTheSwitchesWhenThePageBinds() throws Exception {
        // An animation with no frames is enough to build the packet. Writing it straight to the
        // lamp puts the lamp in emoji mode with intensity 0x80 before the app connects.
        EmojiAnimation smile = new com.google.gson.Gson().fromJson(
                "{\"id\":302,\"name\":\"Smile\",\"version\":1,\"time_interval\":500,\"frames\":[]}", EmojiAnimation.class);
        lamp.addAnimation(302, 1);
        setLampWith(CommandUtils.onCreateAnimationOnPacket(0, smile, 0x80));
        // Saved so the switch label can show the animation's name. The helper is released at once,
        // because the activity takes its own.
        OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).saveEmojiAnimation(smile);
        OpenHelperManager.releaseHelper();
        connectLamp();
        MainActivity activity = open(false);
        TittleSwitch emoji = switchOf(firstPage(activity), R.id.device_emoji_btn);

        // The pressed emoji switch and the intensity of 0x80 come from the lamp's answer to the
        // app, since the test set no prefs.
        phone.await(emoji::isPressed);
        assertArrayEquals(new byte[]{0x70, 0x05, 0x0D, 0x0A}, lastFrameStartingWith(0x70));
        assertEquals("Emoji: Smile", label(emoji));
        assertEquals(0x80, Prefs.getInstance().getLastIntensity());
    }

    @Test
    public void aLitLampShowsItsOwnIntensityAndColourOnConnect() throws Exception {
        // Lights the lamp in colour 123456 at intensity 100 before the app connects.
        setLampWith(new byte[]{0x10, 0x12, 0x34, 0x56, 100, 0x0D, 0x0A});
        connectLamp();
        MainActivity activity = open(false);
        FirstFunctionPageFragment page = firstPage(activity);
        TextView cardLabel = page.getView().findViewById(R.id.device_lamp_switch_text);

        phone.await(cardLabel::isSelected);
        assertEquals(100, ((SeekBar) page.getView().findViewById(R.id.device_light_intensity_control)).getProgress());
        // The colour read from the lamp is added to the recent colours.
        assertTrue(ColorPrefs.getInstance().isExist("123456"));
    }

    @Test
    public void aCommandWithNoConnectionIsSentOnceTheLampIsBack() throws Exception {
        connectLamp();
        MainActivity activity = open(false);
        // Closing the port and dropping the connection make the next write fail.
        lamp.setCommandPortOpen(false);
        CommandConnection.getInstance().disconnect();

        phone.tap(firstPage(activity).getView().findViewById(R.id.device_lamp_switch_button));
        // A real sleep, because the write fails on another thread; during it the frame must not
        // reach the lamp.
        Thread.sleep(500);
        assertTrue(framesStartingWith(0x10).isEmpty());
        lamp.setCommandPortOpen(true);
        // The retry comes 2 s after the failed write.
        phone.await(() -> !framesStartingWith(0x10).isEmpty());
        // The queued command arrives unchanged once the port reopens.
        assertArrayEquals(new byte[]{0x10, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x0D, 0x0A}, lastFrameStartingWith(0x10));
        assertTrue(CommandConnection.getInstance().isConnected());
    }

    @Test
    public void commandsReachALampThatRestartsAfterFiveFailedSends() throws Exception {
        connectLamp();
        MainActivity activity = open(false);
        View card = firstPage(activity).getView().findViewById(R.id.device_lamp_switch_button);
        lamp.setCommandPortOpen(false);
        CommandConnection.getInstance().disconnect();
        // five taps while no lamp is connected: five failed writes, and their retries fail too
        for (int i = 0; i < 5; i++) phone.tap(card);
        // About 5 s of looper time in 500 ms steps, with real sleeps, so the delayed retries run
        // and fail while the port is closed.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        lamp.setCommandPortOpen(true);
        // After the port reopens, a single tap must still get through.
        phone.tap(card);
        phone.await(() -> !framesStartingWith(0x10).isEmpty());

        // the lamp restarts: the app's socket is dead, and the next commands go out on a new one
        lamp.stop();
        lamp.start();
        lamp.clearReceived();
        phone.tap(card);
        phone.tap(card);
        phone.await(() -> !framesStartingWith(0x10).isEmpty());
    }

    @Test
    public void eachSentCommandsThreadEnds() throws Exception {
        connectLamp();
        MainActivity activity = open(false);
        // Threads alive before the taps. Afterwards, no thread named "ServiceStartArguments" that
        // was not in this set may remain.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        View card = firstPage(activity).getView().findViewById(R.id.device_lamp_switch_button);
        phone.tap(card);
        phone.await(() -> lamp.intensity() == 255);
        phone.tap(card);
        phone.await(() -> lamp.intensity() == 0);
        // Waits instead of asserting at once, because a thread can take a moment to end after its
        // command is sent.
        phone.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> !before.contains(thread) && thread.getName().equals("ServiceStartArguments")));
    }

    @Test
    public void cardsAndSwitchesOpenTheirScreensAndTheSecondPage() throws Exception {
        MainActivity activity = open(false);
        FirstFunctionPageFragment page = firstPage(activity);
        page.getView().findViewById(R.id.device_user_profile).performClick();
        // getNextStartedActivity takes the oldest intent not yet read, so each check sees the
        // screen opened by the action just before it.
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        phone.tap(page.getView().findViewById(R.id.device_friends_switch_button));
        assertEquals(FriendsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The more-functions switch puts SecondFunctionPageFragment in MainFragment's child
        // fragment manager.
        phone.tap(switchOf(page, R.id.main_more_function_button));
        SecondFunctionPageFragment second = (SecondFunctionPageFragment) mainFragment(activity).getChildFragmentManager()
                .findFragmentByTag(SecondFunctionPageFragment.TAG);
        assertNotNull(second);
        phone.tap(second.getView().findViewById(R.id.main_paint_button));
        assertEquals(PaintActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        phone.tap(second.getView().findViewById(R.id.main_timer_button));
        assertEquals(TimerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Its first-function button brings back the first page.
        phone.tap(second.getView().findViewById(R.id.main_first_function_button));
        assertTrue(firstPage(activity).isVisible());
    }

    @Test
    public void theSecondPageAndItsBackStepSurviveRecreation() throws Exception {
        open(false);
        phone.tap(switchOf(firstPage(controller.get()), R.id.main_more_function_button));
        controller.recreate();
        phone.pump();
        MainFragment main = mainFragment(controller.get());
        // After recreation the second page is restored in the container along with its one back
        // stack entry.
        assertTrue(main.getChildFragmentManager().findFragmentById(R.id.function_page_container) instanceof SecondFunctionPageFragment);
        assertEquals(1, main.getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void oneLongSwipeOnASwitchCountsOnce() throws Exception {
        TittleSwitch clock = switchOf(firstPage(open(false)), R.id.device_clock_mode_button);
        List<Integer> swipes = new ArrayList<>();
        clock.setOnSwitchSwipeLeftListener(swipes::add);
        long t = SystemClock.uptimeMillis();
        // Starts at the right edge and moves in 20 steps of a tenth of the width each, ending two
        // widths to the left. For a width of 100, x goes from 99 through 89, 79 and so on down to
        // -101. The listener must still fire only once.
        float x = clock.getWidth() - 1, y = clock.getHeight() / 2f;
        clock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            clock.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - i * clock.getWidth() / 10f, y, 0));
        }
        clock.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x - 2 * clock.getWidth(), y, 0));
        assertEquals(1, swipes.size());
    }

    @Test
    public void aBinaryAnimationLoadedBeforeTheServiceIsBoundIsKeptWithoutACrash() throws Exception {
        // SendRequestService is unbindable, so the binary animation is handled while that service
        // is not bound.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(
                RuntimeEnvironment.getApplication(), com.taltazo.tittle.support.service.SendRequestService.class));
        MainActivity activity = open(false);
        // An animation whose data is a binary file at a URL on the local backend, stored before
        // the emoji switch asks for it.
        activity.getHelper().saveEmojiAnimation(new com.google.gson.Gson().fromJson("{\"id\":103,\"name\":\"Heart\",\"version\":1,\"data_type\":1,"
                + "\"time_interval\":500,\"frames\":[],\"binary_data\":\"https://localhost/data/animations/103.bin\"}", EmojiAnimation.class));
        Prefs.getInstance().putValue("last_emoji_id", 103);
        phone.tap(switchOf(firstPage(activity), R.id.device_emoji_btn));
        // Waits until the database marks the binary data as the latest. settle then runs any
        // pending work, so a crash from it would surface inside the test.
        phone.await(() -> activity.getHelper().getEmojiAnimation(103).isLatestBinaryByte());
        phone.settle();
    }

    /** Gives the colour picker its callback through the setter, as the paint editor does. */
    public static class PickerHost extends AppCompatActivity implements ColorPickerCallback {
        /**
         * Colours passed to onColorSelected, in order.
         */
        final List<String> selected = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            // The picker is created only on first creation. After recreation the fragment manager
            // restores it, and the setter is not called again.
            if (savedInstanceState == null) {
                ColorPickerDialogFragment picker = new ColorPickerDialogFragment();
                picker.setColorPickerCallback(this);
                picker.show(getSupportFragmentManager(), ColorPickerDialogFragment.TAG);
            }
        }

        @Override
        public void onColorSelected(String color) {
            selected.add(color);
        }

        @Override
        public void onColorChanged(String color) {
        }

        @Override
        public void onRecentColorSelected(String color, int position) {
        }
    }

    @Test
    public void aPickerGivenItsCallbackBySetterStillReportsAfterRecreation() {
        // The last selected colour is green, so the picker reports it when dismissed.
        ColorPrefs.getInstance().setLastSelectedColor("00FF00");
        // Recreated right after setup, so the restored picker has to report to the new activity
        // instance.
        ActivityController<PickerHost> host = Robolectric.buildActivity(PickerHost.class).setup().recreate();
        ((ColorPickerDialogFragment) host.get().getSupportFragmentManager().findFragmentByTag(ColorPickerDialogFragment.TAG)).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one colour was reported, and it went to the recreated host.
        assertEquals("[00FF00]", host.get().selected.toString());
        // The host is torn down here because tearDown only handles the main screen's controller.
        host.pause().stop().destroy();
    }
}

package com.taltazo.tittle.android.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.device.Device;
import com.taltazo.tittle.android.timer.model.GetTimerListResponse;
import com.taltazo.tittle.android.timer.model.TimerAction;
import com.taltazo.tittle.android.timer.model.TimerLampAction;
import com.taltazo.tittle.android.timer.model.TimerMoodAction;
import com.taltazo.tittle.android.timer.model.TimerRepeatSelection;
import com.taltazo.tittle.android.timer.model.TimerResponseItem;
import com.taltazo.tittle.android.timer.model.TimerWeatherAction;
import com.taltazo.tittle.android.timer.pickerdialog.DatePickerFragment;
import com.taltazo.tittle.android.timer.pickerdialog.TimePickerFragment;
import com.taltazo.tittle.stubs.backend.BackendServer;
import com.taltazo.tittle.stubs.lamp.LampStandIn;
import com.taltazo.tittle.support.service.TimerRequestService;
import com.taltazo.tittle.support.socket.CommandConnection;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.constants.LoaderIds;
import com.taltazo.tittle.support.utils.constants.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The timer screens as a user runs them on TimerActivity, against the backend replacement and the
 * lamp stand-in. The lamp connection is opened the way the main screen leaves it (an open
 * CommandConnection to the lamp), and the bound TimerRequestService is handed to the activity as
 * the phone would.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

    private BackendServer backend;
    private LampStandIn lamp;
    private Application app;
    /**
     * Controller for the service created in setUp. The activity receives its binder through
     * bindService, and the service is destroyed in tearDown.
     */
    private ServiceController<TimerRequestService> service;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        lamp = new LampStandIn();
        lamp.start();
        app = RuntimeEnvironment.getApplication();
        // The value signUp returns is stored as the login user, whose tokens serverTimers sends
        // later.
        Prefs.getInstance().putValue("login_user", backend.signUp("timer@example.com", "secret123"));
        // The connection is a singleton that may still hold a link from an earlier test, so it is
        // dropped before reconnecting to this test's lamp.
        CommandConnection.getInstance().disconnect();
        // Failing here makes a missing lamp link show up at once, not as a timeout in a later
        // wait.
        assertTrue(CommandConnection.getInstance()
                .connect(new Device("Lamp", lamp.address(), lamp.macAddress(), 1)).isSuccess());
        Intent bind = new Intent(app, TimerRequestService.class);
        service = Robolectric.buildService(TimerRequestService.class, bind).create();
        // From now on the shadow application answers a bindService call for this intent with the
        // binder of the service created above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, TimerRequestService.class), service.get().onBind(bind));
    }

    @After
    public void tearDown() {
        // Its reply receiver is registered with the process-wide LocalBroadcastManager.
        service.destroy();
        CommandConnection.getInstance().disconnect();
        lamp.stop();
        backend.stop();
    }

    // ---- helpers ----

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 300 rounds with a 50 ms sleep each give about 15 seconds, plus idling time, before the
        // AssertionError. The looper is idled before every check, so callbacks posted to it have
        // run. An exception thrown by the condition, such as a failed HTTP call, ends the wait at
        // once.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Opens the first row's timer and saves it unchanged, until the lamp has it and the screen says so. */
    private void saveFirstRowAsItIs(TimerActivity activity, RecyclerView list, TimerResponseItem timer) throws Exception {
        row(list, 0).findViewById(R.id.item_timer_detail_btn).performClick();
        // Lets the transaction that shows the setup screen commit, so its save menu item exists
        // for the click.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.action_timer_setup_save);
        // Waits for both signs: a frame for this timer id at the lamp, and the timer_sent toast.
        waitFor(() -> lampFrame(timer.getId()) != null
                && activity.getString(R.string.timer_sent).equals(ShadowToast.getTextOfLatestToast()));
    }

    private List<TimerResponseItem> serverTimers() throws Exception {
        // Reads the stored timers over HTTPS with the login token, bypassing the app, so
        // assertions see what the backend actually holds.
        Request request = new Request.Builder().url("https://" + Server.host() + "/api/v1/timers")
                .header("Authorization", "Token token=" + Prefs.getInstance().getLoginUser().getTokens()).build();
        // The call runs synchronously on the test thread, including when it is made inside a
        // waitFor condition.
        String body = new OkHttpClient().newCall(request).execute().body().string();
        return new Gson().fromJson(body, GetTimerListResponse.class).getTimers();
    }

    private TimerResponseItem saveLampTimerOnServer() {
        // The end is the current time, and the start below is taken a moment later, so the two are
        // about equal.
        return saveLampTimerOnServer(Calendar.getInstance().getTime());
    }

    private TimerResponseItem saveLampTimerOnServer(Date end) {
        TimerLampAction action = new TimerLampAction();
        action.setColor("00FF00");
        action.setStartDate(Calendar.getInstance().getTime());
        action.setEndDate(end);
        // loadInBackground is called directly, so the timer is on the server before the method
        // returns and before any activity is launched.
        return new SaveTimerLoader(app, action).loadInBackground().getTimer();
    }

    /** Saves an all-day timer (start == end) on the server. */
    private TimerResponseItem saveAllDayOnServer(TimerAction action) {
        action.setStartDate(Calendar.getInstance().getTime());
        // The end is set to the very same Date object as the start.
        action.setEndDate(action.getStartDate());
        return new SaveTimerLoader(app, action).loadInBackground().getTimer();
    }

    private TimerActivity launch() {
        return Robolectric.buildActivity(TimerActivity.class).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView creates its row views only once it is measured and laid out, here at an
        // exact 1080 by 1920 size. getChildAt counts only laid-out children, so a position past
        // the rows that fit returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    private static RecyclerView timerList(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.simple_recycler_list);
    }

    private static SwipeRefreshLayout pullToRefresh(Activity activity) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.simple_recycler_swipe_refresh);
        // The support SwipeRefreshLayout exposes no getter for its listener, so the private field
        // is read by reflection and onRefresh is called directly, without any pull gesture. The
        // field name comes from that library's internals.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    private static TimerSetupFragment setupOf(TimerActivity activity) {
        // Returns null while the setup fragment is not shown, and the helpers below then fail with
        // a NullPointerException.
        return (TimerSetupFragment) activity.getSupportFragmentManager().findFragmentByTag(TimerSetupFragment.TAG);
    }

    private static void pickStartDate(TimerActivity activity, int year, int month, int day) {
        activity.findViewById(R.id.timer_setup_date_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The date picker is a child fragment of the setup fragment, found by its tag. month is a
        // zero-based Calendar constant; Calendar.MAY is 4.
        DatePickerDialog datePicker = (DatePickerDialog) ((DatePickerFragment) setupOf(activity).getChildFragmentManager()
                .findFragmentByTag(DatePickerFragment.TAG)).getDialog();
        datePicker.updateDate(year, month, day);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the callbacks queued by the positive click, so the picked date reaches the setup
        // screen before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a started-for-result activity and hands its result back, as the phone does. */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // peek leaves the recorded intent in place, so returnResult can take it later. The
        // assertion catches a click that started a different screen.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent, so the extras the caller put in reach the started
        // screen.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void returnResult(Activity from, Activity started) throws Exception {
        // The started screen must finish first. Its result code and intent are then handed to the
        // caller through receiveResult, which runs the caller's onActivityResult.
        waitFor(started::isFinishing);
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the setup screen and picks the action kind at the given grid position. */
    private static TimerActionTypeActivity chooseKind(TimerActivity activity, int gridPosition) {
        shadowOf(activity).clickMenuItem(R.id.action_timer_list_add);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.timer_setup_action_type_row).performClick();
        TimerActionTypeActivity typeActivity = started(activity, TimerActionTypeActivity.class);
        // Positions used below: 0 gives a lamp action (aDoubleTapOnAKindChoosesIt checks its
        // name), 1 a switch-off timer, 2 opens the animation picker, and 4 a weather timer.
        row((RecyclerView) typeActivity.findViewById(R.id.timer_action_grid), gridPosition).performClick();
        return typeActivity;
    }

    private Intent repeatIntent() {
        return new Intent(app, TimerActionRepeatActivity.class)
                .putExtra(TimerActionRepeatActivity.EXTRA_REPEAT_MODE, new TimerRepeatSelection());
    }

    private byte[] lampFrame(int timerId) {
        // Returns null until the lamp has received a frame for that id.
        return lamp.timers().get(timerId);
    }

    // ---- tests ----

    @Test
    public void listShowsServerTimersAndPullToRefreshReloadsThem() throws Exception {
        // One timer exists before launch, so the first load shows exactly one row.
        saveLampTimerOnServer();
        TimerActivity activity = launch();
        final RecyclerView list = timerList(activity);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // The second timer is saved after the list has loaded, so only a reload can show two rows.
        // The isRefreshing check also requires the spinner to have stopped.
        saveLampTimerOnServer();
        final SwipeRefreshLayout swipe = pullToRefresh(activity);
        waitFor(() -> list.getAdapter().getItemCount() == 2 && !swipe.isRefreshing());
    }

    @Test
    public void switchingATimerOffSavesItAndSendsItToTheLamp() throws Exception {
        final TimerResponseItem timer = saveLampTimerOnServer();
        TimerActivity activity = launch();
        final RecyclerView list = timerList(activity);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        row(list, 0).findViewById(R.id.item_action_switch).performClick();
        // The wait needs both sides: a lamp frame for this id and status 0 on the server.
        waitFor(() -> lampFrame(timer.getId()) != null && serverTimers().get(0).getStatus() == 0);
        assertEquals(0, lampFrame(timer.getId())[15]);
        assertEquals(1, lampFrame(timer.getId())[16]);
    }

    @Test
    public void removingATimerDeletesItOnTheServerAndDisablesItOnTheLamp() throws Exception {
        final TimerResponseItem timer = saveLampTimerOnServer();
        TimerActivity activity = launch();
        final RecyclerView list = timerList(activity);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        row(list, 0).findViewById(R.id.item_timer_action_delete).performClick();
        final View empty = activity.findViewById(R.id.simple_recycler_empty_view);
        // All four must hold together: the server list is empty, the lamp got a frame for this id,
        // the adapter is empty and the empty view is visible.
        waitFor(() -> serverTimers().isEmpty() && lampFrame(timer.getId()) != null
                && list.getAdapter().getItemCount() == 0 && empty.getVisibility() == View.VISIBLE);
        assertEquals(0, lampFrame(timer.getId())[15]);
    }

    @Test
    public void creatingALampTimerWithRepeatAndDatesSavesAndSchedulesIt() throws Exception {
        TimerActivity activity = launch();
        // Kind 0 is chosen, and the type screen's result is delivered back before the repeat row
        // is opened.
        returnResult(activity, chooseKind(activity, 0));

        activity.findViewById(R.id.timer_setup_action_repeat_row).performClick();
        TimerActionRepeatActivity repeat = started(activity, TimerActionRepeatActivity.class);
        repeat.findViewById(R.id.timer_setup_action_repeat_every_day_btn).performClick();
        shadowOf(repeat).clickMenuItem(R.id.action_timer_add_done);
        // The repeat screen closes when its done menu item is clicked; its result must be
        // delivered before the label is read.
        returnResult(activity, repeat);
        assertEquals(activity.getString(R.string.timer_action_repeat_every_day),
                ((TextView) activity.findViewById(R.id.timer_repeat_mode)).getText().toString());

        ((Switch) activity.findViewById(R.id.timer_setup_whole_day_switch)).setChecked(false);
        pickStartDate(activity, 2031, Calendar.MAY, 20);
        activity.findViewById(R.id.timer_setup_time_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog timePicker = (TimePickerDialog) ((TimePickerFragment) setupOf(activity).getChildFragmentManager()
                .findFragmentByTag(TimePickerFragment.TAG)).getDialog();
        timePicker.updateTime(7, 15);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(activity).clickMenuItem(R.id.action_timer_setup_save);
        waitFor(() -> serverTimers().size() == 1 && !lamp.timers().isEmpty()
                && activity.getString(R.string.timer_sent).equals(ShadowToast.getTextOfLatestToast()));

        TimerResponseItem saved = serverTimers().get(0);
        Calendar start = Calendar.getInstance();
        // set leaves the milliseconds from getInstance in place, but the integer division by 1000
        // below drops them, because the server stores the start in whole seconds.
        start.set(2031, Calendar.MAY, 20, 7, 15, 0);
        assertEquals(TimerResponseItem.LAMP, saved.getTimer_type());
        // The stored repeat value 127 equals the 0x7F checked at frame index 17.
        assertEquals(127, saved.getRepeat());
        assertEquals(start.getTimeInMillis() / 1000, saved.getStart_date());
        // The end moved with the start date and stays after the start.
        assertTrue(saved.getEnd_date() > saved.getStart_date());
        byte[] frame = lampFrame(saved.getId());
        assertEquals(30, frame.length);
        assertEquals(1, frame[16]);
        assertEquals(0x7F, frame[17]);
        // Index 11 holds 5 while the picked month is Calendar.MAY, which is 4, so the frame counts
        // months from one. Indexes 12 to 14 match the picked day 20 and the time 07:15, and
        // indexes 22 and 23 repeat the month and day.
        assertEquals(5, frame[11]);
        assertEquals(20, frame[12]);
        assertEquals(7, frame[13]);
        assertEquals(15, frame[14]);
        assertEquals(5, frame[22]);
        assertEquals(20, frame[23]);
        // The list is shown again with the new timer.
        waitFor(() -> timerList(activity) != null && timerList(activity).getAdapter().getItemCount() == 1);
    }

    @Test
    public void creatingAMoodTimerUploadsItsAnimationToTheLampFirst() throws Exception {
        TimerActivity activity = launch();
        // Position 2 opens the animation picker from the type screen itself, so results are
        // delivered innermost first: the animation screen to the type screen, then the type screen
        // to the timer screen.
        TimerActionTypeActivity typeActivity = chooseKind(activity, 2);
        final TimerAnimationActivity animations = started(typeActivity, TimerAnimationActivity.class);
        // The animation list has no id, so it is taken as the first child of the content root.
        final ListView animationList = (ListView) ((android.view.ViewGroup) animations
                .findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> animationList.getAdapter().getCount() == 2);
        // Position 0 is clicked with no view and an id of 0.
        animationList.performItemClick(null, 0, 0);
        returnResult(typeActivity, animations);
        returnResult(activity, typeActivity);

        shadowOf(activity).clickMenuItem(R.id.action_timer_setup_save);
        // Also waits for the lamp to hold animation 201, which is the animation id the saved timer
        // is expected to carry.
        waitFor(() -> serverTimers().size() == 1 && lamp.hasAnimation(201, 1)
                && activity.getString(R.string.timer_sent).equals(ShadowToast.getTextOfLatestToast()));
        TimerResponseItem saved = serverTimers().get(0);
        assertEquals(TimerResponseItem.MOOD_LIGHTING, saved.getTimer_type());
        assertEquals(201, saved.getAnimation_id());
        assertEquals(2, lampFrame(saved.getId())[16]);
    }

    @Test
    public void aWeatherTimerGetsTheWeatherOfThePhonesPlaceFromTheBackend() throws Exception {
        // Location permissions, the network provider and a fixed last-known position are all set
        // up, so the app can read the phone's place without a prompt or a live fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location taipei = new Location(LocationManager.NETWORK_PROVIDER);
        taipei.setLatitude(25.03);
        taipei.setLongitude(121.56);
        taipei.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, taipei);

        TimerActivity activity = launch();
        returnResult(activity, chooseKind(activity, 4));
        shadowOf(activity).clickMenuItem(R.id.action_timer_setup_save);
        waitFor(() -> serverTimers().size() == 1 && !lamp.timers().isEmpty());
        byte[] frame = lampFrame(serverTimers().get(0).getId());
        // The weather frame is expected to be 33 bytes, where the lamp timer's frame above is 30.
        // ByteBuffer.wrap reads big-endian by default, so bytes 18 to 21 form the int that is
        // compared.
        assertEquals(33, frame.length);
        assertEquals(5, frame[16]);
        assertEquals(1668341, java.nio.ByteBuffer.wrap(frame, 18, 4).getInt());
        assertEquals(TimerResponseItem.WEATHER, serverTimers().get(0).getTimer_type());
    }

    @Test
    public void savingWithNoActionChosenSaysSoAndSavesNothing() throws Exception {
        TimerActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_timer_list_add);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.action_timer_setup_save);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The check is on the message text of the latest dialog, found by android.R.id.message.
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.timer_action_empty),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(serverTimers().isEmpty());
        // received is empty, so nothing at all reached the lamp, not just no timer.
        assertTrue(lamp.received().isEmpty());
    }

    @Test
    public void editingAMoodTimerKeepsItsIntensity() throws Exception {
        TimerMoodAction mood = new TimerMoodAction();
        mood.setAnimationId(201);
        // Intensity 76 is expected to come back both as brightness 76/255 (about 0.298, which
        // times 255 rounds back to 76) and as 76 at frame index 26.
        mood.setIntensity(76);
        final TimerResponseItem timer = saveAllDayOnServer(mood);
        TimerActivity activity = launch();
        final RecyclerView list = timerList(activity);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        saveFirstRowAsItIs(activity, list, timer);
        assertEquals(76, Math.round(serverTimers().get(0).getBrightness() * 255));
        assertEquals(76, lampFrame(timer.getId())[26]);
    }

    @Test
    public void changingTheKindOfAnEditedTimerChangesThatTimer() throws Exception {
        final TimerResponseItem timer = saveLampTimerOnServer();
        TimerActivity activity = launch();
        final RecyclerView list = timerList(activity);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        row(list, 0).findViewById(R.id.item_timer_detail_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.timer_setup_action_type_row).performClick();
        TimerActionTypeActivity typeActivity = started(activity, TimerActionTypeActivity.class);
        // Position 1 is picked for a timer already on the server. The same id and uid must come
        // back with the SWITCH_OFF type, and the lamp must still hold one timer only.
        row((RecyclerView) typeActivity.findViewById(R.id.timer_action_grid), 1).performClick();
        returnResult(activity, typeActivity);
        shadowOf(activity).clickMenuItem(R.id.action_timer_setup_save);
        // Only the lamp side is awaited here; the server is then read once.
        waitFor(() -> !lamp.timers().isEmpty());

        List<TimerResponseItem> saved = serverTimers();
        assertEquals(1, saved.size());
        assertEquals(timer.getUid(), saved.get(0).getUid());
        assertEquals(timer.getId(), saved.get(0).getId());
        assertEquals(TimerResponseItem.SWITCH_OFF, saved.get(0).getTimer_type());
        assertEquals(1, lamp.timers().size());
        assertEquals(0, lampFrame(timer.getId())[16]);
    }

    @Test
    public void allDayRowsShowNoEndTime() throws Exception {
        TimerLampAction lampTimer = new TimerLampAction();
        lampTimer.setColor("00FF00");
        TimerMoodAction mood = new TimerMoodAction();
        mood.setAnimationId(201);
        saveAllDayOnServer(lampTimer);
        saveAllDayOnServer(mood);
        saveAllDayOnServer(new TimerWeatherAction());
        TimerActivity activity = launch();
        final RecyclerView list = timerList(activity);
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        for (int i = 0; i < 3; i++) {
            // Each of the three all-day kinds has to hide the end time in its row.
            assertEquals(View.GONE, row(list, i).findViewById(R.id.timer_setup_datetime_end).getVisibility());
        }
    }

    @Test
    public void aSaveLoaderStartedAgainNeitherSavesNorDeliversAgain() throws Exception {
        TimerLampAction action = new TimerLampAction();
        action.setColor("00FF00");
        action.setStartDate(Calendar.getInstance().getTime());
        action.setEndDate(action.getStartDate());
        // The loader runs with no LoaderManager. The listener registered under SAVE_TIMER counts
        // each delivery.
        SaveTimerLoader loader = new SaveTimerLoader(app, action);
        final List<CreateOrUpdateTimerDto> delivered = new ArrayList<>();
        loader.registerListener(LoaderIds.SAVE_TIMER, (l, data) -> delivered.add(data));
        // Started, stopped and started again, as the loader manager does when the screen returns.
        loader.startLoading();
        waitFor(() -> delivered.size() == 1);
        loader.stopLoading();
        loader.startLoading();
        // A second POST, or the kept result handed out again, would be a second delivery by then.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, delivered.size());
    }

    @Test
    public void aRepeatChoiceSurvivesTheScreenBeingRecreated() throws Exception {
        ActivityController<TimerActionRepeatActivity> repeat =
                Robolectric.buildActivity(TimerActionRepeatActivity.class, repeatIntent()).setup();
        repeat.get().findViewById(R.id.timer_setup_action_repeat_every_day_btn).performClick();
        Bundle state = new Bundle();
        // Follows the order the system uses when it tears a screen down, so the saved state is
        // what onSaveInstanceState wrote.
        repeat.pause().stop().saveInstanceState(state).destroy();
        // The phone brings the screen back from its original intent and the saved state.
        TimerActionRepeatActivity again =
                Robolectric.buildActivity(TimerActionRepeatActivity.class, repeatIntent()).setup(state).get();
        shadowOf(again).clickMenuItem(R.id.action_timer_add_done);
        TimerRepeatSelection chosen = shadowOf(again).getResultIntent()
                .getParcelableExtra(TimerActionRepeatActivity.EXTRA_REPEAT_MODE);
        // The restored screen, with no new tap, must still hand back repeat value 2 from the
        // every-day choice made before the recreation.
        assertEquals(2, chosen.getRepeat());
    }

    @Test
    public void aTapOnARowWhileThePulledListReloadsDoesNothing() throws Exception {
        saveLampTimerOnServer();
        TimerActivity activity = launch();
        final RecyclerView list = timerList(activity);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // The row's delete view is taken before the refresh starts, so the click reaches a row
        // that was on screen. Both the adapter and the server must still hold one timer
        // afterwards.
        View delete = row(list, 0).findViewById(R.id.item_timer_action_delete);
        pullToRefresh(activity);
        delete.performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, serverTimers().size());
    }

    @Test
    public void aDoubleTapOnAKindChoosesIt() throws Exception {
        TimerActivity activity = launch();
        TimerActionTypeActivity typeActivity = chooseKind(activity, 0);
        // The second tap reaches the tile before the screen has closed.
        row((RecyclerView) typeActivity.findViewById(R.id.timer_action_grid), 0).performClick();
        // Only one result is delivered, because returnResult takes a single recorded start.
        returnResult(activity, typeActivity);
        assertEquals(activity.getString(new TimerLampAction().getNameResId()),
                ((TextView) activity.findViewById(R.id.timer_setup_action)).getText().toString());
    }

    @Test
    public void savingAnOpenedTimerKeepsItsOwnEnd() throws Exception {
        Calendar end = Calendar.getInstance();
        // Seconds and milliseconds are cleared, so the end is a whole number of seconds and can be
        // compared exactly. Two hours ahead keeps it after the start, which is the current time.
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        end.add(Calendar.HOUR_OF_DAY, 2);
        final TimerResponseItem timer = saveLampTimerOnServer(end.getTime());
        TimerActivity activity = launch();
        final RecyclerView list = timerList(activity);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        saveFirstRowAsItIs(activity, list, timer);
        assertEquals(end.getTimeInMillis() / 1000, serverTimers().get(0).getEnd_date());
    }

    @Test
    public void aPickedStartDateSurvivesARotation() throws Exception {
        ActivityController<TimerActivity> controller = Robolectric.buildActivity(TimerActivity.class).setup();
        // controller.get() returns the new instance after recreate, so every later call goes
        // through the controller again.
        returnResult(controller.get(), chooseKind(controller.get(), 0));
        pickStartDate(controller.get(), 2031, Calendar.MAY, 20);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(controller.get()).clickMenuItem(R.id.action_timer_setup_save);
        waitFor(() -> serverTimers().size() == 1 && !lamp.timers().isEmpty());

        Calendar start = Calendar.getInstance();
        // The stored seconds are turned back into a Calendar in the default time zone, and only
        // the date fields are compared.
        start.setTimeInMillis(serverTimers().get(0).getStart_date() * 1000);
        assertEquals(2031, start.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, start.get(Calendar.MONTH));
        assertEquals(20, start.get(Calendar.DAY_OF_MONTH));
    }
}

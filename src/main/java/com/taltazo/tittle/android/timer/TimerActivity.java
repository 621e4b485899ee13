/*
 * Starts on the timer list and puts the setup screen on top of it, on the back stack. The action
 * type and repeat screens are opened for a result, and onActivityResult hands their answers to the
 * setup fragment. Save, switch and remove run through loaders, and each success ends in
 * scheduleOnLamp. That method may first fetch weather through the presenter and then sends through
 * the bound TimerRequestService, whose onSent and onError come back here. The shared state is
 * mTimerRepeat, the one pending weather timer and the service reference.
 */
package com.taltazo.tittle.android.timer;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.TextView;
import android.widget.Toast;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.main.weather.Weather;
import com.taltazo.tittle.android.main.weather.WeatherTimerPresenter;
import com.taltazo.tittle.android.timer.listener.TimerResultListener;
import com.taltazo.tittle.android.timer.model.TimerAction;
import com.taltazo.tittle.android.timer.model.TimerRepeatSelection;
import com.taltazo.tittle.android.timer.model.TimerWeatherAction;
import com.taltazo.tittle.support.FunctionContract;
import com.taltazo.tittle.support.service.CommandService;
import com.taltazo.tittle.support.service.TimerRequestService;
import com.taltazo.tittle.support.utils.BaseSqlActivity;
import com.taltazo.tittle.support.utils.DatabaseHelper;
import com.taltazo.tittle.support.utils.constants.LoaderIds;

/**
 * The timer feature: the list of the user's timers and the screen that creates or edits one. A
 * saved timer goes to the server first; the server's copy, which carries the id the lamp keys it
 * by, is then scheduled on the lamp through TimerRequestService.
 */
public class TimerActivity extends BaseSqlActivity<DatabaseHelper> implements TimerFragmentListener,
        TimerResultListener, FunctionContract.WeatherTimerView {

    /**
     * Request codes that onActivityResult uses to tell the two result screens apart.
     */
    private static final int REQUEST_ACTION_TYPE = 1;
    private static final int REQUEST_REPEAT = 2;

    /**
     * Null until the bound service connects and again after it disconnects; scheduleOnLamp reports
     * onError while it is null.
     */
    private TimerRequestService mTimerRequestService;
    /**
     * Repeat of the timer being edited: set when setup opens, replaced by the repeat screen's
     * result, and copied onto the action when it is saved.
     */
    private TimerRepeatSelection mTimerRepeat = new TimerRepeatSelection();
    /**
     * Holds at most one weather timer waiting for onWeatherLoaded; a second one queued before the
     * weather arrives replaces the first.
     */
    private TimerWeatherAction mWeatherPendingAction;
    /**
     * Filled only through setPresenter; scheduleOnLamp calls it for enabled weather timers that
     * have no weather, so it must be set by then.
     */
    private FunctionContract.WeatherPresenter mWeatherPresenter;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a CommandService.LocalBinder; registering the listener makes
            // onSent and onError arrive on this activity.
            mTimerRequestService = (TimerRequestService) ((CommandService.LocalBinder) service).getService();
            mTimerRequestService.setTimerResultListener(TimerActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mTimerRequestService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_timer);

        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.main_timer);

        // The presenter instance is not stored here; mWeatherPresenter is filled only through
        // setPresenter.
        new WeatherTimerPresenter(this);

        // After a configuration change the fragment manager restores the earlier fragments, so the
        // list is added only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, TimerListFragment.newInstance(), TimerListFragment.TAG).commit();
        }

        // The connection arrives asynchronously, so a save can finish while mTimerRequestService
        // is still null.
        bindService(new Intent(this, TimerRequestService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService call in onCreate.
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    /**
     * Null whenever the setup screen is not showing.
     */
    private TimerSetupFragment getSetupFragment() {
        return (TimerSetupFragment) getSupportFragmentManager().findFragmentByTag(TimerSetupFragment.TAG);
    }

    /**
     * The back stack entry lets a back press, or popBackStack after a save, return to the list.
     */
    private void showSetup(TimerAction timerAction, TimerRepeatSelection timerRepeat) {
        mTimerRepeat = timerRepeat;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, TimerSetupFragment.newInstance(timerAction, timerRepeat), TimerSetupFragment.TAG)
                .addToBackStack(TimerSetupFragment.TAG).commit();
    }

    @Override
    public void onTimerActionAddClicked() {
        // A new timer starts with no action and an empty repeat: code 0 and no weekday bits.
        showSetup(null, new TimerRepeatSelection());
    }

    @Override
    public void onTimerActionDetailClicked(TimerAction timerAction) {
        showSetup(timerAction, timerAction.getRepeatSelection());
    }

    @Override
    public void onTimerActionTypeClicked() {
        startActivityForResult(new Intent(this, TimerActionTypeActivity.class), REQUEST_ACTION_TYPE);
    }

    @Override
    public void onTimerActionRepeatClicked() {
        Intent intent = new Intent(this, TimerActionRepeatActivity.class);
        // Passes the current repeat so the repeat screen opens on it.
        intent.putExtra(TimerActionRepeatActivity.EXTRA_REPEAT_MODE, mTimerRepeat);
        startActivityForResult(intent, REQUEST_REPEAT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TimerSetupFragment setupFragment = getSetupFragment();
        // A cancelled result, a result with no data, or a setup screen that is already gone is
        // ignored.
        if (resultCode != Activity.RESULT_OK || data == null || setupFragment == null) {
            return;
        }
        if (requestCode == REQUEST_ACTION_TYPE) {
            // The action type screen answers with either a whole action or an animation id plus
            // its group; the action extra wins, and a missing group extra reads as 0.
            if (data.hasExtra("timer.action")) {
                setupFragment.setActionSelected(data.getParcelableExtra("timer.action"));
            } else if (data.hasExtra("timer.action.animation.id")) {
                setupFragment.setAnimation(data.getIntExtra("timer.action.animation.id", 0),
                        data.getIntExtra("timer.action.animation.group.id", 0));
            }
        } else if (requestCode == REQUEST_REPEAT) {
            // Stored as well as shown, so the next save uses it.
            mTimerRepeat = data.getParcelableExtra(TimerActionRepeatActivity.EXTRA_REPEAT_MODE);
            setupFragment.showRepeatSelected(mTimerRepeat);
        }
    }

    @Override
    public void onTimerActionSavePressed(TimerAction timerAction) {
        timerAction.setRepeat(mTimerRepeat);
        saveTimer(timerAction, true);
    }

    @Override
    public void onTimerActionSwitch(TimerAction timerAction, int position) {
        // Flips the flag in place and saves without closing anything; on success the list is
        // refreshed instead.
        timerAction.setEnabled(!timerAction.isEnabled());
        saveTimer(timerAction, false);
    }

    /**
     * Saves the timer on the server, then schedules the server's copy on the lamp.
     */
    private void saveTimer(final TimerAction timerAction, final boolean closeSetup) {
        // restartLoader discards any earlier loader with this id, so only the latest save delivers
        // a result.
        getSupportLoaderManager().restartLoader(LoaderIds.SAVE_TIMER, null,
                new LoaderManager.LoaderCallbacks<CreateOrUpdateTimerDto>() {
                    @Override
                    public Loader<CreateOrUpdateTimerDto> onCreateLoader(int id, Bundle args) {
                        return new SaveTimerLoader(TimerActivity.this, timerAction);
                    }

                    @Override
                    public void onLoadFinished(Loader<CreateOrUpdateTimerDto> loader, CreateOrUpdateTimerDto data) {
                        destroyLoaderLater(LoaderIds.SAVE_TIMER);
                        // A null reply or one without a timer counts as failure: nothing is
                        // scheduled and the setup screen stays open.
                        if (data == null || data.getTimer() == null) {
                            Toast.makeText(TimerActivity.this, R.string.timer_save_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The action is rebuilt from the server's copy, and the weather already on
                        // the local weather action is carried onto it. When that weather is
                        // non-null, scheduleOnLamp sends at once instead of fetching again.
                        TimerAction savedAction = TimerAction.newInstance(data.getTimer());
                        if (savedAction instanceof TimerWeatherAction && timerAction instanceof TimerWeatherAction) {
                            ((TimerWeatherAction) savedAction).setWeather(((TimerWeatherAction) timerAction).getWeather());
                        }
                        scheduleOnLamp(savedAction);
                        // A save from setup goes back to the list; a switch toggle only refreshes
                        // the list.
                        if (closeSetup) {
                            getSupportFragmentManager().popBackStack();
                        } else {
                            refreshTimerList();
                        }
                    }

                    @Override
                    public void onLoaderReset(Loader<CreateOrUpdateTimerDto> loader) {
                    }
                });
    }

    /**
     * Removes the timer from the server, and from the lamp by scheduling it there disabled.
     */
    @Override
    public void onTimerActionRemoved(final TimerAction timerAction, int position) {
        getSupportLoaderManager().restartLoader(LoaderIds.REMOVE_TIMER, null,
                new LoaderManager.LoaderCallbacks<CreateOrUpdateTimerDto>() {
                    @Override
                    public Loader<CreateOrUpdateTimerDto> onCreateLoader(int id, Bundle args) {
                        return new RemoveTimerLoader(TimerActivity.this, timerAction);
                    }

                    @Override
                    public void onLoadFinished(Loader<CreateOrUpdateTimerDto> loader, CreateOrUpdateTimerDto data) {
                        destroyLoaderLater(LoaderIds.REMOVE_TIMER);
                        if (data == null || data.getTimer() == null) {
                            Toast.makeText(TimerActivity.this, R.string.timer_remove_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The lamp's copy is cleared by sending the local action disabled; being
                        // disabled, it never takes the weather branch in scheduleOnLamp.
                        timerAction.setEnabled(false);
                        scheduleOnLamp(timerAction);
                        refreshTimerList();
                    }

                    @Override
                    public void onLoaderReset(Loader<CreateOrUpdateTimerDto> loader) {
                    }
                });
    }

    /**
     * Each loader is dropped once it has delivered.
     */
    private void destroyLoaderLater(final int loaderId) {
        // Posting delays destroyLoader until the current onLoadFinished has returned, so the
        // loader is not torn down from inside its own callback.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                getSupportLoaderManager().destroyLoader(loaderId);
            }
        });
    }

    private void refreshTimerList() {
        TimerListFragment listFragment = (TimerListFragment) getSupportFragmentManager()
                .findFragmentByTag(TimerListFragment.TAG);
        // The list is skipped when it is not resumed, for example while the setup screen covers
        // it.
        if (listFragment != null && listFragment.isResumed()) {
            listFragment.refreshTimerList();
        }
    }

    /**
     * An enabled weather timer needs the weather of the phone's place first; it is fetched through
     * the weather presenter and the timer is sent in onWeatherLoaded.
     */
    private void scheduleOnLamp(TimerAction timerAction) {
        // Example: an enabled weather timer with null weather is parked and weather is requested.
        // A disabled one, or one that already has weather, goes straight to the service.
        if (timerAction instanceof TimerWeatherAction && timerAction.isEnabled()
                && ((TimerWeatherAction) timerAction).getWeather() == null) {
            mWeatherPendingAction = (TimerWeatherAction) timerAction;
            mWeatherPresenter.onWeatherClicked(this);
        } else if (mTimerRequestService != null) {
            mTimerRequestService.sendTimerSchedule(timerAction);
        } else {
            onError();
        }
    }

    @Override
    public void onWeatherLoaded(Weather weather) {
        // A weather result with no pending timer is ignored.
        if (mWeatherPendingAction != null) {
            TimerWeatherAction timerAction = mWeatherPendingAction;
            // The pending timer is cleared before rescheduling. The second scheduleOnLamp call
            // then has weather set, so it sends instead of queueing again.
            mWeatherPendingAction = null;
            if (weather == null) {
                onError();
            } else {
                timerAction.setWeather(weather);
                scheduleOnLamp(timerAction);
            }
        }
    }

    @Override
    public void setPresenter(FunctionContract.WeatherPresenter presenter) {
        mWeatherPresenter = presenter;
    }

    @Override
    public void showWeatherClicked(boolean on) {
        // The timer screen has no weather button to show.
    }

    @Override
    public void showGetLocationFailed() {
        // The pending timer is dropped, so a weather result that arrives later has nothing to
        // schedule.
        mWeatherPendingAction = null;
        Toast.makeText(this, R.string.timer_weather_location_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLocationServiceDisabled() {
        mWeatherPendingAction = null;
        Toast.makeText(this, R.string.timer_weather_location_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void requestLocationPermission() {
        // The pending timer is dropped before the prompt appears, so granting permission does not
        // resume this send.
        mWeatherPendingAction = null;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, 0);
    }

    @Override
    public void onSent() {
        // Called by the bound service through the listener set in onServiceConnected.
        Toast.makeText(this, R.string.timer_sent, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError() {
        // Also used for a missing service and for missing weather, so all three failures show the
        // same message.
        Toast.makeText(this, R.string.timer_send_failed, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Base fragment that binds to SendRequestService and listens for local response broadcasts while
 * attached, and turns the clock, emoji, mood and music display functions on and off through that
 * service. onAttach registers a ResponseBroadcastReceiver and requests the bind, and onDetach
 * undoes both. Commands reach the service only after onServiceConnected has stored it and set
 * mRequestBound. Each xOn method reads the last chosen animation id from Prefs, looks the
 * animation up through getHelper() and marks the function on in Prefs. Plain animations are then
 * sent at once, while binary-data ones are first fetched through a Loader and sent when loading
 * finishes. The response and restore callbacks are empty defaults for subclasses to override.
 */
package com.taltazo.tittle.android.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.taltazo.tittle.android.animation.EmojiAnimation;
import com.taltazo.tittle.android.animation.EmojiGroup;
import com.taltazo.tittle.android.animation.GetEmojiBinaryDataLoader;
import com.taltazo.tittle.android.service.ServicePreferences;
import com.taltazo.tittle.support.service.BundleArgument;
import com.taltazo.tittle.support.service.CommandService;
import com.taltazo.tittle.support.service.ResponseBroadcastReceiver;
import com.taltazo.tittle.support.service.SendRequestService;
import com.taltazo.tittle.support.socket.CommandConnection;
import com.taltazo.tittle.support.utils.BaseSqlFragment;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.constants.LoaderIds;
import com.taltazo.tittle.support.utils.constants.PrefKey;
import com.taltazo.tittle.support.utils.constants.PrefKey.Mode;

public abstract class CommandBaseFragment extends BaseSqlFragment implements ResponseBroadcastReceiver.ResultReceiver,
        ResponseBroadcastReceiver.DeviceCurrentModeListener {
    private static final String TAG = CommandBaseFragment.class.getSimpleName();
    protected Prefs prefs;
    protected CommandConnection connection;
    protected ResponseBroadcastReceiver mCommandResponseReceiver;
    /**
     * Set only by onServiceConnected; every call on mRequestService in this class checks it first,
     * because mRequestService stays null until the first connection.
     */
    protected boolean mRequestBound = false;
    /**
     * Taken from the host in onAttach; stays null when the host does not implement
     * ModeChangeCallback, and is cleared again in onDetach.
     */
    protected ModeChangeCallback mModeChangeCallback;
    protected SendRequestService mRequestService;
    /**
     * Passed to bindService in onStartCommandService and to unbindService in onDetach, so the same
     * instance must be used for both calls.
     */
    private ServiceConnection mCommandConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            CommandService.LocalBinder binder = (CommandService.LocalBinder) service;
            mRequestService = (SendRequestService) binder.getService();
            mRequestBound = true;
            // Must come after setting mRequestBound, since getDeviceCurrentMode does nothing while
            // the flag is false.
            getDeviceCurrentMode();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; mRequestService keeps its old reference but goes unused
            // because every call checks the flag.
            mRequestBound = false;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = Prefs.getInstance();
        connection = CommandConnection.getInstance();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A failed cast is swallowed, so any Context can host the fragment; mModeChangeCallback
        // then simply stays null.
        try {
            mModeChangeCallback = (ModeChangeCallback) context;
        } catch (ClassCastException ignore) {
        }
        // The receiver registration and the service bind started here are paired with the
        // unregister and unbind in onDetach.
        onCreateBroadcastReceiver();
        onStartCommandService();
    }

    private void onStartCommandService() {
        Intent intent = new Intent(getContext(), SendRequestService.class);
        getContext().bindService(intent, mCommandConnection, Context.BIND_AUTO_CREATE);
    }

    private void onCreateBroadcastReceiver() {
        Log.d(TAG, "onCreateBroadcastReceiver: " + toString());
        mCommandResponseReceiver = new ResponseBroadcastReceiver(this);
        // The receiver is handed this fragment, which implements both of its listener interfaces,
        // and gets only local broadcasts matching the EXTRA_RESULT_RECEIVER action.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mCommandResponseReceiver, new IntentFilter(ServicePreferences.EXTRA_RESULT_RECEIVER));
    }

    /**
     * Binary-data animations are fetched asynchronously and reported as started (true) before
     * anything is sent; others are sent directly, giving false when the service is unbound or its
     * call returns false.
     */
    private boolean animationOn(EmojiAnimation emojiAnimation, int position) {
        if (emojiAnimation.isBinaryData()) {
            getAnimationBinaryData(emojiAnimation, position);
            return true;
        }
        return mRequestBound && mRequestService.animationOn(emojiAnimation, prefs.getLastIntensity(), position);
    }

    protected boolean clockOn() {
        // -1 is the default meaning no clock was ever chosen: with no LAST_CLOCK_ID stored, the
        // host is asked to switch to clock mode (flag true) and the method returns false without
        // sending anything.
        if (prefs.getValue(PrefKey.LAST_CLOCK_ID, -1) == -1) {
            mModeChangeCallback.updateMode(Mode.CLOCK, true);
            return false;
        }
        // A null lookup means the helper has no animation for the stored id, which is handled the
        // same way as a missing id.
        EmojiAnimation emojiAnimation = getHelper().getEmojiAnimation(prefs.getValue(PrefKey.LAST_CLOCK_ID, 0));
        if (emojiAnimation == null) {
            mModeChangeCallback.updateMode(Mode.CLOCK, true);
            return false;
        }
        // The pref is set before sending, so clock is recorded as on even if the send below
        // returns false or the service is unbound.
        prefs.setFunctionOn(PrefKey.CLOCK_ON);
        if (emojiAnimation.isBinaryData()) {
            getClockBinaryData(emojiAnimation, EmojiGroup.CLOCK);
            return true;
        }
        return mRequestBound && mRequestService.clockOn(prefs.getLastIntensity(), EmojiGroup.CLOCK, emojiAnimation);
    }

    protected boolean clockOff() {
        return mRequestBound && mRequestService.clockOff();
    }

    /**
     * Same selection steps as clockOn, using LAST_EMOJI_ID and EMOJI_ON, then hands the animation
     * to animationOn with the EMOJI slot.
     */
    protected boolean emojiOn() {
        if (prefs.getValue(PrefKey.LAST_EMOJI_ID, -1) == -1) {
            mModeChangeCallback.updateMode(Mode.EMOJI, true);
            return false;
        }
        EmojiAnimation emojiAnimation = getHelper().getEmojiAnimation(prefs.getValue(PrefKey.LAST_EMOJI_ID, 0));
        if (emojiAnimation == null) {
            mModeChangeCallback.updateMode(Mode.EMOJI, true);
            return false;
        }
        prefs.setFunctionOn(PrefKey.EMOJI_ON);
        return animationOn(emojiAnimation, EmojiGroup.EMOJI);
    }

    /**
     * Clears EMOJI_ON first and always returns true, so the local state reads off even when the
     * service was never told.
     */
    protected boolean emojiOff() {
        prefs.putValue(PrefKey.EMOJI_ON, false);
        if (mRequestBound) {
            mRequestService.animationOff(EmojiGroup.EMOJI);
        }
        return true;
    }

    /**
     * Same steps as emojiOn, using the mood id, MOOD_ON and the MOOD slot.
     */
    protected boolean moodOn() {
        if (prefs.getValue(PrefKey.LAST_MOOD_ID, -1) == -1) {
            mModeChangeCallback.updateMode(Mode.MOOD, true);
            return false;
        }
        EmojiAnimation emojiAnimation = getHelper().getEmojiAnimation(prefs.getValue(PrefKey.LAST_MOOD_ID, 0));
        if (emojiAnimation == null) {
            mModeChangeCallback.updateMode(Mode.MOOD, true);
            return false;
        }
        prefs.setFunctionOn(PrefKey.MOOD_ON);
        return animationOn(emojiAnimation, EmojiGroup.MOOD);
    }

    protected boolean moodOff() {
        prefs.putValue(PrefKey.MOOD_ON, false);
        if (mRequestBound) {
            mRequestService.animationOff(EmojiGroup.MOOD);
        }
        return true;
    }


    /**
     * Like clockOn, but the music command carries the last sensitivity as well as the last
     * intensity.
     */
    protected boolean musicOn() {
        if (prefs.getValue(PrefKey.LAST_MUSIC_ID, -1) == -1) {
            mModeChangeCallback.updateMode(Mode.MUSIC, true);
            return false;
        }
        EmojiAnimation emojiAnimation = getHelper().getEmojiAnimation(prefs.getValue(PrefKey.LAST_MUSIC_ID, 0));
        if (emojiAnimation == null) {
            mModeChangeCallback.updateMode(Mode.MUSIC, true);
            return false;
        }
        prefs.setFunctionOn(PrefKey.MUSIC_ON);
        if (emojiAnimation.isBinaryData()) {
            getMusicBinaryData(emojiAnimation);
            return true;
        }
        return mRequestBound && mRequestService.musicOn(prefs.getLastIntensity(), prefs.getLastSensitivity(), emojiAnimation);
    }

    /**
     * Unlike emojiOff and moodOff, this leaves MUSIC_ON untouched and returns false when unbound;
     * clockOff behaves the same way.
     */
    protected boolean musicOff() {
        return mRequestBound && mRequestService.musicOff();
    }

    private void getMusicBinaryData(final EmojiAnimation emojiAnimation) {
        // All three binary-data fetches use the one GET_EMOJI_BINARY_DATA id, and restartLoader
        // discards any pending load under that id, so a new fetch replaces one still in flight.
        getLoaderManager().restartLoader(LoaderIds.GET_EMOJI_BINARY_DATA, new Bundle(), new LoaderManager.LoaderCallbacks<EmojiAnimation>() {

            @Override
            public Loader<EmojiAnimation> onCreateLoader(int id, Bundle args) {
                return new GetEmojiBinaryDataLoader(getContext(), emojiAnimation);
            }

            @Override
            public void onLoadFinished(Loader<EmojiAnimation> loader, EmojiAnimation emojiAnimation) {
                // Destroying the finished loader stops LoaderManager from delivering the same
                // result again later.
                getLoaderManager().destroyLoader(loader.getId());
                if (emojiAnimation != null) {
                    // The loaded animation is saved through the helper before the service receives
                    // it, which happens only once the service is bound.
                    getHelper().saveEmojiAnimation(emojiAnimation);
                    if (mRequestBound) mRequestService.musicOn(prefs.getLastIntensity(), prefs.getLastSensitivity(), emojiAnimation);
                }
            }

            @Override
            public void onLoaderReset(Loader<EmojiAnimation> loader) {
            }
        });
    }

    /**
     * Goes through startService with a CHECK_FIRMWARE action instead of the bound instance, so
     * binding is not needed; it runs when the link is up or a device is at least known.
     */
    protected void checkDeviceFirmwareVersion() {
        if (connection.isConnected() || connection.getDevice() != null) {
            Intent checkFirmware = new Intent(getContext(), SendRequestService.class);
            checkFirmware.putExtra(BundleArgument.Service.ACTION, BundleArgument.Service.Action.CHECK_FIRMWARE);
            getContext().startService(checkFirmware);
        }
    }

    /**
     * Requires both the bound service and a live connection, so a call before binding or while
     * disconnected is a no-op.
     */
    protected void getDeviceCurrentMode() {
        if (mRequestBound && connection.isConnected()) {
            mRequestService.onStartGetCurrentMode();
        }
    }

    /**
     * Fetches the clock animation's binary data under the shared loader id, saves the result and
     * then turns the clock on with the last intensity.
     */
    protected void getClockBinaryData(final EmojiAnimation emojiAnimation, final int position) {
        getLoaderManager().restartLoader(LoaderIds.GET_EMOJI_BINARY_DATA, new Bundle(), new LoaderManager.LoaderCallbacks<EmojiAnimation>() {

            @Override
            public Loader<EmojiAnimation> onCreateLoader(int id, Bundle args) {
                return new GetEmojiBinaryDataLoader(getContext(), emojiAnimation);
            }

            @Override
            public void onLoadFinished(Loader<EmojiAnimation> loader, EmojiAnimation animation) {
                // Destroying by the shared id has the same effect as using loader.getId().
                getLoaderManager().destroyLoader(LoaderIds.GET_EMOJI_BINARY_DATA);
                if (animation != null) {
                    getHelper().saveEmojiAnimation(animation);
                    if (mRequestBound) mRequestService.clockOn(prefs.getLastIntensity(), EmojiGroup.CLOCK, emojiAnimation);
                }
            }

            @Override
            public void onLoaderReset(Loader<EmojiAnimation> loader) {
            }
        });
    }

    /**
     * Same loader flow for emoji and mood; position is the EmojiGroup slot passed on to
     * animationOn.
     */
    protected void getAnimationBinaryData(final EmojiAnimation emojiAnimation, final int position) {
        getLoaderManager().restartLoader(LoaderIds.GET_EMOJI_BINARY_DATA, new Bundle(), new LoaderManager.LoaderCallbacks<EmojiAnimation>() {

            @Override
            public Loader<EmojiAnimation> onCreateLoader(int id, Bundle args) {
                return new GetEmojiBinaryDataLoader(getContext(), emojiAnimation);
            }

            @Override
            public void onLoadFinished(Loader<EmojiAnimation> loader, EmojiAnimation animation) {
                getLoaderManager().destroyLoader(LoaderIds.GET_EMOJI_BINARY_DATA);
                if (animation != null) {
                    getHelper().saveEmojiAnimation(animation);
                    if (mRequestBound) mRequestService.animationOn(emojiAnimation, prefs.getLastIntensity(), position);
                }
            }

            @Override
            public void onLoaderReset(Loader<EmojiAnimation> loader) {
            }
        });
    }

    /**
     * Drops the host callback and unregisters the receiver, but unbinds only when
     * onServiceConnected has set mRequestBound.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mModeChangeCallback = null;
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mCommandResponseReceiver);
        if (mRequestBound) {
            getContext().unbindService(mCommandConnection);
            mRequestBound = false;
        }
    }

    /**
     * This and the callbacks below are empty defaults; subclasses override only the ones they
     * react to.
     */
    @Override
    public void onHandleLampActionResult(boolean isLampOn) {
    }

    @Override
    public void onHandleClockOn() {
    }

    @Override
    public void onHandleClockOff() {
    }

    @Override
    public void onHandleEmojiOff() {
    }

    @Override
    public void onHandleEmojiOn() {
    }

    @Override
    public void onHandleMoodOff() {
    }

    @Override
    public void onHandleMoodOn() {
    }

    @Override
    public void onHandleMusicOn() {
    }

    @Override
    public void onHandleMusicOff() {
    }

    @Override
    public void onCurrentModeGot() {
    }

    @Override
    public void restoreEmojiStateFromTittle(int emojiId) {

    }

    @Override
    public void restoreMoodStateFromTittle(int moodId) {

    }

    @Override
    public void restoreClockStateFromTittle(int clockId) {

    }

    @Override
    public void restoreMusicStateFromTittle(int musicId) {

    }
}

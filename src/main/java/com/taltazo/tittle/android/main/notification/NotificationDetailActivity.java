/*
 * Shows one animation share notification passed in the intent, and lets the user play the shared
 * animation through SendRequestService. onCreate binds views, reads the notification, fills the
 * static fields and starts GetShareAnimationDetailLoader. Only that loader's callback makes the
 * play card's parent visible and sets mAnimation, and it does so when an animation arrives. The
 * service is bound and the local broadcast receiver registered in onResume, and both are undone in
 * onPause. A tap or long press on the play card toggles playback; a binary animation without bytes
 * is first fetched with GetEmojiBinaryDataLoader.
 */
package com.taltazo.tittle.android.main.notification;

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
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.animation.EmojiAnimation;
import com.taltazo.tittle.android.animation.EmojiGroup;
import com.taltazo.tittle.android.animation.GetEmojiBinaryDataLoader;
import com.taltazo.tittle.android.service.ServicePreferences;
import com.taltazo.tittle.support.service.CommandService;
import com.taltazo.tittle.support.service.ResponseBroadcastReceiver;
import com.taltazo.tittle.support.service.SendRequestService;
import com.taltazo.tittle.support.utils.BaseSqlActivity;
import com.taltazo.tittle.support.utils.DatabaseHelper;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.ViewDisplayUtils;
import com.taltazo.tittle.support.utils.constants.LoaderIds;
import com.taltazo.tittle.support.utils.constants.PrefKey;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class NotificationDetailActivity extends BaseSqlActivity<DatabaseHelper> implements ResponseBroadcastReceiver.ResultReceiver {

    /**
     * Intent key under which callers must pass the AnimationShareNotification as a Parcelable;
     * without it, getNotificationFromIntent throws.
     */
    public static final String EXTRA_NOTIFICATION = "notification";
    private static final String TAG = NotificationDetailActivity.class.getSimpleName();
    @BindView(R.id.animation_share_detail_back_button)
    ImageButton vBtnBack;
    @BindView(R.id.animation_share_detail_timestamp)
    TextView vTextTimestamp;
    @BindView(R.id.animation_share_detail_emoji_name)
    TextView vTextEmojiName;
    @BindView(R.id.animation_share_detail_emoji_thumb)
    ImageView vImageEmojiThumb;
    @BindView(R.id.animation_share_detail_friend_name)
    TextView vTextFriendName;
    @BindView(R.id.animation_share_detail_friend_thumb)
    CircleImageView vImageFriendThumb;
    @BindView(R.id.animation_share_detail_message)
    TextView vTextMessage;
    @BindView(R.id.animation_share_notification_detail_play)
    CardView vBtnAnimationPlay;
    @BindView(R.id.animation_share_notification_detail_play_image)
    ImageView vImageAnimationPlay;
    @BindView(R.id.animation_share_notification_detail_action)
    CardView vBtnAnimationAction;
    @BindView(R.id.animation_share_notification_detail_action_image)
    ImageView vImageAnimationAction;
    private AnimationShareNotification mNotification;
    private Prefs prefs;
    /**
     * Set only by the share-detail loader callback; it stays null until that callback receives an
     * animation.
     */
    private EmojiAnimation mAnimation;
    /**
     * Turns raw touches on the play card into single-tap and long-press callbacks.
     */
    private GestureDetectorCompat mDetector;
    /**
     * Stores the service instance and maintains the bound flag that animationOn and animationOff
     * check before calling the service.
     */
    private ServiceConnection mCommandConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to the service; cast the IBinder and get the service instance
            CommandService.LocalBinder binder = (CommandService.LocalBinder) service;
            mRequestService = (SendRequestService) binder.getService();
            mRequestBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mRequestBound = false;
        }
    };
    /**
     * True from onServiceConnected until onPause unbinds or the service disconnects.
     */
    private boolean mRequestBound = false;
    private SendRequestService mRequestService;
    private ResponseBroadcastReceiver mCommandResponseReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        ButterKnife.bind(this);

        prefs = Prefs.getInstance();

        mNotification = getNotificationFromIntent();

        mCommandResponseReceiver = new ResponseBroadcastReceiver(this);

        // A confirmed single tap and a long press both toggle playback; onSingleTapConfirmed waits
        // out the double-tap window before firing.
        mDetector = new GestureDetectorCompat(this,new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {
                onAnimationPlayClicked();
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                onAnimationPlayClicked();
                return true;
            }
        });

        vBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vBtnAnimationPlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                 return mDetector.onTouchEvent(motionEvent);
            }
        });

        // Static fields are filled before the request starts, so the screen has content while the
        // animation detail loads.
        onDisplayNotificationDetail();

        getShareAnimationDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "onCreateBroadcastReceiver: " + toString());
        // Registration here is paired with unregistration in onPause, so the receiver is active
        // only while the activity is resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mCommandResponseReceiver,
                new IntentFilter(ServicePreferences.EXTRA_RESULT_RECEIVER));
        Intent intent = new Intent(this, SendRequestService.class);
        // BIND_AUTO_CREATE creates the service if needed; mRequestBound becomes true later, in
        // onServiceConnected.
        bindService(intent, mCommandConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommandResponseReceiver);
        // The flag is cleared here because onServiceDisconnected is not called for a deliberate
        // unbind.
        if (mRequestBound) {
            unbindService(mCommandConnection);
            mRequestBound = false;
        }
    }

    /**
     * The play image's selected state is the on/off toggle. Turning on raises the card shadow from
     * 0 to 20, stores the emoji id in Prefs, records the animation as recent in the database and
     * starts playback. Turning off lowers the shadow back to 0 and stops the emoji animation.
     */
    private void onAnimationPlayClicked(){
        vImageAnimationPlay.setSelected(!vImageAnimationPlay.isSelected());

        if(vImageAnimationPlay.isSelected()){
            ViewDisplayUtils.onCreateShadowAnimator(vBtnAnimationPlay,0,20).start();
            prefs.putValue(PrefKey.LAST_EMOJI_ID, mAnimation.getId());
            getHelper().saveRecentAnimations(mAnimation,EmojiGroup.EMOJI);
            animationOn(mAnimation, EmojiGroup.EMOJI);
        }else{
            ViewDisplayUtils.onCreateShadowAnimator(vBtnAnimationPlay,20,0).start();
            animationOff(EmojiGroup.EMOJI);
        }

    }

    private boolean animationOff(int type) {
        boolean result = false;
        // Returns false when no service is bound.
        if (mRequestBound) result = mRequestService.animationOff(type);
        return result;
    }

    private boolean animationOn(EmojiAnimation emojiAnimation, int type) {
        boolean result = true;
        // A binary animation whose bytes are null or empty must be downloaded first; playback then
        // starts from the loader callback, and this method returns true right away.
        if (emojiAnimation.isBinaryData()
                && (emojiAnimation.getBinaryByte() == null || emojiAnimation.getBinaryByte().length == 0)) {

            getAnimationBinaryData(emojiAnimation, type);

        } else {
            if (mRequestBound) {
                // Plays at the last intensity stored in Prefs, and returns false when no service
                // is bound.
                result = mRequestService.animationOn(emojiAnimation, prefs.getLastIntensity(), type);
            } else {
                result = false;
            }
        }

        return result;
    }

    private void getAnimationBinaryData(final EmojiAnimation emojiAnimation, final int type) {

        // restartLoader drops any earlier fetch under the same id, so only the latest request
        // delivers a result.
        getSupportLoaderManager().restartLoader(LoaderIds.GET_EMOJI_BINARY_DATA, new Bundle(), new LoaderManager.LoaderCallbacks<EmojiAnimation>() {
            @Override
            public Loader<EmojiAnimation> onCreateLoader(int i, Bundle bundle) {
                return new GetEmojiBinaryDataLoader(NotificationDetailActivity.this, emojiAnimation);
            }

            @Override
            public void onLoadFinished(Loader<EmojiAnimation> loader, EmojiAnimation animation) {
                // A null result means nothing is saved or played.
                if (animation != null) {
                    NotificationDetailActivity.this.getHelper().saveEmojiAnimation(animation);
                    NotificationDetailActivity.this.mRequestService.animationOn(emojiAnimation, prefs.getLastIntensity(), type);
                }
            }

            @Override
            public void onLoaderReset(Loader<EmojiAnimation> loader) {

            }
        });
    }

    private void getShareAnimationDetail(){
        // Each onCreate restarts this loader, so the request runs again after the activity is
        // recreated.
        getSupportLoaderManager().restartLoader(LoaderIds.GET_SHARE_ANIMATION,null,new LoaderManager.LoaderCallbacks<GetShareAnimationDetailResponse>() {
            @Override
            public Loader<GetShareAnimationDetailResponse> onCreateLoader(int id, Bundle args) {
                return new GetShareAnimationDetailLoader(NotificationDetailActivity.this,mNotification.getUuid());
            }

            @Override
            public void onLoadFinished(Loader<GetShareAnimationDetailResponse> loader, GetShareAnimationDetailResponse data) {
                // A null response and an empty one (no token, failed call, or no animation in the
                // body) both go to onLoaderError.
                if(data != null && data.getAnimation() != null){
                    ((View) vBtnAnimationPlay.getParent()).setVisibility(View.VISIBLE);
                    mAnimation = data.getAnimation();
                }else onLoaderError();
            }

            @Override
            public void onLoaderReset(Loader<GetShareAnimationDetailResponse> loader) {

            }
        });
    }

    /**
     * The shared animation could not be fetched (e.g. it was deleted): the play card stays hidden.
     */
    private void onLoaderError() {
        Log.w(TAG, "No shared animation for " + mNotification.getUuid());
    }

    @Override
    public void onHandleLampActionResult(boolean isOn) {

    }

    @Override
    public void onHandleMoodOn() {

    }

    @Override
    public void onHandleMoodOff() {

    }

    @Override
    public void onHandleClockOn() {

    }

    @Override
    public void onHandleClockOff() {

    }

    @Override
    public void onHandleEmojiOn() {

    }

    @Override
    public void onHandleEmojiOff() {

    }

    @Override
    public void onHandleMusicOn() {

    }

    @Override
    public void onHandleMusicOff() {

    }

    private void onDisplayNotificationDetail() {
        // The emoji thumbnail is loaded only when a URL is present; the avatar is requested every
        // time.
        if(!TextUtils.isEmpty(mNotification.getEmojiImage()))Picasso.with(this).load(mNotification.getEmojiImage()).into(vImageEmojiThumb);
        Picasso.with(this).load(mNotification.getAvatar()).into(vImageFriendThumb);
        vTextEmojiName.setText(mNotification.getEmojiName());
        vTextFriendName.setText(mNotification.getFriendName());
        vTextMessage.setText(mNotification.getMessage());
        vTextTimestamp.setText(mNotification.getUpdatedAtInFormat(this, R.string.animation_share_detail_timestamp_format));
        // Default emojis get a folder icon that opens NotificationEmojiActivity with mAnimation
        // serialized to JSON by Gson; other emojis get a download icon.
        if (mNotification.isDefaultEmoji()) {
            vImageAnimationAction.setImageResource(R.drawable.animation_share_folder);
            vBtnAnimationAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent detailIntent = new Intent(NotificationDetailActivity.this,NotificationEmojiActivity.class);
                    detailIntent.putExtra(NotificationEmojiActivity.EXTRA_ANIMATION,new Gson().toJson(mAnimation));
                    startActivity(detailIntent);
                }
            });
        } else {
            vImageAnimationAction.setImageResource(R.drawable.animation_share_download);
            vBtnAnimationAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    private AnimationShareNotification getNotificationFromIntent() {
        // A missing extra is treated as a programming error, so the activity fails at creation
        // instead of showing empty fields.
        if (!getIntent().hasExtra(EXTRA_NOTIFICATION)) {
            throw new RuntimeException("AnimationShareNotification must pass into " + toString());
        }
        return getIntent().getParcelableExtra(EXTRA_NOTIFICATION);
    }
}

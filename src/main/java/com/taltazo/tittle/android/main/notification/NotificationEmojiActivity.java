/*
 * Shows a single emoji animation that arrives through a notification intent. onCreate decodes the
 * animation from the JSON extra, then adds an AnimationFragment for the emoji group under this
 * class's tag. onResume finds that fragment by the same tag and tells it to select the decoded
 * animation's group. An intent without the extra stops creation with a RuntimeException.
 */
package com.taltazo.tittle.android.main.notification;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.animation.AnimationFragment;
import com.taltazo.tittle.android.animation.EmojiAnimation;
import com.taltazo.tittle.android.animation.EmojiGroup;
import com.taltazo.tittle.android.main.ModeChangeCallback;
import com.taltazo.tittle.support.utils.BaseSqlActivity;
import com.taltazo.tittle.support.utils.DatabaseHelper;
import com.google.gson.Gson;

/**
 * Only for display emoji from notification
 */
public class NotificationEmojiActivity extends BaseSqlActivity<DatabaseHelper>
        implements ModeChangeCallback {
    /**
     * Intent extra key. Its value must be the EmojiAnimation serialized as a JSON string.
     */
    public static final String EXTRA_ANIMATION = "animation";

    /**
     * Also the fragment tag, which ties the transaction in onCreate to the lookup in onResume.
     */
    private static final String TAG = NotificationEmojiActivity.class.getSimpleName();
    private EmojiAnimation mAnimation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up content view
        setContentView(R.layout.activity_fragment_container);

        // Decoded before the fragment transaction, so a missing extra throws before any fragment
        // is added.
        mAnimation = getEmojiAnimation();

        // Create animation fragment for displaying animations
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container, AnimationFragment.newInstance(getString(R.string.main_emoji),
                        EmojiGroup.EMOJI), NotificationEmojiActivity.TAG)
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null when no fragment with this tag is in the manager; selection is then skipped.
        AnimationFragment fragment= (AnimationFragment)getSupportFragmentManager().findFragmentByTag(NotificationEmojiActivity.TAG);
        if(fragment != null)
        fragment.selectAnimationGroup(mAnimation.getGroupId());
    }

    private EmojiAnimation getEmojiAnimation() {
        if (!getIntent().hasExtra(EXTRA_ANIMATION)) {
            throw new RuntimeException(AnimationShareNotification.class.getSimpleName() + " must pass into " + toString());
        }

        // Gson maps JSON fields onto EmojiAnimation fields by name; a null extra string yields a
        // null result.
        Gson gson = new Gson();
        // Animation is passed to the activity as JSON
        return gson.fromJson(getIntent().getStringExtra(EXTRA_ANIMATION), EmojiAnimation.class);
    }

    @Override
    public void updateMode(int mode, boolean isAutoChangePage) {

    }
}

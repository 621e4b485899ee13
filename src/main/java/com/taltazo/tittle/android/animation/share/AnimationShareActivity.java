/*
 * Shows one animation, chosen by the id and type in the launching intent, and lets the user send
 * it to selected friends with an optional message. AnimationShareFragment reports each change of
 * friend selection and message text through listener callbacks, and the activity stores them in
 * mFriendUids and message. The send button restarts AnimationShareLoader, whose request is built
 * from those fields when the loader is created. A successful reply swaps the container to
 * AnimationShareSuccessFragment with the same type, while a failure shows an alert and keeps the
 * form.
 */
package com.taltazo.tittle.android.animation.share;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.animation.EmojiAnimation;
import com.taltazo.tittle.android.animation.EmojiGroup;
import com.taltazo.tittle.support.utils.BaseSqlActivity;
import com.taltazo.tittle.support.utils.DatabaseHelper;
import com.taltazo.tittle.support.utils.constants.LoaderIds;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AnimationShareActivity extends BaseSqlActivity<DatabaseHelper> implements AnimationShareFragment.OnAnimationShareActionListener, LoaderManager.LoaderCallbacks<AnimationShareResponse> {
    /**
     * Required intent extra: if it is absent, onDisplayAnimationFromIntent throws a
     * RuntimeException before anything is shown.
     */
    public static final String EXTRA_ANIMATION_ID = "animation_id";

    /**
     * Also required; AnimationShareSuccessFragment reuses this key for its own argument.
     */
    public static final String EXTRA_ANIMATION_TYPE = "animation_type";

    @BindView(R.id.animation_share_back_button)
    ImageButton vBtnAnimationShareBack;

    @BindView(R.id.animation_share_image)
    ImageView vImageAnimation;

    @BindView(R.id.animation_share_name)
    TextView vTextAnimationName;

    @BindView(R.id.animation_share_title)
    TextView vTextAnimationShareTitle;

    @BindView(R.id.animation_share_send_button)
    Button vBtnAnimationSend;

    /**
     * Loaded from the database helper once per onCreate; its id goes into every share request.
     */
    private EmojiAnimation animation;
    /**
     * Stays null until the fragment reports its first friend tap.
     */
    private List<String> mFriendUids;
    private String message;
    private int mType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_animation);
        ButterKnife.bind(this);

        // Must run after ButterKnife.bind because it writes into the bound views.
        onDisplayAnimationFromIntent();
        // Starts as an empty string, so a send before any typing carries "" rather than null.
        message = "";

        vBtnAnimationShareBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vBtnAnimationSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptAnimationShare();
            }
        });

        // Uses replace, so the container holds one fragment; onLoadFinished later swaps in the
        // success fragment the same way.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new AnimationShareFragment(), AnimationShareFragment.TAG).commit();
    }

    /**
     * Uses restartLoader rather than initLoader, so each press drops the previous loader and posts
     * again with the current message and friends instead of returning the earlier result.
     */
    private void attemptAnimationShare() {
        if (animation != null || mFriendUids.size() > 0) {
            getSupportLoaderManager().restartLoader(LoaderIds.ANIMATION_SHARE, null, this);
        }
    }

    private void onDisplayAnimationFromIntent() {
        if (!getIntent().hasExtra(EXTRA_ANIMATION_ID)) throw new RuntimeException("No animation id passed into AnimationShareActivity");
        if (!getIntent().hasExtra(EXTRA_ANIMATION_TYPE)) throw new RuntimeException("No animation type passed into AnimationShareActivity");
        // The default of 0 is not reached for a missing key, because both extras are checked
        // above.
        int id = getIntent().getIntExtra(EXTRA_ANIMATION_ID, 0);
        mType = getIntent().getIntExtra(EXTRA_ANIMATION_TYPE, 0);
        animation = getHelper().getEmojiAnimation(id);

        String path = animation.getImage();
        // A null or empty image path falls back to the bundled drawable.
        if (!TextUtils.isEmpty(path)) {
            Picasso.with(this).load(path).into(vImageAnimation);
        } else {
            Picasso.with(this).load(R.drawable.my_emoji).into(vImageAnimation);
        }

        vTextAnimationName.setText(animation.getName());
        // Type 0 is an emoji animation, type 1 a mood lighting animation
        if (mType == EmojiGroup.EMOJI) {
            vTextAnimationShareTitle.setText(R.string.animation_share_emoji_title);
        } else if (EmojiGroup.MOOD == mType) {
            vTextAnimationShareTitle.setText(R.string.animation_share_mood_title);
        }
    }

    @Override
    public void onFriendClicked(List<String> selectedFriendUids) {
        mFriendUids = selectedFriendUids;
        // INVISIBLE rather than GONE keeps the button's space in the layout when nothing is
        // selected.
        if (selectedFriendUids.size() > 0) {
            vBtnAnimationSend.setVisibility(View.VISIBLE);
        } else {
            vBtnAnimationSend.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onMessageChanged(String message) {
        this.message = message;
    }

    @Override
    public Loader<AnimationShareResponse> onCreateLoader(int id, Bundle args) {
        // Reads message, animation and mFriendUids at creation time; because each send restarts
        // the loader, the request reflects the state at the moment of that press.
        return new AnimationShareLoader(this, new AnimationShareRequest(message, animation.getId(), mFriendUids));
    }

    @Override
    public void onLoadFinished(Loader<AnimationShareResponse> loader, AnimationShareResponse data) {
        if (data.isSuccess()) {
            // commitAllowingStateLoss is used because the network reply can arrive after the
            // activity state is saved, where a plain commit throws IllegalStateException.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, AnimationShareSuccessFragment.newInstance(mType), AnimationShareSuccessFragment.TAG).commitAllowingStateLoss();
        } else {
            // Only a dialog is shown, so the user can press send again.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.animation_share_failed)
                    .setPositiveButton(android.R.string.ok, null)
                    .create().show();
        }
    }

    @Override
    public void onLoaderReset(Loader<AnimationShareResponse> loader) {

    }
}

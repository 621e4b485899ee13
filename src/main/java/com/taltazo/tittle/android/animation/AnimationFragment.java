/*
 * Shows one kind of animation (the type given in the arguments) as two grids: a grid of animation
 * groups on top and a grid of that group's animations below. A loader fetches the groups and picks
 * the group to show. Animations come from the helper first, and a second loader fetches them when
 * that list is empty or the user pulls to refresh. Tapping an animation saves its id as the last
 * one for the type and turns that function on. Tapping it again turns the function off. After each
 * list change, selectPlayingAnimation marks whichever animation is currently playing.
 */
package com.taltazo.tittle.android.animation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.animation.emoji.AnimationGridAdapter;
import com.taltazo.tittle.android.animation.emoji.EmojiGroupAdapterCallback;
import com.taltazo.tittle.android.animation.share.AnimationShareActivity;
import com.taltazo.tittle.android.main.CommandBaseFragment;
import com.taltazo.tittle.support.control.RecyclerItemClickListener;
import com.taltazo.tittle.support.utils.constants.LoaderIds;
import com.taltazo.tittle.support.utils.constants.PrefKey;
import com.taltazo.tittle.support.view.recyclerview.ItemOffsetDecoration;
import com.google.gson.Gson;

import java.util.List;

public class AnimationFragment extends CommandBaseFragment implements EmojiGroupAdapterCallback {
    /**
     * Argument keys filled by newInstance; onCreate throws if either is missing.
     */
    protected static final String
            EXTRA_TITLE = "Animation_Fragment_Title",
            EXTRA_TYPE = "Animation_Group_id";
    private static final String TAG = AnimationFragment.class.getSimpleName();
    /**
     * Column count for both grids; onLoadFinished also uses it to decide whether the groups fit in
     * one row.
     */
    private static final int NUM_COLUMNS = 3;

    @BindView(R.id.animation_share_button)
    Button vBtnAnimationShare;
    @BindView(R.id.animation_group_grid)
    RecyclerView vRecyclerAnimationGroup;
    @BindView(R.id.animation_grid)
    RecyclerView vRecyclerAnimation;
    @BindView(R.id.detail_mode_title)
    TextView vTextModeTitle;
    private SwipeRefreshLayout vSwipeRefreshLayout;

    private AnimationGroupGridAdapter mAnimationGroupAdapter;
    protected AnimationGridAdapter mAnimationAdapter;

    private String mTitle;
    /**
     * -1 means no type yet; onCreate rejects it and refreshAnimationFolder() does nothing while it
     * holds.
     */
    private int mType = -1;

    /**
     * The title must be non-empty and the type must not be -1, or onCreate throws.
     */
    public static AnimationFragment newInstance(String title, int type) {
        AnimationFragment fragment = new AnimationFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TITLE, title);
        bundle.putInt(EXTRA_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Position of the last accepted tap, or -1 when a new selection may start; it blocks further
     * selections for 500 ms.
     */
    private int cooldown = -1;
    protected RecyclerView.OnItemTouchListener mItemTouchListener = new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Tapping the cell that is already selected acts as a toggle: the function is switched
            // off and the mark cleared.
            if (mAnimationAdapter.getSelected() == position) {
                onEmojiAnimationUnselected();
                mAnimationAdapter.setSelectedByAnimation(null);
            } else if (cooldown == -1) {
                cooldown = position;
                // After 500 ms this reopens the cooldown and hides the spinner shown below.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cooldown = -1;
                        mAnimationAdapter.showSpinner(false);
                    }
                }, 500);
                // Saves the id and turns the function on before the adapter marks the cell.
                onEmojiAnimationSelected(position);
                EmojiAnimation animation = mAnimationAdapter.getItem(position);

                if (animation != null) {
                    mAnimationAdapter.showSpinner(true);
                    mAnimationAdapter.setSelectedByAnimation(animation);
                }
            }
        }
    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both arguments are checked at creation, so a fragment built without newInstance fails
        // here rather than later.
        mTitle = getArguments().getString(EXTRA_TITLE);
        if (TextUtils.isEmpty(mTitle)) {
            throw new RuntimeException("Must provide a title for AnimationFragment");
        }

        mType = getArguments().getInt(EXTRA_TYPE, -1);
        if (mType == -1) {
            throw new RuntimeException("Must provide emoji type for AnimationFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_animation, container, false);
        // Fills the four @BindView fields through the generated AnimationFragment_ViewBinding.
        ButterKnife.bind(this, layout);
        return layout;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        vTextModeTitle.setText(mTitle);
        // The swipe layout and both adapters must exist before the first load, because the loader
        // callbacks use all three.
        onCreateSwipeRefreshLayout(view);
        onCreateAnimationGroupGridLayout();
        onCreateAnimationGridLayout();

        refreshAnimationFolder();
        // Opens the share screen with the selected animation's id and this fragment's type.
        vBtnAnimationShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AnimationShareActivity.class);
                intent.putExtra(AnimationShareActivity.EXTRA_ANIMATION_ID, mAnimationAdapter.getItem(mAnimationAdapter.getSelected()).getId());
                intent.putExtra(AnimationShareActivity.EXTRA_ANIMATION_TYPE, mType);
                startActivity(intent);
            }
        });
    }

    /**
     * Checks the on-flags in a fixed order (clock, music, emoji, mood). The first flag that is on
     * decides whose last id is looked up, and an unsaved id defaults to 0. If no flag is on or no
     * animation is found, the current mark is left as is.
     */
    private void selectPlayingAnimation() {
        EmojiAnimation animation = null;
        if (prefs.getValue(PrefKey.CLOCK_ON, false))
            animation = getHelper().getEmojiAnimation(prefs.getValue(PrefKey.LAST_CLOCK_ID, 0));
        else if (prefs.getValue(PrefKey.MUSIC_ON, false))
            animation = getHelper().getEmojiAnimation(prefs.getValue(PrefKey.LAST_MUSIC_ID, 0));
        else if (prefs.getValue(PrefKey.EMOJI_ON, false))
            animation = getHelper().getEmojiAnimation(prefs.getValue(PrefKey.LAST_EMOJI_ID, 0));
        else if (prefs.getValue(PrefKey.MOOD_ON, false))
            animation = getHelper().getEmojiAnimation(prefs.getValue(PrefKey.LAST_MOOD_ID, 0));

        if (animation != null) {
            mAnimationAdapter.setSelectedByAnimation(animation);
            // Shared only from the list that holds the playing animation.
            showAnimationShareButton(mAnimationAdapter.getSelected() != -1);
            if (animation.getGroupId() == 0)
                mAnimationGroupAdapter.setSelectedByGroupId(animation.getGroupId());
        }
    }

    /**
     * The group grid uses three columns. Next/previous cells are passed on to the cell's own click
     * handler. An empty cell changes nothing but still re-marks the playing animation. A null item
     * at a filled position stands for the recent-animations entry.
     */
    private void onCreateAnimationGroupGridLayout() {
        vRecyclerAnimationGroup.setLayoutManager(new GridLayoutManager(getContext(), NUM_COLUMNS));
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getContext(), R.dimen.item_offset_zero);
        vRecyclerAnimationGroup.addItemDecoration(itemDecoration);
        mAnimationGroupAdapter = new AnimationGroupGridAdapter(getHelper(), mType);
        vRecyclerAnimationGroup.setAdapter(mAnimationGroupAdapter);
        vRecyclerAnimationGroup.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mAnimationGroupAdapter.isNextClicked(position) || mAnimationGroupAdapter.isPreviousClicked(position))
                    view.callOnClick();
                else {
                    if (!mAnimationGroupAdapter.isEmptyClicked(position)) {
                        if (mAnimationGroupAdapter.getItem(position) != null)
                            onEmojiGroupSelected(mAnimationGroupAdapter.getItem(position));
                        else
                            onEmojiGroupRecentSelected();
                        // Clears the old mark, so a position from the previous list does not mark
                        // an unrelated cell; selectPlayingAnimation then re-marks it if present.
                        mAnimationAdapter.setSelectedByAnimation(null);
                    }
                    selectPlayingAnimation();
                }
            }
        }));
    }

    private void onCreateAnimationGridLayout() {
        vRecyclerAnimation.setLayoutManager(new GridLayoutManager(getContext(), NUM_COLUMNS));
        ItemOffsetDecoration animationItemDecor = new ItemOffsetDecoration(getContext(), R.dimen.item_offset_zero);
        vRecyclerAnimation.addItemDecoration(animationItemDecor);
        vRecyclerAnimation.addOnItemTouchListener(mItemTouchListener);
        // The adapter starts with group id -1; onLoadFinished sets the real group id later.
        mAnimationAdapter = new AnimationGridAdapter(getHelper(), -1, mType);
        vRecyclerAnimation.setAdapter(mAnimationAdapter);
    }

    private void onCreateSwipeRefreshLayout(View view) {
        vSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.emoji_group_detail_swipe_layout);
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Makes the next group load fetch animations from the loader even when cached ones
                // already exist.
                isManualRefreshing = true;
                refreshAnimationFolder();
            }
        });

        vSwipeRefreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.theme_red_1));
        vSwipeRefreshLayout.setColorSchemeResources(android.R.color.white);
    }

    /**
     * Clears the mark, hides the share button and stores the mood flag as off.
     */
    @Override
    public void onHandleMoodOff() {
        mAnimationAdapter.setSelectedByAnimation(null);
        showAnimationShareButton(false);
        prefs.putValue(PrefKey.MOOD_ON, false);
    }

    @Override
    public void onHandleEmojiOff() {
        mAnimationAdapter.setSelectedByAnimation(null);
        showAnimationShareButton(false);
        prefs.putValue(PrefKey.EMOJI_ON, false);
    }

    @Override
    public void onHandleEmojiOn() {
        // -1 when no emoji animation was ever chosen; the flag is set on before the saved
        // animation is marked.
        int lastAnimationId = prefs.getValue(PrefKey.LAST_EMOJI_ID, -1);
        prefs.setFunctionOn(PrefKey.EMOJI_ON);
        mAnimationAdapter.setSelectedByAnimation(getHelper().getEmojiAnimation(lastAnimationId));
        // The share button appears only if an id was saved before (-1 means none) and the open list
        // holds that animation.
        showAnimationShareButton(mAnimationAdapter.getSelected() != -1);
    }

    @Override
    public void onHandleMoodOn() {
        int lastAnimationId = prefs.getValue(PrefKey.LAST_MOOD_ID, -1);
        prefs.setFunctionOn(PrefKey.MOOD_ON);
        mAnimationAdapter.setSelectedByAnimation(getHelper().getEmojiAnimation(lastAnimationId));
        showAnimationShareButton(mAnimationAdapter.getSelected() != -1);
    }

    /**
     * Only the EMOJI and MOOD types have a share button; other types leave its visibility
     * unchanged. INVISIBLE keeps the space it takes in the layout.
     */
    private void showAnimationShareButton(boolean isShown) {
        switch (mType) {
            case EmojiGroup.EMOJI:
            case EmojiGroup.MOOD:
                vBtnAnimationShare.setVisibility(isShown ? View.VISIBLE : View.INVISIBLE);
                break;
        }
    }

    public void refreshAnimationFolder() {
        if (mType != -1)
            refreshAnimationFolder(mType);
    }

    /**
     * restartLoader drops any earlier group result and loads again for the current mType. This is
     * also the way to switch this fragment to another type.
     */
    public void refreshAnimationFolder(int type) {
        mType = type;
        getLoaderManager().restartLoader(LoaderIds.GET_EMOJI_GROUP, null, new LoaderManager.LoaderCallbacks<EmojiGroupResponse>() {
            @Override
            public Loader<EmojiGroupResponse> onCreateLoader(int id, Bundle args) {
                return new GetEmojiGroupLoader(getContext(), AnimationFragment.this.getHelper(), mType);
            }

            @Override
            public void onLoadFinished(Loader<EmojiGroupResponse> loader, EmojiGroupResponse data) {
                mAnimationGroupAdapter.refreshData(data.getGroups());
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vRecyclerAnimationGroup.getLayoutParams();
                LinearLayout.LayoutParams animationLayoutParams = (LinearLayout.LayoutParams) vRecyclerAnimation.getLayoutParams();
                // Up to three groups fit in one row, so the grids get weights 1:4 (for example, 3
                // groups give 1:4 and 5 groups give 2:3).
                if (mAnimationGroupAdapter.getItemCount() < NUM_COLUMNS + 1) {
                    layoutParams.weight = 1;
                    animationLayoutParams.weight = 4;
                } else {
                    layoutParams.weight = 2;
                    animationLayoutParams.weight = 3;
                }
                vRecyclerAnimationGroup.setLayoutParams(layoutParams);
                vRecyclerAnimation.setLayoutParams(animationLayoutParams);
                // A selected id of -1 means the recent list. If groups exist but nothing was used
                // recently, the first group is selected instead. Otherwise the recent animations
                // are shown and the playing one is marked.
                if (mAnimationGroupAdapter.getSelectedGroupId() == -1) {
                    List<EmojiAnimation> animations = getHelper().getRecentUsedAnimations(mType);
                    if (data.getGroups() != null && data.getGroups().size() > 0 && (animations == null || animations.size() == 0))
                        mAnimationGroupAdapter.setSelectedByGroupId(data.getGroups().get(0).getId());
                    else {
                        mAnimationAdapter.updateAnimation(getHelper().getRecentUsedAnimations(mType));
                        selectPlayingAnimation();
                    }
                }
                // Runs when a group is selected, including one chosen just above. It shows the
                // cached animations and fetches from the loader when none are cached or the
                // refresh was a manual pull.
                if (data.getGroups() != null && data.getGroups().size() > 0 && mAnimationGroupAdapter.getSelectedGroupId() != -1) {
                    mAnimationAdapter.setGroupId(data.getGroups().get(0).getId());
                    mAnimationAdapter.updateAnimation(getHelper().getEmojiAnimationByGroupId(mAnimationGroupAdapter.getSelectedGroupId()));
                    if (mAnimationAdapter.getItemCount() == 0 || isManualRefreshing)
                        getEmojiAnimation(mAnimationGroupAdapter.getSelectedGroupId());
                }
                vSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onLoaderReset(Loader<EmojiGroupResponse> loader) {

            }
        });
    }

    /**
     * The group id -1 (the recent list) has nothing to fetch. A non-null result replaces the list
     * and re-marks the playing animation; a null result leaves the list as it was.
     */
    private void getEmojiAnimation(final int groupId) {
        if (groupId != -1) {
            vSwipeRefreshLayout.setRefreshing(true);
            getLoaderManager().restartLoader(LoaderIds.GET_EMOJI_ANIMATION, null, new LoaderManager.LoaderCallbacks<EmojiAnimationResponse>() {
                @Override
                public Loader<EmojiAnimationResponse> onCreateLoader(int id, Bundle args) {
                    return new GetEmojiAnimationLoader(getContext(), AnimationFragment.this.getHelper(), groupId);
                }

                @Override
                public void onLoadFinished(Loader<EmojiAnimationResponse> loader, EmojiAnimationResponse data) {
                    if (data != null) {
                        mAnimationAdapter.updateAnimation(data.getAnimations());
                        selectPlayingAnimation();
                    }
                    vSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onLoaderReset(Loader<EmojiAnimationResponse> loader) {

                }
            });
        } else
            vSwipeRefreshLayout.setRefreshing(false);
        // Reset as soon as the load starts, so a manual pull affects only the one group load that
        // led here.
        isManualRefreshing = false;
    }

    private boolean isManualRefreshing;

    /**
     * Destroying both loaders keeps a pending result from replacing the group the user just chose.
     */
    @Override
    public void onEmojiGroupSelected(EmojiGroup emojiGroup) {
        if (emojiGroup != null) {
            Log.d("rush", "group: " + new Gson().toJson(emojiGroup));
            getLoaderManager().destroyLoader(LoaderIds.GET_EMOJI_ANIMATION);
            getLoaderManager().destroyLoader(LoaderIds.GET_EMOJI_GROUP);
            vSwipeRefreshLayout.setRefreshing(false);
            vRecyclerAnimation.scrollToPosition(0);
            selectAnimationGroup(emojiGroup.getId());
        }
    }

    /**
     * Marks the group and shows its cached animations; it fetches from the loader only when none
     * are cached.
     */
    public void selectAnimationGroup(int groupId) {
        mAnimationGroupAdapter.setSelectedByGroupId(groupId);
        mAnimationAdapter.updateAnimation(getHelper().getEmojiAnimationByGroupId(groupId));
        if (mAnimationAdapter.getItemCount() == 0)
            getEmojiAnimation(groupId);
    }

    private void onEmojiGroupRecentSelected() {
        // The group id -1 marks the recent-animations entry.
        mAnimationGroupAdapter.setSelectedByGroupId(-1);
        mAnimationAdapter.updateAnimation(getHelper().getRecentUsedAnimations(mType));
    }

    /**
     * Saves the animation's id under its type's last-id key and turns that type's function on. The
     * share button is shown only for emoji and mood. A null item is only logged.
     */
    private void onEmojiAnimationSelected(int position) {
        EmojiAnimation emojiAnimation = mAnimationAdapter.getItem(position);
        if (emojiAnimation == null)
            Log.d(TAG, "Did not find the selected animation for position: " + position);
        else {
            Log.d(TAG, "animation: " + emojiAnimation.getId() + " " + emojiAnimation.getName());
            switch (mType) {
                case EmojiGroup.EMOJI:
                    prefs.putValue(PrefKey.LAST_EMOJI_ID, emojiAnimation.getId());
                    showAnimationShareButton(true);
                    emojiOn();
                    break;
                case EmojiGroup.MOOD:
                    prefs.putValue(PrefKey.LAST_MOOD_ID, emojiAnimation.getId());
                    moodOn();
                    showAnimationShareButton(true);
                    break;
                case EmojiGroup.MUSIC:
                    prefs.putValue(PrefKey.LAST_MUSIC_ID, emojiAnimation.getId());
                    musicOn();
                    break;
                case EmojiGroup.CLOCK:
                    prefs.putValue(PrefKey.LAST_CLOCK_ID, emojiAnimation.getId());
                    clockOn();
                    break;
            }
        }
    }

    /**
     * Always hides the share button, but switches the function off only while mRequestBound is
     * true.
     */
    private void onEmojiAnimationUnselected() {
        showAnimationShareButton(false);
        if (mRequestBound) {
            switch (mType) {
                case EmojiGroup.EMOJI:
                    emojiOff();
                    break;
                case EmojiGroup.MOOD:
                    moodOff();
                    break;
                case EmojiGroup.MUSIC:
                    musicOff();
                    break;
                case EmojiGroup.CLOCK:
                    clockOff();
                    break;
            }
        }
    }
}

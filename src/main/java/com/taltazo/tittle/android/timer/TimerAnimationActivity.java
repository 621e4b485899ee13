/*
 * Lets the user pick an emoji animation of one kind for a timer and hands its id back to the
 * calling screen. onCreate reads the kind, shows an empty ListView and starts loadAnimations.
 * loadAnimations fetches the groups and then each group's animations on a worker thread, and
 * passes them to showAnimations on the UI thread. A tap runs onAnimationSelected, which may first
 * fetch and save binary data off the UI thread, then sets the result and finishes. mAnimations and
 * the adapter are filled in the same order, so one list position indexes both.
 */
package com.taltazo.tittle.android.timer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.animation.EmojiAnimation;
import com.taltazo.tittle.android.animation.EmojiAnimationResponse;
import com.taltazo.tittle.android.animation.EmojiGroup;
import com.taltazo.tittle.android.animation.EmojiGroupResponse;
import com.taltazo.tittle.android.animation.GetEmojiAnimationLoader;
import com.taltazo.tittle.android.animation.GetEmojiBinaryDataLoader;
import com.taltazo.tittle.android.animation.GetEmojiGroupLoader;
import com.taltazo.tittle.support.utils.BaseSqlActivity;
import com.taltazo.tittle.support.utils.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the animations of one kind ("emojiGroup": 1 mood, 4 clock) from the server and returns
 * the chosen one as "animationId", with the kind as "animationGroup". The loaders store every
 * listed animation in the local database, where the timer screens read it back.
 */
public class TimerAnimationActivity extends BaseSqlActivity<DatabaseHelper> {

    /**
     * Parallel to the adapter's name strings: item i of the list is mAnimations.get(i); it is only
     * replaced on the UI thread, inside showAnimations.
     */
    private final List<EmojiAnimation> mAnimations = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private int mEmojiGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to 1 when the caller sends no kind; the same value goes back to the caller as
        // "animationGroup".
        mEmojiGroup = getIntent().getIntExtra("emojiGroup", 1);
        setTitle(getIntent().getStringExtra("emojiGroupName"));

        ListView vListAnimation = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        vListAnimation.setAdapter(mAdapter);
        vListAnimation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid here because showAnimations fills mAnimations and the
                // adapter together; before loading ends both are empty, so there is nothing to
                // tap.
                onAnimationSelected(mAnimations.get(position));
            }
        });
        setContentView(vListAnimation);

        // Runs after setContentView, so the empty list is on screen while the requests are made.
        loadAnimations();
    }

    private void loadAnimations() {
        // Taken on the UI thread and captured, so the worker thread uses this same helper for
        // every loader.
        final DatabaseHelper helper = getHelper();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<EmojiAnimation> animations = new ArrayList<>();
                // loadInBackground is called directly, so the requests run one after another on
                // this worker thread: one for the groups, then one per group, three in all for two
                // groups.
                EmojiGroupResponse groups = new GetEmojiGroupLoader(TimerAnimationActivity.this, helper, mEmojiGroup)
                        .loadInBackground();
                // A failed or empty group request leaves the list empty, and showAnimations then
                // shows the empty title.
                if (groups != null && groups.getGroups() != null) {
                    for (EmojiGroup group : groups.getGroups()) {
                        EmojiAnimationResponse response = new GetEmojiAnimationLoader(TimerAnimationActivity.this,
                                helper, group.getId()).loadInBackground();
                        // A group whose request fails is skipped; the animations of the other
                        // groups are still collected.
                        if (response != null && response.getAnimations() != null) {
                            animations.addAll(response.getAnimations());
                        }
                    }
                }
                // The adapter and title may only be changed on the UI thread, so the collected
                // list is handed over here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAnimations(animations);
                    }
                });
            }
        }).start();
    }

    /**
     * A binary animation gets its data first, as the lamp needs it when the timer is scheduled.
     */
    private void onAnimationSelected(final EmojiAnimation animation) {
        final DatabaseHelper helper = getHelper();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Animations without binary data need no fetch and return to the caller at once.
                if (animation.isBinaryData()) {
                    EmojiAnimation loaded = new GetEmojiBinaryDataLoader(TimerAnimationActivity.this, animation)
                            .loadInBackground();
                    // When the fetch returns null nothing is saved, but the selection is still
                    // returned below.
                    if (loaded != null) {
                        helper.saveEmojiAnimation(loaded);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent result = new Intent();
                        // Only the id travels back; the caller reads the animation itself from the
                        // local database.
                        result.putExtra("animationId", animation.getId());
                        result.putExtra("animationGroup", mEmojiGroup);
                        setResult(Activity.RESULT_OK, result);
                        finish();
                    }
                });
            }
        }).start();
    }

    private void showAnimations(List<EmojiAnimation> animations) {
        // Clearing first makes each call replace the list instead of appending to it.
        mAnimations.clear();
        mAnimations.addAll(animations);
        mAdapter.clear();
        for (EmojiAnimation animation : animations) {
            mAdapter.add(animation.getName());
        }
        // With nothing to show, this title replaces the one taken from "emojiGroupName".
        if (animations.isEmpty()) {
            setTitle(R.string.timer_animation_empty);
        }
    }
}

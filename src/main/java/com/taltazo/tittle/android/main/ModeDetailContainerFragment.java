/*
 * Shows the animation for the current mode inside a nested container. onCreate fills a static
 * table that maps mode to AnimationFragment for four modes. onModeDetailEnter swaps the mapped
 * fragment in, and onModeDetailExited removes the last one entered. Modes without an entry leave
 * the container unchanged.
 */
package com.taltazo.tittle.android.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.animation.AnimationFragment;
import com.taltazo.tittle.android.animation.EmojiGroup;
import com.taltazo.tittle.support.utils.constants.PrefKey.Mode;

public class ModeDetailContainerFragment extends Fragment {

    /**
     * Static, so all instances share one table; each onCreate replaces the four entries with new
     * fragments.
     */
    private static final SparseArray<Fragment> mFragmentMap = new SparseArray<>();

    /**
     * Stays -1 until the first onModeDetailEnter, and is recorded even for modes that have no
     * entry.
     */
    private int mFragmentKey = -1;

    public static ModeDetailContainerFragment newInstance() {
        return new ModeDetailContainerFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFragmentMap.put(Mode.CLOCK, AnimationFragment.newInstance(getString(R.string.main_clock), EmojiGroup.CLOCK));
        mFragmentMap.put(Mode.EMOJI, AnimationFragment.newInstance(getString(R.string.main_emoji), EmojiGroup.EMOJI));
        mFragmentMap.put(Mode.MOOD, AnimationFragment.newInstance(getString(R.string.main_mood_lighting), EmojiGroup.MOOD));
        mFragmentMap.put(Mode.MUSIC, AnimationFragment.newInstance(getString(R.string.main_music_visualizer), EmojiGroup.MUSIC));

    }

    /**
     * Refreshing on attach covers the first time a fragment is added. At that point the commit in
     * onModeDetailEnter has not run yet, so isAdded is still false there.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (childFragment instanceof AnimationFragment) {
            ((AnimationFragment) childFragment).refreshAnimationFolder();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mode_detail_container, container, false);
    }

    /**
     * Refresh and display the animation for the mode within this fragment.
     *
     * @param mode The mode used to get the animation group type.
     */
    public void onModeDetailEnter(int mode) {
        // Example: for MUSIC entered for the first time, the commit is queued, isAdded is false
        // and onAttachFragment does the refresh. If the fragment is still added from an earlier
        // transaction, it is refreshed right away with the group type for that mode.
        mFragmentKey = mode;

        if (mFragmentMap.get(mode) != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.nested_container, mFragmentMap.get(mode), "ModeDetail")
                    .commit();

            if (mFragmentMap.get(mode).isAdded()) {
                int emojiGroupType = EmojiGroup.emojiGroupTypeForMode(mode);
                ((AnimationFragment) mFragmentMap.get(mode)).refreshAnimationFolder(emojiGroupType);
            }
        }
    }

    /**
     * Nothing is removed unless a mapped mode was entered at some point.
     */
    public void onModeDetailExited() {
        if (mFragmentKey != -1 && mFragmentMap.get(mFragmentKey) != null) {
            getChildFragmentManager().beginTransaction()
                    .remove(mFragmentMap.get(mFragmentKey))
                    .commit();
        }
    }

}

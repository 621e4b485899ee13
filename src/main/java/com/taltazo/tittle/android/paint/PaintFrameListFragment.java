/*
 * Shows the frames of one animation as a horizontal list and passes copy, remove, select and
 * replace requests on to its adapter. The animation travels in the arguments as JSON and is
 * rebuilt in onCreate, so the list edits its own copy. Clicks on items go to the hosting activity,
 * which must implement FrameListItemClickListener. Callers read the frames back with
 * getAnimationFrames.
 */
package com.taltazo.tittle.android.paint;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.animation.AnimationFrame;
import com.taltazo.tittle.android.animation.EmojiAnimation;
import com.taltazo.tittle.support.view.recyclerview.ItemOffsetDecoration;
import com.google.gson.Gson;

import java.util.List;

public class PaintFrameListFragment extends Fragment {

    private static final String EXTRA_ANIMATION = "animation";

    public static final String TAG = PaintFrameListFragment.class.getSimpleName();

    private PaintFrameListAdapter mFrameAdapter;
    private EmojiAnimation mAnimation;

    @BindView(R.id.simple_recycler_list) RecyclerView vListFrame;

    /**
     * Gson turns the animation into a string so it fits in the argument bundle and survives
     * recreation of the fragment.
     */
    public static PaintFrameListFragment newInstance(EmojiAnimation animation) {
        PaintFrameListFragment fragment = new PaintFrameListFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_ANIMATION, new Gson().toJson(animation));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is made here, before any view exists, so the delegate methods work once
        // onCreate has run; selectFrame also needs the list view from onCreateView.
        mFrameAdapter = new PaintFrameListAdapter();
        // Parsing the JSON makes a new EmojiAnimation, so changes in the adapter do not reach the
        // object given to newInstance.
        mAnimation = new Gson().fromJson(getArguments().getString(EXTRA_ANIMATION), EmojiAnimation.class);
        mFrameAdapter.setFrameList(mAnimation.getFrames());
        // The cast throws ClassCastException if the host activity does not implement
        // FrameListItemClickListener.
        mFrameAdapter.setFrameListItemClickListener(((FrameListItemClickListener) getActivity()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_simple_recycler_list, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        vListFrame.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        vListFrame.setAdapter(mFrameAdapter);
        vListFrame.addItemDecoration(new ItemOffsetDecoration(getContext(), R.dimen.item_offset_zero));
    }

    public void copySelectedFrame() {
        mFrameAdapter.copySelectedFrame();
    }

    public void removeSelectedFrame() {
        mFrameAdapter.removeSelectedFrame();
    }

    public AnimationFrame getAnimationFrame() {
        return mFrameAdapter.getItemSelected();
    }

    public void setAnimationFrame(AnimationFrame animationFrame) {
        mFrameAdapter.setFrame(animationFrame);
    }

    public List<AnimationFrame> getAnimationFrames() {
        return mFrameAdapter.getFrames();
    }

    /**
     * Marks the frame in the adapter and then scrolls the list so that the item comes into view.
     */
    public void selectFrame(int position) {
        mFrameAdapter.setSelected(position);
        vListFrame.smoothScrollToPosition(position);
    }

    public int getSelectedPosition() {
        return mFrameAdapter.getSelectedPosition();
    }
}

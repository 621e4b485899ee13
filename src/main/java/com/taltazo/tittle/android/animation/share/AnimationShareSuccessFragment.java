/*
 * Confirmation screen shown after a successful share. newInstance stores the animation type in the
 * fragment arguments, and onViewCreated reads it back to choose the label put into the success
 * string. The button finishes the host activity, which closes the whole share screen.
 */
package com.taltazo.tittle.android.animation.share;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.animation.EmojiGroup;

public class AnimationShareSuccessFragment extends Fragment {
    public static final String TAG = AnimationShareSuccessFragment.class.getSimpleName();

    @BindView(R.id.animation_share_success_button)
    Button vBtnShareSuccess;

    @BindView(R.id.animation_share_success_message)
    TextView vTextShareSuccessMessage;

    /**
     * Passing the type through arguments rather than a field means it survives the fragment being
     * recreated.
     */
    public static AnimationShareSuccessFragment newInstance(int type) {
        AnimationShareSuccessFragment fragment = new AnimationShareSuccessFragment();
        Bundle args = new Bundle();
        args.putInt(AnimationShareActivity.EXTRA_ANIMATION_TYPE, type);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_animation_success, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        onDisplaySuccessMessage();

        vBtnShareSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the activity rather than popping the fragment, so the user leaves the
                // share screen.
                getActivity().finish();
            }
        });
    }

    private void onDisplaySuccessMessage() {
        // A missing argument reads as 0.
        int type = getArguments().getInt(AnimationShareActivity.EXTRA_ANIMATION_TYPE, 0);
        // Type 0 is an emoji animation, anything else mood lighting
        if (type == EmojiGroup.EMOJI) {
            vTextShareSuccessMessage.setText(getString(R.string.animation_share_success, getString(R.string.main_emoji)));
        } else {
            vTextShareSuccessMessage.setText(getString(R.string.animation_share_success, getString(R.string.main_mood_lighting)));
        }
    }
}

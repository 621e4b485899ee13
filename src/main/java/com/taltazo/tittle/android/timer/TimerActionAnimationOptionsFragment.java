/*
 * Shows an intensity seek bar for a timer action and reports every value to its parent fragment.
 * newInstance puts the starting intensity in the arguments, onViewCreated restores it and reports
 * it once, and onPause writes the current position back so a recreated view starts where the user
 * left off.
 */
package com.taltazo.tittle.android.timer;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;

public class TimerActionAnimationOptionsFragment extends Fragment {
    public static final String TAG = TimerActionAnimationOptionsFragment.class.getSimpleName();
    private static final String EXTRA_INTENSITY = "intensity";
    /**
     * The parent fragment, set in onAttach and cleared in onDetach.
     */
    private OnTimerMoodOptionListener mOnTimerMoodOptionListener;

    private int mIntensity;

    @BindView(R.id.timer_setup_action_lamp_intensity)
    SeekBar vSeekIntensity;

    public static TimerActionAnimationOptionsFragment newInstance(int intensity) {
        TimerActionAnimationOptionsFragment timerActionAnimationOptionsFragment = new TimerActionAnimationOptionsFragment();
        Bundle bundle = new Bundle();
        // A new fragment starts at the action's own intensity.
        bundle.putInt(EXTRA_INTENSITY, intensity);
        timerActionAnimationOptionsFragment.setArguments(bundle);
        return timerActionAnimationOptionsFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is the parent fragment, not the host activity; a parent that does not
        // implement it fails attach with a ClassCastException naming it.
        try {
            mOnTimerMoodOptionListener = (OnTimerMoodOptionListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString() + " must implement OnTimerMoodOptionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOnTimerMoodOptionListener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timer_setup_mood, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mIntensity = getArguments().getInt(EXTRA_INTENSITY);
        vSeekIntensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mOnTimerMoodOptionListener.onIntensityChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reports the final position again when the drag ends, so the listener can get the
                // same value twice in a row.
                mOnTimerMoodOptionListener.onIntensityChanged(seekBar.getProgress());
            }
        });
        // setProgress notifies the listener only when the position changes and clamps the value to
        // the bar's range.
        vSeekIntensity.setProgress(mIntensity);

        // Reported explicitly so the parent gets the start value even when setProgress changed
        // nothing, e.g. a stored 0 on a bar already at 0.
        mOnTimerMoodOptionListener.onIntensityChanged(vSeekIntensity.getProgress());
    }

    @Override
    public void onPause() {
        super.onPause();
        getArguments().putInt(EXTRA_INTENSITY, vSeekIntensity.getProgress());
    }

    public interface OnTimerMoodOptionListener {
        void onIntensityChanged(int progress);
    }
}

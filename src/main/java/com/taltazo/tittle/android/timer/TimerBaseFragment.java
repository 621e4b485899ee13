/*
 * Base class for timer fragments that binds the hosting context as the callback when attached and
 * drops it when detached.
 */
package com.taltazo.tittle.android.timer;

import android.content.Context;

import com.taltazo.tittle.support.utils.BaseSqlFragment;

/**
 * Holds the host callback for timer fragments. The host must implement TimerFragmentListener.
 */
public class TimerBaseFragment extends BaseSqlFragment {
    /**
     * Non-null only between onAttach and onDetach.
     */
    protected TimerFragmentListener mTimerFragmentListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mTimerFragmentListener = (TimerFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement TimerFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mTimerFragmentListener = null;
    }
}

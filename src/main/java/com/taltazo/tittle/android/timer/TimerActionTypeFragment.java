/*
 * Shows a grid of timer actions and reports the chosen one to the host activity through
 * OnTimerActionTypeListener. Taps come from TimerGridAdapter through onActionClicked. Two action
 * codes open TimerAnimationActivity for an animation group, and the result comes back through
 * onActivityResult as an animation pick. Any other code reports the adapter's selected item.
 */
package com.taltazo.tittle.android.timer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindInt;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.timer.listener.TimerGridListener;
import com.taltazo.tittle.android.timer.model.TimerAction;

public class TimerActionTypeFragment extends Fragment implements TimerGridListener {

    public static final String TAG = TimerActionTypeFragment.class.getSimpleName();
    @BindView(R.id.timer_action_grid)
    RecyclerView vGridTimerAction;
    /**
     * Column count for the grid layout, read from an integer resource.
     */
    @BindInt(R.integer.default_grid_column)
    int mTimerListColumn;
    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private OnTimerActionTypeListener mListener;
    private TimerGridAdapter mTimerActionAdapter;

    public TimerActionTypeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment TimerActionTypeFragment.
     */
    public static TimerActionTypeFragment newInstance() {
        return new TimerActionTypeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host activity implements
        // OnTimerActionTypeListener.
        mListener = (OnTimerActionTypeListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_timer_action_type_add, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        vGridTimerAction.setLayoutManager(new GridLayoutManager(getContext(), mTimerListColumn));
        mTimerActionAdapter = new TimerGridAdapter();
        // The fragment becomes the adapter's listener, so grid taps arrive at onActionClicked.
        mTimerActionAdapter.setGridListener(this);
        vGridTimerAction.setAdapter(mTimerActionAdapter);
    }

    @Override
    public void onActionClicked(int action) {
        Intent intent = new Intent(getActivity(), TimerAnimationActivity.class);

        // Action 2 opens group 1 titled main_mood_lighting, and action 4 opens group 4 titled
        // main_clock. Both use request code 1, which onActivityResult checks.
        if (action == 2) {
            intent.putExtra("emojiGroup", 1);
            intent.putExtra("emojiGroupName", getString(R.string.main_mood_lighting));

            startActivityForResult(intent, 1);
        } else if (action == 4) {
            intent.putExtra("emojiGroup", 4);
            intent.putExtra("emojiGroupName", getString(R.string.main_clock));

            startActivityForResult(intent, 1);
        } else if (mTimerActionAdapter.getSelectedItem() != null) {
            // Every other action returns the adapter's selected item directly. A tap that
            // deselects the item returns nothing.
            mListener.onTimerActionTypeSelected(mTimerActionAdapter.getSelectedItem());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity was started from this fragment, so its result returns here. It counts only
        // with RESULT_OK and an animationId extra, and a missing animationGroup extra is reported
        // as 0. Cancelling the animation screen leaves this screen open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data.hasExtra("animationId")) {
            mListener.onTimerAnimationSelected(data.getIntExtra("animationId", 0), data.getIntExtra("animationGroup", 0));
        }
    }

    //to be implemented by activity
    public interface OnTimerActionTypeListener {
        /**
         * Host callbacks: a picked action, a cancel, or a picked animation id with its group.
         */
        void onTimerActionTypeSelected(TimerAction timerAction);

        void onTimerActionCancelled();

        void onTimerAnimationSelected(int emoji, int group);
    }
}

/*
 * Shows the saved timers in a vertical list that the user can refresh by swiping. On each resume
 * and each swipe, refreshTimerList empties the helper's list and the adapter, then queues a load
 * on a GetTimerListThread. Results come back through the two GetTimerListCallback methods:
 * onTimerItemLoaded appends an item and onTimerLoadEnded hides the spinner. The empty view is
 * rechecked after each of these steps. The thread is dropped in onPause and built again by the
 * next refresh.
 */
package com.taltazo.tittle.android.timer;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.timer.model.TimerAction;
import com.taltazo.tittle.android.timer.model.TimerResponseItem;
import com.taltazo.tittle.support.view.recyclerview.ItemOffsetDecoration;

public class TimerListFragment extends TimerBaseFragment
        implements GetTimerListThread.GetTimerListCallback {

    public static final String TAG = TimerListFragment.class.getSimpleName();

    @BindView(R.id.simple_recycler_list)
    RecyclerView vListTimer;
    @BindView(R.id.simple_recycler_swipe_refresh)
    SwipeRefreshLayout vSwipeRefreshLayout;
    @BindView(R.id.simple_recycler_empty_view)
    LinearLayout vHolderEmptyView;
    @BindView(R.id.simple_recycler_empty_image)
    ImageView vImageEmpty;
    @BindView(R.id.simple_recycler_empty_text)
    TextView vTextEmpty;

    /**
     * Created once in onCreate, so it outlives the view and is attached to each new RecyclerView
     * in onViewCreated.
     */
    private TimerActionTypeAdapter mTimerActionTypeAdapter;
    /**
     * Null before the first refresh and again after onPause, which is how refreshTimerList knows
     * to build a new thread.
     */
    private GetTimerListThread mGetTimerListThread;

    public static TimerListFragment newInstance() {
        return new TimerListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked, and the add action never appears.
        setHasOptionsMenu(true);

        mTimerActionTypeAdapter = new TimerActionTypeAdapter(getHelper());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_recycler_list, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Set up layout manager on the recycler view
        vListTimer.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        vListTimer.setAdapter(mTimerActionTypeAdapter);
        vListTimer.addItemDecoration(new ItemOffsetDecoration(getContext(), R.dimen.timer_card_padding));
        // Set activity as fragment listener
        mTimerActionTypeAdapter.setTimerFragmentListener((TimerFragmentListener) getActivity());

        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshTimerList();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // The empty view is checked before the refresh clears the adapter, and again as items
        // arrive and when loading ends.
        updateEmptyView();
        refreshTimerList();
    }

    private void updateEmptyView() {
        // Set empty layout if the list has no items
        if(mTimerActionTypeAdapter.getItemCount() == 0) {
            vHolderEmptyView.setVisibility(View.VISIBLE);
            vImageEmpty.setImageResource(R.drawable.timer_empty_list);
            vTextEmpty.setText(R.string.timer_empty_list);
        } else {
            vHolderEmptyView.setVisibility(View.GONE);
        }
    }

    // Loads the options menu onto the layout
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_timer_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean navigated = true;
        switch(item.getItemId()) {
            case R.id.action_timer_list_add:
                // Takes user to add a timer
                mTimerFragmentListener.onTimerActionAddClicked();
                break;
            default:
                // Any other menu item goes to the superclass, and its result is returned
                // unchanged.
                navigated = super.onOptionsItemSelected(item);
        }
        return navigated;
    }

    public void refreshTimerList(){
        // Show the spinner
        vSwipeRefreshLayout.setRefreshing(true);

        // Load current timers
        if( mGetTimerListThread == null) {
            // The Handler is created on the calling thread. The worker is built only when none
            // exists, so repeated swipes while resumed reuse the same thread.
            mGetTimerListThread = new GetTimerListThread(new Handler(), getHelper(), this);
            mGetTimerListThread.start();
            mGetTimerListThread.prepareHandler();
        }

        // clear list first
        getHelper().clearTimerList();
        mTimerActionTypeAdapter.clear();

        mGetTimerListThread.queueTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause when no refresh has run. Clearing the field after quit
        // makes the next refreshTimerList create a fresh thread.
        if(mGetTimerListThread != null) {
            mGetTimerListThread.quit();
            mGetTimerListThread = null;
        }
    }

    @Override
    public void onTimerItemLoaded(TimerResponseItem timer) {
        // Each loaded timer is wrapped in a TimerAction and appended. The empty view is then
        // rechecked so it hides once the first item arrives.
        TimerAction timerAction = TimerAction.newInstance( timer );
        mTimerActionTypeAdapter.addTimerActions(timerAction);

        updateEmptyView();
    }

    @Override
    public void onTimerLoadEnded() {
        // Spinner for refresh might be showing
        // hide the refresh spinner
        vSwipeRefreshLayout.setRefreshing(false);
        // The spinner is stopped whether the load came from a swipe or from onResume, because
        // refreshTimerList shows it in both cases.
        updateEmptyView();
    }
}

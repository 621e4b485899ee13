/*
 * A collapsible notification panel with an unread-count badge. Tapping the control button animates
 * the list height between 0 and the parent's height minus the button. On opening, paging restarts
 * at page 1, the adapter is cleared and a page request is queued on a GetNotificationsThread,
 * which answers through onNotificationsLoaded. Scrolling near the end queues the next page. A
 * loader refreshes the badge when the view is created and on each local NOTIFICATION_RECEIVE
 * broadcast received while resumed. The host must implement OnNotificationClicked and is told when
 * the panel opens or closes.
 */
package com.taltazo.tittle.android.main.notification;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.service.ServicePreferences;
import com.taltazo.tittle.support.control.RecyclerItemClickListener;
import com.taltazo.tittle.support.utils.constants.LoaderIds;
import com.taltazo.tittle.support.view.recyclerview.EndlessRecyclerViewScrollListener;
import com.taltazo.tittle.support.view.recyclerview.SimpleDividerItemDecoration;

import java.util.List;

public class NotificationFragment extends Fragment
        implements GetNotificationsThread.GetNotificationsCallback, EndlessRecyclerViewScrollListener.OnLoadMoreListener {

    public static final String TAG = NotificationFragment.class.getSimpleName();

    @BindView(R.id.notification_list) RecyclerView vListNotification;
    @BindView(R.id.notification_control_button) ViewGroup vBtnControl;
    @BindView(R.id.notification_count) TextView vTextNotificationCount;
    @BindView(R.id.notification_control_button_title) TextView vTextNotificationName;

    /**
     * The host activity, cast in onAttach and cleared in onDetach; onDisplayNotificationList
     * relies on it being set.
     */
    private OnNotificationClicked mListener;
    /**
     * Created once in onCreate; registered only between onResume and onPause.
     */
    private BroadcastReceiver mNotificationReceiver;
    /**
     * Created in onCreate rather than onCreateView, so a recreated view is given the same adapter.
     */
    private NotificationAdapter mNotificationAdapter;

    /**
     * Created lazily by onLoadNotificationList and set back to null in onPause, so the next load
     * starts a fresh thread.
     */
    private GetNotificationsThread mGetNotificationsThread;
    /**
     * Next page number to request. It is set to 1 when the panel opens and incremented after each
     * queued request.
     */
    private int mPage;

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnNotificationClicked) context;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the context, so a host without the interface fails at
            // attach time.
            throw new ClassCastException(context.toString() + " must implement OnNotificationClicked");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNotificationAdapter = new NotificationAdapter();
        // Register for notification
        mNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every matching broadcast triggers a fresh count query; the intent's contents are
                // not read.
                onDisplayNotificationCount();
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notification, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Collapse control button touched listener
        vBtnControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDisplayNotificationList();
            }
        });


        // Setup recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        vListNotification.setLayoutManager(layoutManager);
        vListNotification.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        // Init item click listener
        vListNotification.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A null item, for example one the adapter cannot supply, is ignored instead of
                // opening the detail screen.
                AnimationShareNotification notificationItem = mNotificationAdapter.getItem(position);
                if (notificationItem != null) {
                    goToDetailActivity(notificationItem);
                }
            }
        }));

        // Near the end of the list this listener calls onLoadMore, which queues the page held in
        // mPage.
        vListNotification.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager, this));
        vListNotification.setAdapter(mNotificationAdapter);

        // Display notification count
        onDisplayNotificationCount();

    }

    /**
     * Show notification count in left bottom of screen
     */
    private void onDisplayNotificationCount() {
        // restartLoader discards any earlier loader with this id, so each call queries the count
        // anew instead of reusing a cached result.
        getLoaderManager().restartLoader(LoaderIds.GET_NOTIFICATION_COUNT,
                null, new LoaderManager.LoaderCallbacks<GetNotificationCountResponse>() {
                    @Override
                    public Loader<GetNotificationCountResponse> onCreateLoader(int id, Bundle args) {
                        return new GetNotificationCountLoader(getContext());
                    }

                    @Override
                    public void onLoadFinished(Loader<GetNotificationCountResponse> loader, GetNotificationCountResponse data) {
                        // Zero or a negative count hides the badge; a count of 3 shows "3".
                        if (data.getCount() > 0) {
                            vTextNotificationCount.setVisibility(View.VISIBLE);
                            vTextNotificationCount.setText(String.valueOf(data.getCount()));
                        } else {
                            vTextNotificationCount.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onLoaderReset(Loader<GetNotificationCountResponse> loader) {

                    }
                });
    }

    /**
     * Go to notification detail activity
     *
     * @param notification .
     */
    private void goToDetailActivity(AnimationShareNotification notification) {
        Intent intent = new Intent(getActivity(), NotificationDetailActivity.class);
        intent.putExtra(NotificationDetailActivity.EXTRA_NOTIFICATION, notification);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so count updates arrive only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mNotificationReceiver,
                new IntentFilter(ServicePreferences.NOTIFICATION_RECEIVE));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mNotificationReceiver);
        // Quitting the worker stops it from handling further page requests; mPage is kept, and the
        // next open resets it to 1.
        if (mGetNotificationsThread != null) {
            mGetNotificationsThread.quit();
            mGetNotificationsThread = null;
        }
    }

    public void onDisplayNotificationList() {
        // The expanded list fills the parent except for the button; a 1000 px parent with a 120 px
        // button gives 880.
        int targetHeight = ((View) vBtnControl.getParent()).getHeight() - vBtnControl.getHeight();
        // A height of 0 means the panel is collapsed, so this tap opens it.
        if (vListNotification.getHeight() == 0) {
            onCreateResizeAnimator(0, targetHeight).start();
            // Paging is reset before the load, so page 1 is requested first and mPage is then 2.
            mPage = 1;
            mNotificationAdapter.clear();
            onLoadNotificationList();
            // Notify to set button expanded
            mListener.onNotificationOpened(this);
        } else {
            // Closing only shrinks the list back to 0; its items stay until the next open clears
            // them.
            onCreateResizeAnimator(targetHeight, 0).start();
            mListener.onNotificationClosed(this);
        }
    }

    private Animator onCreateResizeAnimator(int start, int end) {
        // Animates from start to end over 600 ms. Each frame writes the value into the list's
        // layout height and reapplies the params so the list is laid out again.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = vListNotification.getLayoutParams();
                layoutParams.height = val;
                vListNotification.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.setDuration(600);
        return valueAnimator;
    }

    private void onLoadNotificationList() {
        if (mGetNotificationsThread == null) {
            // new Handler() binds to the calling thread's looper, which is where the worker posts
            // its results. The thread is started before prepareHandler is called.
            mGetNotificationsThread = new GetNotificationsThread(new Handler(), this);
            mGetNotificationsThread.start();
            mGetNotificationsThread.prepareHandler();
        }
        // Post-increment queues the current page and advances the counter; page 1 is queued and
        // mPage becomes 2.
        mGetNotificationsThread.queueTask(mPage++);
    }

    @Override
    public void onNotificationsLoaded(List<AnimationShareNotification> notifications) {
        // A null result leaves the list unchanged.
        if (notifications != null) {
            mNotificationAdapter.addNotifications(notifications);
        }
    }

    @Override
    public void onLoadMore() {
        onLoadNotificationList();
    }

    /**
     * Implemented by the host activity so it can react when the panel expands or collapses.
     */
    public interface OnNotificationClicked {

        void onNotificationOpened(NotificationFragment instance);

        void onNotificationClosed(NotificationFragment instance);

    }
}

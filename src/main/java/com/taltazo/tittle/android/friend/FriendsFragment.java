/*
 * Lists the signed-in user's friends and reloads them through a GetFriendsLoader on resume and on
 * pull-to-refresh. The adapter is created once in onCreate and reattached to each new view, so the
 * last list stays visible while a reload runs. Taps on the add button and on rows go to the host
 * activity through OnFriendActionClickListener, and the activity also calls refreshFriends after a
 * friend is removed. The spinner starts when the view is made and stops when any load result
 * arrives.
 */
package com.taltazo.tittle.android.friend;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.support.control.RecyclerItemClickListener;
import com.taltazo.tittle.support.utils.constants.LoaderIds;
import com.taltazo.tittle.support.view.recyclerview.SimpleDividerItemDecoration;

public class FriendsFragment extends Fragment implements LoaderManager.LoaderCallbacks<GetFriendsResponse> {
    public static final String TAG = FriendsFragment.class.getSimpleName();

    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.friends_list)
    RecyclerView vRecyclerFriendList;
    @BindView(R.id.friends_list_swipe_refresh_layout)
    SwipeRefreshLayout vSwipeRefreshLayout;
    @BindView(R.id.friends_add_button)
    Button vBtnAddFriend;

    /**
     * Set in onAttach and null after onDetach.
     */
    private OnFriendActionClickListener mListener;

    /**
     * Lives as long as the fragment rather than the view, so a view rebuilt on return from the
     * detail screen gets the same adapter and list.
     */
    private FriendsAdapter mFriendsAdapter;

    public FriendsFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFriendActionClickListener) context;
        } catch (ClassCastException e) {
            // The host activity must implement the callback interface; otherwise attaching fails
            // with a message naming the host.
            throw new ClassCastException(context.toString() + " must implement OnFriendActionClickListener");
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
        mFriendsAdapter = new FriendsAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        vBtnAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onAddFriendClicked();
            }
        });

        vRecyclerFriendList.setLayoutManager(new LinearLayoutManager(getContext()));
        vRecyclerFriendList.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        // Item clicks arrive as positions, and onFriendClicked maps them to friends through the
        // adapter.
        vRecyclerFriendList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onFriendClicked(position);
            }
        }));
        vRecyclerFriendList.setAdapter(mFriendsAdapter);
        onCreateSwipeRefreshLayout();
        // Shows the spinner at once, because onResume starts a load right after the view is set
        // up.
        vSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment returns to the foreground, including on return from a
        // friend's detail.
        refreshFriends();
    }

    private void onCreateSwipeRefreshLayout() {
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFriends();
            }
        });
        // The spinner is drawn white on the theme's red.
        vSwipeRefreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.theme_red_1));
        vSwipeRefreshLayout.setColorSchemeResources(android.R.color.white);
    }

    /**
     * Restarting GET_FRIENDS discards any earlier result, so each refresh sends a new request. The
     * activity also calls this after a removal.
     */
    void refreshFriends() {
        getLoaderManager().restartLoader(LoaderIds.GET_FRIENDS, null, this);
    }

    private void onFriendClicked(int position) {
        LoginUser friend = mFriendsAdapter.getItem(position);
        mListener.onFriendClicked(friend);
    }

    @Override
    public Loader<GetFriendsResponse> onCreateLoader(int id, Bundle args) {
        return new GetFriendsLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<GetFriendsResponse> loader, GetFriendsResponse response) {
        vSwipeRefreshLayout.setRefreshing(false);
        // A response without a friend list, which the loader gives on errors or when there is no
        // token, leaves the adapter with zero rows.
        mFriendsAdapter.setFriends(response.getFriends());
    }

    @Override
    public void onLoaderReset(Loader<GetFriendsResponse> loader) {

    }
}

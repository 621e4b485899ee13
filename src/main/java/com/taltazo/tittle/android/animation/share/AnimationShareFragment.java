/*
 * Friend picker and message box for the share screen. On every resume it reloads the friend list
 * through GetFriendsLoader into a multi-choice adapter. Each row tap updates the adapter's
 * selection and passes the whole selected uid list to the host. Each text edit passes the trimmed
 * message. The host must implement OnAnimationShareActionListener; this is checked in onAttach,
 * and the listener is cleared in onDetach.
 */
package com.taltazo.tittle.android.animation.share;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.friend.FriendsMultiChoiceAdapter;
import com.taltazo.tittle.android.friend.GetFriendsLoader;
import com.taltazo.tittle.android.friend.GetFriendsResponse;
import com.taltazo.tittle.support.control.RecyclerItemClickListener;
import com.taltazo.tittle.support.utils.constants.LoaderIds;
import com.taltazo.tittle.support.view.recyclerview.SimpleDividerItemDecoration;

import java.util.List;

public class AnimationShareFragment extends Fragment implements LoaderManager.LoaderCallbacks<GetFriendsResponse> {
    public static final String TAG = AnimationShareFragment.class.getSimpleName();

    @BindView(R.id.friends_list)
    RecyclerView vRecyclerFriendList;

    @BindView(R.id.animation_share_message)
    EditText vEditShareMessage;

    private FriendsMultiChoiceAdapter mFriendsAdapter;
    private OnAnimationShareActionListener mListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate rather than onCreateView, so the same adapter and its selection
        // outlive a recreated view.
        mFriendsAdapter = new FriendsMultiChoiceAdapter();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails when attached, naming the context in the message, instead of failing later at
            // the first callback.
            mListener = (OnAnimationShareActionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnAnimationShareActionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host; callbacks after detach would hit a null listener.
        mListener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_animation, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        vRecyclerFriendList.setLayoutManager(new LinearLayoutManager(getContext()));
        vRecyclerFriendList.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        vRecyclerFriendList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onFriendClicked(position);
            }
        }));
        // Uses the adapter from onCreate; its friends arrive later through onLoadFinished.
        vRecyclerFriendList.setAdapter(mFriendsAdapter);
        vEditShareMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int before) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trims before reporting, so "  hi " becomes "hi" and whitespace alone becomes "".
                mListener.onMessageChanged(s.toString().trim());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen fetches the friend list again.
        refreshFriends();
    }

    private void refreshFriends() {
        // restartLoader discards any earlier result, so a fresh request runs each time.
        getLoaderManager().restartLoader(LoaderIds.GET_FRIENDS, null, this);
    }

    private void onFriendClicked(int position) {
        // Updating the selection first means the list passed on already includes this tap.
        mFriendsAdapter.updateSelected(position);
        mListener.onFriendClicked(mFriendsAdapter.getSelectedFriends());
    }

    @Override
    public Loader<GetFriendsResponse> onCreateLoader(int id, Bundle args) {
        return new GetFriendsLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<GetFriendsResponse> loader, GetFriendsResponse data) {
        // Replaces the adapter's friends with each result.
        mFriendsAdapter.setFriends(data.getFriends());
    }

    @Override
    public void onLoaderReset(Loader<GetFriendsResponse> loader) {

    }

    /**
     * Contract the host activity must implement; both methods are called from this fragment's UI
     * callbacks.
     */
    public interface OnAnimationShareActionListener {
        void onFriendClicked(List<String> selectedFriendUids);

        void onMessageChanged(String message);
    }
}

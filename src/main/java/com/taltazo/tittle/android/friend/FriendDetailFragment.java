/*
 * Shows one friend's avatar, name and a remove button, and removes that friend from the server
 * once the user confirms. The friend arrives as a parcelable argument set by newInstance, is read
 * back in onCreate, and drives both the views and the removal request. Confirming restarts a
 * RemoveFriendLoader with the same argument bundle. Its result comes back to onLoadFinished, which
 * either tells the host activity through OnFriendActionClickListener or shows the error in a
 * Snackbar. The host must implement that listener, and the friend argument must be set before
 * onCreate.
 */
package com.taltazo.tittle.android.friend;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.support.utils.constants.LoaderIds;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class FriendDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<RemoveFriendResponse> {
    public static final String TAG = FriendDetailFragment.class.getSimpleName();

    /**
     * Bundle key for the friend. The same bundle is later handed to the removal loader, so the
     * loader receives the friend under this key too.
     */
    public static final String EXTRA_FRIEND = "friend";

    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout vCoordinatorLayout;
    @BindView(R.id.friend_profile_image_background_blur)
    ImageView vImageProfileBackgroundBlur;
    @BindView(R.id.friend_profile_image)
    CircleImageView vImageProfile;
    @BindView(R.id.friend_detail_name)
    TextView vTextFriendName;
    @BindView(R.id.friend_detail_remove_button)
    TextView vBtnRemove;

    private LoginUser mFriend;

    private OnFriendActionClickListener mListener;

    /**
     * The friend goes into the arguments rather than a field because the framework restores
     * arguments when it recreates the fragment, so mFriend can be read back each time.
     */
    public static FriendDetailFragment newInstance(LoginUser friend) {
        FriendDetailFragment frag = new FriendDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FRIEND, friend);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails fast when the fragment was created without newInstance or with a null friend, so
        // later code can use mFriend without checks.
        if (getArguments() == null || getArguments().getParcelable(EXTRA_FRIEND) == null) {
            throw new RuntimeException("Must pass a LoginUser(Friend) to this");
        }
        mFriend = getArguments().getParcelable(EXTRA_FRIEND);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_detail, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The same avatar is loaded twice: blurred as the header background, and sharp in the
        // round image, which shows a placeholder until the image arrives.
        Picasso.with(getContext())
                .load(mFriend.getAvatar())
                .transform(new BlurTransformation(getContext()))
                .into(vImageProfileBackgroundBlur);

        Picasso.with(getContext())
                .load(mFriend.getAvatar())
                .placeholder(R.drawable.profile_image_placeholder)
                .into(vImageProfile);

        vTextFriendName.setText(mFriend.getName());

        // This fixed account can't be removed
        if (!TextUtils.isEmpty(mFriend.getEmail()) && mFriend.getEmail().equals("contact@company.example")) {
            // A GONE view cannot be tapped, so the listener set below never fires for this account
            // and attemptRemoveFriend is unreachable for it.
            vBtnRemove.setVisibility(View.GONE);
        }

        vBtnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRemoveFriend();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the callback interface; otherwise attaching fails
            // with a message naming the host.
            mListener = (OnFriendActionClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFriendActionClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached fragment holds no reference to its old activity.
        mListener = null;
    }

    /**
     * Nothing is sent until the user confirms. Cancel only closes the dialog, and the message
     * names the friend.
     */
    private void attemptRemoveFriend() {
        new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.friend_remove_confirmation, mFriend.getName()))
                .setPositiveButton(R.string.friend_remove_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The whole argument bundle, friend included, goes to RemoveFriendLoader.
                        // Restarting REMOVE_FRIEND drops any earlier removal result, so each confirm sends
                        // a new request.
                        getLoaderManager().restartLoader(LoaderIds.REMOVE_FRIEND, getArguments(), FriendDetailFragment.this);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    @Override
    public Loader<RemoveFriendResponse> onCreateLoader(int id, Bundle args) {
        // args is the fragment's argument bundle passed in by restartLoader, so it carries the
        // friend to be removed.
        return new RemoveFriendLoader(getContext(), args);
    }

    @Override
    public void onLoadFinished(Loader<RemoveFriendResponse> loader, RemoveFriendResponse data) {
        // On success the activity pops this screen and reloads the list. On failure the user stays
        // here and can try again.
        if (data.isSuccess()) {
            mListener.onFriendRemoved();
        } else {
            Snackbar snackbar = Snackbar.make(vCoordinatorLayout, data.getError(), Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    @Override
    public void onLoaderReset(Loader<RemoveFriendResponse> loader) {

    }
}

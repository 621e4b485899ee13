/*
 * Hosts the friends screens in one container: the list first, then a friend's detail when a row is
 * tapped. It implements the callback interface that both fragments call. Add shares the user's uid
 * as text, a tap swaps in the detail with a back-stack entry, and a removal goes through a Handler
 * that returns to the list and reloads it.
 */
package com.taltazo.tittle.android.friend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.support.utils.Prefs;

public class FriendsActivity extends AppCompatActivity implements OnFriendActionClickListener {
    /**
     * Message code for a finished removal. It is the only code handleMessage acts on.
     */
    private static final int MSG_FRIEND_REMOVED = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        // The tag is how the list fragment is found again after a friend is removed. A recreated
        // activity keeps the restored fragments.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_container, new FriendsFragment(), FriendsFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onAddFriendClicked() {
        // Share a text containing the user's uid
        Prefs prefs = Prefs.getInstance();
        LoginUser loginUser = prefs.getLoginUser();

        Intent sendIntent = new Intent();
        // Setting the Intent action as ACTION_SEND.
        sendIntent.setAction(Intent.ACTION_SEND);
        // The shared text is a string template filled with the signed-in user's uid, which is read
        // from Prefs.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.friends_add_template, loginUser.getUid()));
        // Setting the Intent type.
        sendIntent.setType("text/plain");

        // Finally starting the activity.
        startActivity(sendIntent);
    }

    @Override
    public void onFriendRemoved() {
        // Posting a message runs the fragment switch on a later main-thread turn, after the loader
        // callback that called this method has returned.
        handler.sendEmptyMessage(MSG_FRIEND_REMOVED);
    }

    @Override
    public void onFriendClicked(LoginUser friend) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_container, FriendDetailFragment.newInstance(friend), FriendDetailFragment.TAG)
                .addToBackStack(FriendDetailFragment.TAG)
                .commit();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FRIEND_REMOVED) {
                // Pops the detail screen, then finds the list by its tag and reloads it. The null
                // check covers the case where no list fragment is found.
                getSupportFragmentManager().popBackStack();
                FriendsFragment fragment = (FriendsFragment) getSupportFragmentManager().findFragmentByTag(FriendsFragment.TAG);
                if (fragment != null) {
                    fragment.refreshFriends();
                }
            }
        }
    };
}

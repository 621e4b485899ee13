/*
 * Feeds a RecyclerView with rows showing each friend's name and avatar, from a list that
 * setFriends replaces as a whole. Each row holder is an inner class that reads the adapter's
 * current list at its own position when it is bound, which lets a subclass extend binding. A null
 * list counts as zero rows.
 */
package com.taltazo.tittle.android.friend;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.login.LoginUser;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendViewHolder> {
    private List<LoginUser> friends;

    @Override
    public long getItemId(int position) {
        // The friend's id serves as the row id.
        return friends.get(position).getId();
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_friend, parent, false);
        return new FriendViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FriendViewHolder holder, int position) {
        holder.onBindViewHolder();
    }

    @Override
    public int getItemCount() {
        return friends != null ? friends.size() : 0;
    }

    /**
     * Used by click handling and by subclasses to map a row position back to its friend.
     */
    LoginUser getItem(int position) {
        return friends.get(position);
    }

    public void setFriends(List<LoginUser> userFriends) {
        this.friends = userFriends;
        // The list reference is kept rather than copied, and every row is redrawn.
        notifyDataSetChanged();
    }

    class FriendViewHolder extends RecyclerView.ViewHolder {
        private TextView vTextFriendName;
        private CircleImageView vImageFriendThumb;

        FriendViewHolder(View view) {
            super(view);
            vTextFriendName = (TextView) view.findViewById(R.id.item_friend_name);
            vImageFriendThumb = (CircleImageView) view.findViewById(R.id.item_friend_profile_picture);
        }

        /**
         * Reads the name and avatar from the friend at this holder's adapter position. The avatar
         * shows a placeholder until it loads.
         */
        void onBindViewHolder() {
            vTextFriendName.setText(friends.get(getAdapterPosition()).getName());

            Picasso.with(vImageFriendThumb.getContext())
                    .load(friends.get(getAdapterPosition()).getAvatar())
                    .placeholder(R.drawable.profile_image_placeholder)
                    .into(vImageFriendThumb);
        }
    }
}

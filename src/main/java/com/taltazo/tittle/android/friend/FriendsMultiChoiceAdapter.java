package com.taltazo.tittle.android.friend;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taltazo.tittle.android.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Friend list whose rows can be toggled on and off to pick several friends.
 */
public class FriendsMultiChoiceAdapter extends FriendsAdapter {
    /**
     * Selection is keyed by uid, so it stays with the same users when setFriends reloads the list.
     */
    private Set<String> mSelectedFriends = new HashSet<>();

    /**
     * Tapping a row once selects it, tapping it again deselects it. Only that row is redrawn.
     */
    public void updateSelected(int position) {
        String uid = getItem(position).getUid();
        if (mSelectedFriends.contains(uid)) {
            mSelectedFriends.remove(uid);
        } else {
            mSelectedFriends.add(uid);
        }
        notifyItemChanged(position);
    }

    /**
     * The uids come out in list order; a chosen user no longer in the list is left out.
     */
    public List<String> getSelectedFriends() {
        List<String> selectedFriendUids = new ArrayList<>();
        for (int position = 0; position < getItemCount(); position++) {
            if (mSelectedFriends.contains(getItem(position).getUid())) {
                selectedFriendUids.add(getItem(position).getUid());
            }
        }
        return selectedFriendUids;
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_friend_multiple_choice, parent, false);
        return new FriendMultiChoiceViewHolder(itemView);
    }

    private class FriendMultiChoiceViewHolder extends FriendsAdapter.FriendViewHolder {
        private ImageView vImageFriendSelected;
        FriendMultiChoiceViewHolder(View view) {
            super(view);
            vImageFriendSelected = (ImageView) view.findViewById(R.id.item_friend_selected);
        }

        @Override
        void onBindViewHolder() {
            super.onBindViewHolder();
            if (mSelectedFriends.contains(getItem(getAdapterPosition()).getUid())) {
                vImageFriendSelected.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the mark's space, so names line up whether or not a row is
                // selected.
                vImageFriendSelected.setVisibility(View.INVISIBLE);
            }
        }
    }
}

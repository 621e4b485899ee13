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
     * Selection is keyed by row position, not by user. After setFriends it points at whichever
     * users sit at those positions.
     */
    private Set<Integer> mSelectedFriends = new HashSet<>();

    /**
     * Tapping position 3 once selects it, tapping again deselects it. Only that row is redrawn.
     */
    public void updateSelected(int position) {
        if (mSelectedFriends.contains(position)) {
            mSelectedFriends.remove(position);
        } else {
            mSelectedFriends.add(position);
        }
        notifyItemChanged(position);
    }

    /**
     * The uids come out in the set's iteration order, not in list order.
     */
    public List<String> getSelectedFriends() {
        List<String> selectedFriendUids = new ArrayList<>();
        for (final int position : mSelectedFriends) {
            selectedFriendUids.add(getItem(position).getUid());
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
            if (mSelectedFriends.contains(getAdapterPosition())) {
                vImageFriendSelected.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the mark's space, so names line up whether or not a row is
                // selected.
                vImageFriendSelected.setVisibility(View.INVISIBLE);
            }
        }
    }
}

/*
 * Backs a RecyclerView of animation share notifications, with a trailing footer row that shows a
 * loading view while more pages may exist. The list grows only through addNotifications. There, an
 * empty page turns hasMore off and removes the footer. clear returns the adapter to an empty list
 * with the footer back. getItemViewType and getItemCount treat position == notifications.size() as
 * the footer while hasMore is true. Each item row shows the friend's avatar, the emoji thumbnail,
 * a message and a time label, styled by whether the notification has been seen.
 */
package com.taltazo.tittle.android.main.notification;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltazo.tittle.android.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes; TYPE_LOAD is returned only for the footer position.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_LOAD = 2;

    private List<AnimationShareNotification> notifications;
    /**
     * True while another page may follow; while true, one footer row is counted after the items.
     */
    private boolean hasMore;

    public NotificationAdapter() {
        // Stable ids let RecyclerView match rows across notify calls; ids come from the
        // notifications' hashCode, and the footer gets -1.
        setHasStableIds(true);
        notifications = new ArrayList<>();
        hasMore = true;
    }

    @Override
    public long getItemId(int position) {
        if (position < notifications.size()) {
            return notifications.get(position).hashCode();
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Example: with 10 items and hasMore true, position 10 is the footer; once hasMore is
        // false, every position is an item.
        if (hasMore && position == notifications.size()) {
            type = TYPE_LOAD;
        } else {
            type = TYPE_ITEM;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        switch (viewType) {
            case TYPE_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
                holder = new NotificationViewHolder(view);
                break;
            case TYPE_LOAD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_more, parent, false);
                holder = new LoadMoreViewHolder(view);
                break;
            default:
                // getItemViewType only produces the two codes above, so any other value means a
                // programming error.
                throw new RuntimeException("invalid viewType: " + viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches by holder class; binding the footer does nothing.
        if (holder instanceof NotificationAdapter.LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).onBindViewHolder();
        } else if (holder instanceof NotificationAdapter.NotificationViewHolder) {
            ((NotificationViewHolder) holder).onBindViewHolder(position);
        }
    }

    @Override
    public int getItemCount() {
        int count;
        // Example: 10 items with hasMore true gives 11; with hasMore false it gives 10.
        if (notifications != null) {
            count = notifications.size();
            if (hasMore) {
                count += 1;
            }
        } else {
            if (hasMore) {
                count = 1;
            } else {
                count = 0;
            }
        }
        return count;
    }

    /**
     * Returns null for the footer position or beyond, so callers must check the result.
     */
    @Nullable
    AnimationShareNotification getItem(int position) {
        if (position < notifications.size()) {
            return notifications.get(position);
        }
        return null;
    }

    public void addNotifications(@Nullable List<AnimationShareNotification> list) {
        if (list != null) {
            // An empty page marks the end, and the footer at index notifications.size() is
            // removed; a null list changes nothing.
            if (list.size() == 0) {
                hasMore = false;
                notifyItemRemoved(notifications.size());
            } else {
                notifications.addAll(list);
                // The new rows go where the footer was, and the footer moves below them. A first
                // page refreshes the list, so it stays at its top rather than at the footer row.
                int start = notifications.size() - list.size();
                if (start == 0) notifyDataSetChanged();
                else notifyItemRangeInserted(start, list.size());
            }
        }
    }

    /**
     * Restores the initial state, footer included, so the next non-empty addNotifications starts
     * at index 0 and refreshes the whole list.
     */
    public void clear() {
        notifications.clear();
        hasMore = true;
        notifyDataSetChanged();
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView vImageFriendThumb;
        private ImageView vImageAnimationThumb;
        private TextView vTextMessage;
        private TextView vTextReceivedTimePassed;

        NotificationViewHolder(View itemView) {
            super(itemView);
            vTextMessage = (TextView) itemView.findViewById(R.id.item_notification_message);
            vTextReceivedTimePassed = (TextView) itemView.findViewById(R.id.item_notification_time_passed);
            vImageFriendThumb = (CircleImageView) itemView.findViewById(R.id.item_friend_profile_picture);
            vImageAnimationThumb = (ImageView) itemView.findViewById(R.id.item_notification_animation_image);
        }

        void onBindViewHolder(int position) {

            // Only item holders reach here, so the position is always within the list.
            AnimationShareNotification notification = notifications.get(position);
            // The message string takes the emoji name and the friend name as its two format
            // arguments.
            vTextMessage.setText(itemView.getContext().getString(R.string.animation_notification_received_message,
                    notification.getEmojiName(), notification.getFriendName()));

            // The placeholder shows while the avatar loads, and it replaces the previous avatar on
            // a recycled row.
            Picasso.with(itemView.getContext()).load(notification.getAvatar()).placeholder(R.drawable.profile_image_placeholder).into(vImageFriendThumb);

            if (!TextUtils.isEmpty(notification.getEmojiImage())) {
                Picasso.with(itemView.getContext()).load(notification.getEmojiImage()).into(vImageAnimationThumb);
            } else {
                // A recycled row must not keep the previous row's emoji.
                Picasso.with(itemView.getContext()).cancelRequest(vImageAnimationThumb);
                vImageAnimationThumb.setImageDrawable(null);
            }

            vTextReceivedTimePassed.setText(getTimeDifferentString(itemView.getContext(), notification));

            // Unseen rows mark both text views as selected so selector resources can style them,
            // and they get the darker translucent background.
            vTextMessage.setSelected(!notification.hasSeen());
            vTextReceivedTimePassed.setSelected(!notification.hasSeen());
            if (notification.hasSeen()) itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.colorNotificationBackground));
            else itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.theme_black_12_transparent));

        }

        /**
         * A notification under one day old gets a relative span; an older one gets the fixed
         * timestamp format. Example: 90000 seconds is at least 86400, so the formatted date is
         * shown.
         */
        private String getTimeDifferentString(Context context, AnimationShareNotification notification) {
            final int secondsPerDay = 24 * 60 * 60;
            String timeDiff;
           final int seconds = getTimeDifferentInSeconds(notification);
            if (seconds >= secondsPerDay) {
                timeDiff = notification.getUpdatedAtInFormat(context, R.string.animation_share_detail_timestamp_format);
            } else {
                timeDiff = DateUtils.getRelativeTimeSpanString(
                        notification.getUpdatedAt(),
                        System.currentTimeMillis(),
                        DateUtils.SECOND_IN_MILLIS).toString();
            }
            return timeDiff;
        }

        /**
         * The millisecond difference is divided by 1000 and cast to int; a future updatedAt gives
         * a negative value, which takes the relative branch.
         */
        private int getTimeDifferentInSeconds(AnimationShareNotification notification) {
            Calendar calendar = Calendar.getInstance();
            return (int) ((calendar.getTimeInMillis() - notification.getUpdatedAt()) / DateUtils.SECOND_IN_MILLIS);
        }
    }

    class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        /**
         * The footer layout is static, so this holder keeps no views and binds nothing.
         */
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }

        public void onBindViewHolder() {
        }
    }
}

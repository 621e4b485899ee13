/*
 * Holds one notification about a shared animation, filled by Gson from the notifications API and
 * passed between components as a Parcelable. The response classes are parsed with a plain Gson, so
 * field names must match the JSON keys; renaming a field changes what gets read. Helper methods
 * turn type and status into flags. updated_at is treated as seconds and returned in milliseconds
 * for date formatting.
 */
package com.taltazo.tittle.android.main.notification;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.StringRes;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AnimationShareNotification implements Parcelable {
    private String uuid;
    private int type; // default = 1
    private int status; // read = 1
    private int emoji_id;
    private String emoji_name;
    private String emoji_image;
    private long updated_at;
    private String friend_uid;
    private String email;
    private String avatar;
    private String message;
    private String name;

    /**
     * No-argument constructor for Gson; it leaves every field at its default of null or 0.
     */
    public AnimationShareNotification() {

    }

    public String getUuid() {
        return uuid;
    }

    public int getStatus() {
        return status;
    }

    public int getEmojiId() {
        return emoji_id;
    }

    public String getEmojiName() {
        return emoji_name;
    }

    public String getEmojiImage() {
        return emoji_image;
    }

    public long getUpdatedAt() {
        // Converts seconds to milliseconds; for example 1500000000 becomes 1500000000000. The
        // product is computed as a long, so it does not overflow an int.
        return updated_at * 1000;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMessage() {
        return message;
    }

    public String getFriendName() {
        return name;
    }

    public boolean isDefaultEmoji() {
        return type == 1;
    }

    /**
     * Only status 1 counts as read; any other value, including the default 0, reads as unseen.
     */
    public boolean hasSeen() {
        return status == 1;
    }

    /**
     * format names a string resource holding a SimpleDateFormat pattern, which is applied in the
     * default locale and time zone to getUpdatedAt's milliseconds.
     */
    public String getUpdatedAtInFormat(Context context, @StringRes int format) {
        SimpleDateFormat sdf = new SimpleDateFormat(context.getString(format), Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getUpdatedAt());
        return sdf.format(cal.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly. A Parcel
        // stores no field names, so adding or reordering a field means changing both places.
        dest.writeString(this.uuid);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        dest.writeInt(this.emoji_id);
        dest.writeString(this.emoji_name);
        dest.writeString(this.emoji_image);
        dest.writeLong(this.updated_at);
        dest.writeString(this.friend_uid);
        dest.writeString(this.email);
        dest.writeString(this.avatar);
        dest.writeString(this.message);
        dest.writeString(this.name);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    protected AnimationShareNotification(Parcel in) {
        this.uuid = in.readString();
        this.type = in.readInt();
        this.status = in.readInt();
        this.emoji_id = in.readInt();
        this.emoji_name = in.readString();
        this.emoji_image = in.readString();
        this.updated_at = in.readLong();
        this.friend_uid = in.readString();
        this.email = in.readString();
        this.avatar = in.readString();
        this.message = in.readString();
        this.name = in.readString();
    }

    /**
     * Parcelable requires this creator so instances can be rebuilt from a Parcel.
     */
    public static final Parcelable.Creator<AnimationShareNotification> CREATOR = new Parcelable.Creator<AnimationShareNotification>() {
        @Override
        public AnimationShareNotification createFromParcel(Parcel source) {
            return new AnimationShareNotification(source);
        }

        @Override
        public AnimationShareNotification[] newArray(int size) {
            return new AnimationShareNotification[size];
        }
    };
}

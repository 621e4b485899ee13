package com.taltazo.tittle.android.login;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The server's user object, for the signed-in user and for each friend. Gson fills it from the
 * sign-in and friends replies, so the field names are the JSON keys. Prefs keeps the signed-in
 * user as JSON.
 */
public class LoginUser implements Parcelable {
    private int id;
    private String uid;
    private String name;
    private String email;
    private String avatar;
    /**
     * API token, sent as "Authorization: Token token=&lt;tokens&gt;". Null when nobody is signed in.
     */
    private String tokens;

    public static final Parcelable.Creator<LoginUser> CREATOR = new Parcelable.Creator<LoginUser>() {
        @Override
        public LoginUser createFromParcel(Parcel source) {
            return new LoginUser(source);
        }

        @Override
        public LoginUser[] newArray(int size) {
            return new LoginUser[size];
        }
    };

    public LoginUser() {
    }

    protected LoginUser(Parcel in) {
        this.id = in.readInt();
        this.uid = in.readString();
        this.name = in.readString();
        this.email = in.readString();
        this.avatar = in.readString();
        this.tokens = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Null, not "", when the user has no avatar: Picasso rejects an empty path.
     */
    public String getAvatar() {
        return TextUtils.isEmpty(avatar) ? null : avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTokens() {
        return tokens;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.avatar);
        dest.writeString(this.tokens);
    }
}

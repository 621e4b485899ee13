/*
 * Gson target for the friends reply. The list stays null when the reply lacks it.
 */
package com.taltazo.tittle.android.friend;

import com.taltazo.tittle.android.login.LoginUser;

import java.util.List;

public class GetFriendsResponse {
    private List<LoginUser> friends;

    public List<LoginUser> getFriends() {
        return friends;
    }
}

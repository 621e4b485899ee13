/*
 * Holds the msg and error fields that Gson fills from the remove-friendship reply; success means
 * msg is exactly "deleted".
 */
package com.taltazo.tittle.android.friend;

import android.text.TextUtils;

public class RemoveFriendResponse {
    private String msg;
    private String error;

    public boolean isSuccess() {
        return !TextUtils.isEmpty(msg) && msg.equals("deleted");
    }

    public String getError() {
        return error;
    }
}

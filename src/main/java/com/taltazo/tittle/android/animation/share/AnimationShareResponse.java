package com.taltazo.tittle.android.animation.share;

import android.text.TextUtils;

/**
 * Gson-filled sharing reply: success needs an empty error and a non-empty msg, so a blank instance
 * counts as failure.
 */
public class AnimationShareResponse {
    private String error;
    private String msg;

    public boolean isSuccess() {
        return TextUtils.isEmpty(error) && !TextUtils.isEmpty(msg);
    }
}

/*
 * Callbacks that both friend fragments require from their host activity.
 */
package com.taltazo.tittle.android.friend;

import com.taltazo.tittle.android.login.LoginUser;

interface OnFriendActionClickListener {
    void onAddFriendClicked();
    void onFriendClicked(LoginUser friend);
    void onFriendRemoved();
}

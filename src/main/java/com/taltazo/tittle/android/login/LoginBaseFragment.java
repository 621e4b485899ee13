/*
 * Gives login screens a LoginActionCallback taken from the host activity on attach and cleared on
 * detach.
 */
package com.taltazo.tittle.android.login;

import android.content.Context;
import android.support.v4.app.Fragment;

public class LoginBaseFragment extends Fragment {
    protected LoginActionCallback mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the callback makes attach fail at once, with a
            // message naming the host.
            mCallback = (LoginActionCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement LoginActionCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }
}

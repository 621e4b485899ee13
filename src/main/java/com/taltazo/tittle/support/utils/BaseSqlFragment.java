/*
 * Fragments reach their host activity's DatabaseHelper; the host must be a BaseSqlActivity or the
 * cast throws.
 */
package com.taltazo.tittle.support.utils;

import android.support.v4.app.Fragment;

public abstract class BaseSqlFragment extends Fragment {

    protected DatabaseHelper getHelper() {
        return ((BaseSqlActivity) getActivity()).getHelper();
    }
}

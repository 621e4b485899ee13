/*
 * Builds the function page: a notification area plus a function container that swaps between a
 * first and a second function page. Moving to the second page replaces the first with a vertical
 * animation and adds the step to the child back stack; going back pops it. Each switch is also
 * reported to the host activity, which must implement OnFunctionPageListener, so it can change
 * swiping and back handling. updateSelections forwards a refresh to whichever function page is
 * visible.
 */
package com.taltazo.tittle.android.main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.main.notification.NotificationFragment;

public class MainFragment extends Fragment implements FirstFunctionPageFragment.OnFirstFunctionPageListener,
        SecondFunctionPageFragment.OnSecondFunctionPageListener {

    private static final String TAG = MainFragment.class.getSimpleName();

    private OnFunctionPageListener mOnFunctionPageListener;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    /**
     * The host context must implement OnFunctionPageListener; if it does not, attaching fails with
     * a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mOnFunctionPageListener = (OnFunctionPageListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFirstFunctionPageListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOnFunctionPageListener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Only a first creation adds the children. After recreation the restored children and
        // their back stack (e.g. the second page) stay as they were.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.main_notification_container, NotificationFragment.newInstance(), NotificationFragment.TAG)
                    .replace(R.id.function_page_container, FirstFunctionPageFragment.newInstance(), FirstFunctionPageFragment.TAG)
                    .commit();
        }
    }

    /**
     * The activity is told first so it can lock swiping. The four animations apply to entering and
     * leaving on this step and again in reverse when the back stack is popped. The back-stack
     * entry is what onFirstFunctionPageClicked later pops to restore the first page.
     */
    @Override
    public void onSecondFunctionPageClicked() {
        mOnFunctionPageListener.onMoreFunctionClicked(this);
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top,
                        R.anim.enter_from_top, R.anim.exit_to_bottom)
                .replace(R.id.function_page_container, SecondFunctionPageFragment.newInstance(), SecondFunctionPageFragment.TAG)
                .addToBackStack(FirstFunctionPageFragment.TAG)
                .commit();
    }

    /**
     * Both pages are looked up by tag, and only visible ones refresh. A page that is not shown,
     * for example the first page while the second replaces it, is skipped.
     */
    public void updateSelections() {
        FirstFunctionPageFragment firstFunctionPageFragment = (FirstFunctionPageFragment) getChildFragmentManager().findFragmentByTag(FirstFunctionPageFragment.TAG);
        SecondFunctionPageFragment secondFunctionPageFragment = (SecondFunctionPageFragment) getChildFragmentManager().findFragmentByTag(SecondFunctionPageFragment.TAG);

        if (firstFunctionPageFragment != null && firstFunctionPageFragment.isVisible()) {
            firstFunctionPageFragment.updateSelections();
        }
        if (secondFunctionPageFragment != null && secondFunctionPageFragment.isVisible()) {
            secondFunctionPageFragment.updateSelections();
        }
    }

    @Override
    public void onFirstFunctionPageClicked() {
        mOnFunctionPageListener.onFirstFunctionClicked();
        // popBackStack is asynchronous, so the first page returns after this call has already
        // returned.
        getChildFragmentManager().popBackStack();
    }

    public interface OnFunctionPageListener {
        void onMoreFunctionClicked(MainFragment mainFragment);
        void onFirstFunctionClicked();
    }
}

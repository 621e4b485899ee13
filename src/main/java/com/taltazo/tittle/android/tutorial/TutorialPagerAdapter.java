/*
 * Pager adapter that builds one TutorialImageFragment per position from an array of drawable ids,
 * with the page count equal to the array length.
 */
package com.taltazo.tittle.android.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class TutorialPagerAdapter extends FragmentStatePagerAdapter{

    private final int[] mTutorialRes;

    TutorialPagerAdapter(FragmentManager fm, int[] tutorialRes){
        super(fm);

        // Keeps the caller's array itself rather than a copy.
        mTutorialRes = tutorialRes;
    }

    @Override
    public Fragment getItem(int position) {
        return TutorialImageFragment.newInstance(mTutorialRes[position]);
    }

    @Override
    public int getCount() {
        return mTutorialRes.length;
    }
}

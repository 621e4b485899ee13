/*
 * Supplies the main screen's pager with a fixed set of pages. The parent class keeps each
 * instantiated page, so the host can fetch a live page by position.
 */
package com.taltazo.tittle.support.control;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.taltazo.tittle.android.device.DeviceFragment;
import com.taltazo.tittle.android.main.MainFragment;
import com.taltazo.tittle.android.main.ModeDetailContainerFragment;

/**
 * The main screen's three pages: 0 the device list, 1 the function pages, 2 the mode detail.
 */
public class MainPagerAdapter extends SmartFragmentStatePagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return DeviceFragment.newInstance();
            case 1:
                return MainFragment.newInstance();
            default:
                // Any position other than 0 or 1 gets the mode detail page, and getCount keeps the
                // pager from asking past 2.
                return ModeDetailContainerFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}

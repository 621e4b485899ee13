/*
 * Supplies the device setup pager's pages. Both page fragments are created once in the constructor
 * and held in a SparseArray, so getItem returns the same instances for positions 0 and 1. Because
 * getCount is 2, the ModeDetailContainerFragment branch is reached only for positions outside that
 * count.
 */
package com.taltazo.tittle.android.device.setup.smart;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.taltazo.tittle.android.main.ModeDetailContainerFragment;
import com.taltazo.tittle.support.control.SmartFragmentStatePagerAdapter;

class DeviceSetupAdapter extends SmartFragmentStatePagerAdapter {

    private SparseArray<Fragment> mFragmentMap = new SparseArray<>();

    DeviceSetupAdapter(FragmentManager fm) {
        super(fm);
        mFragmentMap.put(0, DeviceSetupTittleFragment.newInstance());
        mFragmentMap.put(1, DeviceSetupWifiParentFragment.newInstance());
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        switch (position) {
            case 0:
            case 1:
                fragment = mFragmentMap.get(position);
                break;
            default:
                fragment = ModeDetailContainerFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}

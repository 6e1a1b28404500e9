/*
 * Hands a fixed array of fragments to a pager. The page count is the array length, and reporting
 * POSITION_NONE for every item makes each data-set change rebuild all pages.
 */
package com.syvonix.finochatapp.modules.home;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TabFragmentAdapter extends FragmentPagerAdapter {

    private Fragment[] fragments;

    public TabFragmentAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        // The modulo keeps any index inside the array, so position 5 with three fragments returns
        // the fragment at index 2.
        return fragments[position % fragments.length];
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

/*
 * Backs a support-library pager with a list of fragments fixed at construction: a position maps
 * straight to a list index, and the page count is the list size. FragmentPagerAdapter calls
 * getItem only when the fragment manager has no fragment for that position yet.
 */
package com.galsatra.licai.basic;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments, handing out the same instances the caller passed in.
 */
public class MyViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public MyViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

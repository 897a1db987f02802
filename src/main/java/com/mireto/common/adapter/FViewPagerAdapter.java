/*
 * Serves a fixed list of Fragments to a ViewPager by position. The list is kept by reference, so
 * getCount follows its current size, and it must not be null.
 */
package com.mireto.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Fragment 页面适配器
 */
public class FViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public FViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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

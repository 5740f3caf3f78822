/*
 * Serves a fixed list of fragments to a ViewPager, with page titles from a parallel array.
 */
package com.sytenia.goonlite.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over the given fragments; the title at each index is that page's title.
 */
public class FragmentPageAdapter extends FragmentPagerAdapter {

    /**
     * Needs at least as many entries as mFragments, since getPageTitle indexes it by position
     * without a check.
     */
    private final String[] mTitles;
    private final List<Fragment> mFragments;

    public FragmentPageAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
        super(fm);
        mTitles = titles;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the fragment list alone; extra titles are never read.
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}

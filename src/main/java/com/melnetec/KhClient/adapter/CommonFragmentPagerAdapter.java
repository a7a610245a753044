/*
 * Feeds a ViewPager from a fixed list of fragments and optional tab titles, both indexed by page
 * position.
 */
package com.melnetec.KhClient.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommonFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragmentList = null;
    private String[] titles;

    public CommonFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
        super(fm);
        mFragmentList = list;
    }

    public CommonFragmentPagerAdapter(FragmentManager fm, List<Fragment> list, String[] title) {
        super(fm);
        mFragmentList = list;
        titles = title;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A position past the end falls back to the first fragment, so the list needs at least one
        // fragment.
        return position < mFragmentList.size() ? mFragmentList.get(position) : mFragmentList.get(0);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are read at the page's own position, so the array must be at least as long as the
        // fragment list. Without titles, as with the first constructor, every page title is null.
        if (titles != null && titles.length > 0) {
            return titles[position];
        } else {
            return null;
        }
    }
}

/*
 * Supplies a ViewPager with fragments and a parallel list of titles. Position i returns
 * fragments.get(i) and titles.get(i), so both lists must have the same length and order. getCount
 * follows the fragment list only.
 */
package com.telsano.gdchuanzhang.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Fragment页面的PagerAdapter，每页有一个标题（TabLayout.setupWithViewPager用它作为标签文字）
 */
public class MyViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    public MyViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}

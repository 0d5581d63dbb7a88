/*
 * Pages through a list of fragments with FragmentStatePagerAdapter, which keeps only saved state
 * for pages out of view; both lists are held as given.
 */
package com.belbeza.yaya.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 页面较多时使用，不可见的fragment只保留状态
 */
public class CommonFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> mFragments;
    private List<String> mTitles;

    public CommonFragmentStatePagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.mFragments = fragments;
        this.mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Here titles cannot be null, and the list needs an entry for each fragment.
        return mTitles.get(position);
    }
}

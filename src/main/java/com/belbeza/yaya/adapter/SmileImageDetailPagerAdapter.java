/*
 * Supplies ViewPager pages from a list of SmileImageDetailFragment instances the caller builds.
 * getItem returns the list entry at each position, and the page count is the list size.
 */
package com.belbeza.yaya.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belbeza.yaya.fragment.SmileImageDetailFragment;

import java.util.ArrayList;

public class SmileImageDetailPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<SmileImageDetailFragment> mSmileImageDetailFragmentList;

    /**
     * The list is kept, not copied, so later changes to it need notifyDataSetChanged on this
     * adapter.
     */
    public SmileImageDetailPagerAdapter(FragmentManager fm, ArrayList<SmileImageDetailFragment> smileImageDetailFragmentList) {
        super(fm);
        mSmileImageDetailFragmentList = smileImageDetailFragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return mSmileImageDetailFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mSmileImageDetailFragmentList.size();
    }
}

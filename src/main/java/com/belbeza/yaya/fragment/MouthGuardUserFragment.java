/*
 * Shows a two-page tabbed pager whose pages are MouthGuardUserPagerFragment instances, one for
 * each index of mTitles, with the plain titles as tab text. Views are found in onViewCreated, and
 * the pages, adapter and tabs are built in onActivityCreated. toFinish passes the call on to every
 * page.
 */
package com.belbeza.yaya.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.belbeza.yaya.R;
import com.belbeza.yaya.adapter.CommonFragmentPagerAdapter;

import java.util.ArrayList;

public class MouthGuardUserFragment extends BaseFragment {

    private TabLayout mTabTitles;
    private ViewPager mVpFragments;
    private CommonFragmentPagerAdapter mCommonPagerAdapter;
    private ArrayList<Fragment> mMouthGuardUserItemFragments;
    /**
     * Its length decides how many pages are created, and each index is handed to a page.
     */
    private String[] mTitles = {"守护中", "邀请中"};

    /**
     * Takes no arguments, so every instance shows the same two pages.
     */
    public static MouthGuardUserFragment getInstance() {
        MouthGuardUserFragment fragment = new MouthGuardUserFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mouth_guard_user, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTabTitles = (TabLayout) view.findViewById(R.id.tab_title);
        mVpFragments = (ViewPager) view.findViewById(R.id.vp_fragments);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mMouthGuardUserItemFragments = new ArrayList<>();

        for (int i = 0; i < mTitles.length; i++) {
            mMouthGuardUserItemFragments.add(MouthGuardUserPagerFragment.getInstance(i));
        }

        mCommonPagerAdapter = new CommonFragmentPagerAdapter(
                getChildFragmentManager(), mMouthGuardUserItemFragments, mTitles);

        mVpFragments.setAdapter(mCommonPagerAdapter);

        // Tabs are created from the adapter's titles, so they must be set up after setAdapter.
        mTabTitles.setupWithViewPager(mVpFragments);
    }

    /**
     * Does nothing until onActivityCreated has built the page list, then calls toFinish on each
     * page in order.
     */
    public void toFinish() {
        if (mMouthGuardUserItemFragments != null) {
            for (int i = 0; i < mMouthGuardUserItemFragments.size(); i++) {
                ((MouthGuardUserPagerFragment) mMouthGuardUserItemFragments.get(i)).toFinish();
            }
        }
    }
}

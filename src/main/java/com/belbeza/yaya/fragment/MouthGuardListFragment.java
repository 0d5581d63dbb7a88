/*
 * Shows a two-page tabbed pager whose pages are MouthGuardListPagerFragment instances for index 0
 * and 1, with tabs built from the pager by setupWithViewPager. An optional
 * SelectedWardCountDataBean, passed through getInstance and read back in onCreate, switches the
 * tabs to custom views: the first shows a count, and the second shows a badge for the waiting
 * count. Views are looked up in onViewCreated before onActivityCreated builds the pages, so the
 * adapter and tabs exist only after that point. Selecting the second page writes a time stamp to
 * the cache once and sets the activity result. setGuardNumAddOne raises the first tab's count,
 * reports it through the activity intent and reloads the first page.
 */
package com.belbeza.yaya.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.belbeza.yaya.R;
import com.belbeza.yaya.adapter.CommonFragmentPagerAdapter;
import com.belbeza.yaya.bean.SelectedWardCountDataBean;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;

public class MouthGuardListFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Cache key under which the current date is stored the first time the second page is selected.
     */
    private static final String LAST_UPDATA_TIME = "last_updata_time";

    private TabLayout mTabTitles;
    private ViewPager mVpFragments;
    private CommonFragmentPagerAdapter mCommonPagerAdapter;
    private ArrayList<Fragment> mMouthGuardUserItemFragments;
    /**
     * Its length sets how many pages onActivityCreated creates, and each index is also passed to
     * the page fragment.
     */
    private String[] mTitles = {"守护中", "邀请中"};
    private TextView mTvTitle1, mTvNum;
    /**
     * Guards added while this fragment lives; it is added to the bean's warded count on the first
     * tab and sent back as add_num.
     */
    private int mGuardAddNum = 0;
    private static final String DATA = "data";
    private SelectedWardCountDataBean selectedWardCountBean;
    /**
     * Keeps the time stamp from being rewritten when the user switches back and forth between
     * pages.
     */
    private boolean mHasSave = false;

    /**
     * A null bean is allowed and selects the plain text titles instead of the custom tab views.
     */
    public static MouthGuardListFragment getInstance(SelectedWardCountDataBean selectedWardCountBean) {
        MouthGuardListFragment fragment = new MouthGuardListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(DATA, selectedWardCountBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Holds whatever getInstance stored, so it is null when getInstance received null.
        selectedWardCountBean = getArguments().getParcelable(DATA);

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
            mMouthGuardUserItemFragments.add(MouthGuardListPagerFragment.getInstance(i));
        }

        // With a bean the titles go in as null, because custom views replace the tab text further
        // down.
        if (selectedWardCountBean == null) {
            mCommonPagerAdapter = new CommonFragmentPagerAdapter(
                    getChildFragmentManager(), mMouthGuardUserItemFragments, mTitles);
        } else {
            mCommonPagerAdapter = new CommonFragmentPagerAdapter(
                    getChildFragmentManager(), mMouthGuardUserItemFragments, null);
        }

        mVpFragments.setAdapter(mCommonPagerAdapter);
        mVpFragments.addOnPageChangeListener(this);
        // setupWithViewPager creates the tabs from the adapter, so getTabAt(0) and getTabAt(1)
        // below only work after this call.
        mTabTitles.setupWithViewPager(mVpFragments);

        if (selectedWardCountBean != null) {
            TabLayout.Tab tabAt = mTabTitles.getTabAt(0);
            View inflate1 = LayoutInflater.from(getActivity()).inflate(R.layout.layout_custom_tab, null);
            mTvTitle1 = inflate1.findViewById(R.id.tv_title);
            // A warded count of 3 gives the title 守护中(3); the view is marked selected by hand
            // because the first page starts out current.
            mTvTitle1.setText("守护中" + "(" + selectedWardCountBean.getWardedCount() + ")");
            mTvTitle1.setSelected(true);
            tabAt.setCustomView(inflate1);

            TabLayout.Tab tabAt2 = mTabTitles.getTabAt(1);
            View inflate2 = LayoutInflater.from(getActivity()).inflate(R.layout.layout_custom_tab, null);
            TextView tvTitle = inflate2.findViewById(R.id.tv_title);
            tvTitle.setText("邀请中");

            // The badge is shown only for a nonzero waiting count; otherwise mTvNum stays null,
            // which the later null checks allow for.
            if (selectedWardCountBean.getWardWaitCount() != 0) {
                mTvNum = inflate2.findViewById(R.id.tv_num);
                mTvNum.setVisibility(View.VISIBLE);
                mTvNum.setText(selectedWardCountBean.getWardWaitCount() + "");
            }

            tabAt2.setCustomView(inflate2);
        }
    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Only the second page triggers work here; going back to the first page does not bring
        // back the badge or the selected state.
        if (i == 1) {
            if (!mHasSave) {
                CacheUtils.putString(LAST_UPDATA_TIME, DateUtils.dateToStr(new Date()));
                mHasSave = true;
            }
            // The intent goes back only if guards were added in this session; otherwise the result
            // is OK with no data.
            getActivity().setResult(Activity.RESULT_OK, mGuardAddNum > 0 ? getActivity().getIntent() : null);
            if (mTvNum != null) {
                mTvNum.setVisibility(View.GONE);
            }
            if (mTvTitle1 != null) {
                mTvTitle1.setSelected(false);
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * With a warded count of 3, two calls give 守护中(5) and add_num 2. It needs onActivityCreated to
     * have run, because the list it reads from index 0 is built there.
     */
    public void setGuardNumAddOne() {
        mGuardAddNum++;

        if (mTvTitle1 != null) {
            mTvTitle1.setText("守护中" + "(" + (selectedWardCountBean.getWardedCount() + mGuardAddNum) + ")");
        }

        Intent intent = getActivity().getIntent();
        intent.putExtra("add_num", mGuardAddNum);

        getActivity().setResult(Activity.RESULT_OK, intent);

        ((MouthGuardListPagerFragment) mMouthGuardUserItemFragments.get(0)).onRefresh();
    }
}

/*
 * Hosts two MouthGuardDoctorPagerFragment pages, indices 0 and 1, in a ViewPager. Two title tabs
 * switch between the pages and show which one is selected through text color and enabled state.
 * The share button fetches doctor info through BaseFragment's postLoadData, and the success
 * callback turns the result into a share call. On resume, a cached "refreshData" flag makes the
 * pages get rebuilt and the last selected index, kept in mPrePosition, be restored. toFinish
 * forwards to both pages.
 */
package com.belbeza.yaya.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.adapter.CommonFragmentPagerAdapter;
import com.belbeza.yaya.bean.DoctorDetailDataBean;
import com.belbeza.yaya.bean.HospitalDoctorDetailRequestBean;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;

import java.util.ArrayList;

public class MouthGuardDoctorFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Request code passed to postLoadData for the share lookup. Only one request code is used
     * here, so the callbacks do not branch on it.
     */
    private static final int GET_DOCTOR_INFO = 100;
    private ViewPager mVpFragments;
    private ArrayList<Fragment> mMouthGuardDoctorItemFragments;
    private CommonFragmentPagerAdapter mCommonPagerAdapter;
    private TextView mTitleLeft;
    private TextView mTitleRight;
    /**
     * Last selected page index. It is updated only in onPageSelected and reapplied after a rebuild
     * in onResume.
     */
    private int mPrePosition = 0;

    public static MouthGuardDoctorFragment getInstance() {
        return new MouthGuardDoctorFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mouth_guard_doctor, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mVpFragments = view.findViewById(R.id.vp_fragments);
        mTitleLeft = view.findViewById(R.id.tv_title_left);
        mTitleRight = view.findViewById(R.id.tv_title_right);
        mTitleLeft.setOnClickListener(this);
        mTitleRight.setOnClickListener(this);
        view.findViewById(R.id.iv_share).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pages are created here, after onViewCreated has found mVpFragments. The adapter
        // needs the child fragment manager because the pages are nested fragments.
        mMouthGuardDoctorItemFragments = new ArrayList<Fragment>();
        mMouthGuardDoctorItemFragments.add(MouthGuardDoctorPagerFragment.getInstance(0));
        mMouthGuardDoctorItemFragments.add(MouthGuardDoctorPagerFragment.getInstance(1));
        mCommonPagerAdapter = new CommonFragmentPagerAdapter(getChildFragmentManager(), mMouthGuardDoctorItemFragments, null);
        mVpFragments.setAdapter(mCommonPagerAdapter);
        mVpFragments.addOnPageChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A one-shot flag: it is cleared before the rebuild, so each time it is set causes exactly
        // one rebuild.
        if (CacheUtils.getBoolean("refreshData")) {
            CacheUtils.putBoolean("refreshData", false);
            mMouthGuardDoctorItemFragments = new ArrayList<Fragment>();
            mMouthGuardDoctorItemFragments.add(MouthGuardDoctorPagerFragment.getInstance(0));
            mMouthGuardDoctorItemFragments.add(MouthGuardDoctorPagerFragment.getInstance(1));
            // A new adapter with fresh page instances replaces the old one, so the pages reload
            // their content.
            mCommonPagerAdapter = new CommonFragmentPagerAdapter(getChildFragmentManager(), mMouthGuardDoctorItemFragments, null);
            mVpFragments.setAdapter(mCommonPagerAdapter);
            mVpFragments.addOnPageChangeListener(this);
            // Puts the user back on the page they were viewing before the rebuild.
            mVpFragments.setCurrentItem(mPrePosition);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // The selected tab gets white text and is disabled, so tapping it again does nothing. The
        // other tab gets black text and stays enabled.
        switch (i) {
            case 0:
                mPrePosition = 0;
                mTitleLeft.setTextColor(Color.WHITE);
                mTitleRight.setTextColor(Color.BLACK);
                mTitleLeft.setEnabled(false);
                mTitleRight.setEnabled(true);
                break;
            case 1:
                mPrePosition = 1;
                mTitleLeft.setTextColor(Color.BLACK);
                mTitleRight.setTextColor(Color.WHITE);
                mTitleLeft.setEnabled(true);
                mTitleRight.setEnabled(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                mVpFragments.setCurrentItem(0);
                break;
            case R.id.tv_title_right:
                mVpFragments.setCurrentItem(1);
                break;
            case R.id.iv_share:
                // The request body carries the cached user type, and the reply arrives in
                // getLoadDataSucess or getLoadDateError.
                postLoadData(GET_DOCTOR_INFO, Constant.HOSPITAL_DOCTOR_URL, MyApp.getGson().toJson(new HospitalDoctorDetailRequestBean(CacheUtils.getInt("user_type"))));
                break;
            default:
                break;
        }
    }

    @Override
    protected void getLoadDataSucess(int requestCode, JsonElement result) {
        // Builds the share card from the doctor's head image and name, a fixed description, and a
        // page path ending in the doctor's id, then hands it to Tools.share.
        DoctorDetailDataBean jsonResult = MyApp.getGson().fromJson(result, DoctorDetailDataBean.class);
        String picurl = jsonResult.getHeadImg();
        String title = "芽芽帮-" + jsonResult.getName();
        String description = "我在芽芽帮上发现了一个好牙医，快来围观吧~";
        String webUrl = "/wechat/check/1?s=http://share.example/web/dentistMain.html?doctorId=" + jsonResult.getId();
        Tools.share(picurl, webUrl, description, title, getActivity());
    }

    @Override
    protected void getLoadDateError(int requestCode, Exception ex) {
        // Any failure of the share lookup shows only a retry toast.
        ToastUtils.showToast("获取医生信息失败，请重试");
    }

    public void toFinish() {
        // The list is null until onActivityCreated, so it is checked first. The casts rely on the
        // list holding only the two MouthGuardDoctorPagerFragment instances added above.
        if (mMouthGuardDoctorItemFragments != null && mMouthGuardDoctorItemFragments.size() == 2) {
            MouthGuardDoctorPagerFragment mouthGuardDoctorPagerFragmentOne = (MouthGuardDoctorPagerFragment) mMouthGuardDoctorItemFragments.get(0);
            MouthGuardDoctorPagerFragment mouthGuardDoctorPagerFragmentTwo = (MouthGuardDoctorPagerFragment) mMouthGuardDoctorItemFragments.get(1);
            if (mouthGuardDoctorPagerFragmentOne != null)
                mouthGuardDoctorPagerFragmentOne.toFinish();
            if (mouthGuardDoctorPagerFragmentTwo != null)
                mouthGuardDoctorPagerFragmentTwo.toFinish();
        }
    }
}

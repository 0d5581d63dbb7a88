/*
 * Full-screen swipe viewer for a list of smile images that opens at the tapped item. The static
 * starter packs the list and position into extras under two keys. onSaveInstanceState reuses those
 * keys, so initData reads one shape whether it starts fresh or is recreated. Each item gets its
 * own fragment labelled with its place, and the pager adapter shows them. Back goes through
 * toFinish, which detaches the adapter, empties both lists, clears Glide's memory cache and then
 * finishes.
 */
package com.belbeza.yaya.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.belbeza.yaya.R;
import com.belbeza.yaya.adapter.SmileImageDetailPagerAdapter;
import com.belbeza.yaya.dataapi.beans.SmileListBean;
import com.belbeza.yaya.fragment.SmileImageDetailFragment;

import java.util.ArrayList;

/**
 * Smile Image 详情界面
 */

public class SmileImageDetailActivity extends BaseAutoLayoutActivity {

    private ViewPager mVpSmileImageDetails;//数据列表
    private ArrayList<SmileListBean> mSmileImageDatas = new ArrayList<>();//数据
    private ArrayList<SmileImageDetailFragment> mSmileImageDetailFragmentList = new ArrayList<>();//每页的fragment
    private int mPosition = 0;//传递过来的当前位置
    private SmileImageDetailPagerAdapter mSmileImageDetailsPagerAdapter;//适配器

    @Override
    protected int hasCustumTitle() {
        return -1;
    }

    /**
     * 跳转本页面
     * @param activity  当前页面
     * @param smileImageDatas 数据
     * @param smileImageClickPosition 点击的位置
     *
     */
    public static void startSmileImageDetailActivity(Activity activity, ArrayList<SmileListBean> smileImageDatas, int smileImageClickPosition) {
        // The list must be serializable; it is passed through the Bundle as an ArrayList.
        Intent intent = new Intent(activity, SmileImageDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("smile_data_list", smileImageDatas);//传图列表
        bundle.putInt("smile_click_position", smileImageClickPosition);//传点击的位置
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }


    @Override
    protected int setRootView() {
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_smile_image_detail;
    }

    @Override
    protected void initView() {
        mVpSmileImageDetails = (ViewPager) findViewById(R.id.activity_smile_image_detail);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(null);

        Intent intent = getIntent();
        if (intent == null) {
            toFinish();
            return;
        }
        // A saved state takes precedence over the launching intent's extras; both use the same two
        // keys.
        if (savedInstanceState != null) {
            mSmileImageDatas = (ArrayList<SmileListBean>) savedInstanceState.getSerializable("smile_data_list");//获取数据
            mPosition = savedInstanceState.getInt("smile_click_position", 0);//获取当前点击的位置
        } else {
            Bundle bundle = intent.getExtras();
            mSmileImageDatas = (ArrayList<SmileListBean>) bundle.getSerializable("smile_data_list");//获取数据
            mPosition = bundle.getInt("smile_click_position", 0);//获取当前点击的位置
        }

        // A missing list ends the screen with a plain finish, since no fragments or adapter exist
        // yet to release.
        if (mSmileImageDatas == null) {
            finish();
            return;
        }
        int length = mSmileImageDatas.size();
        for (int i = 0; i < length; i++) {//每一个fragment附带自己的位置信息
            // Labels are 1-based. For 5 items, index 0 gets "1/5" and index 4 gets "5/5".
            mSmileImageDetailFragmentList.add(SmileImageDetailFragment.getInstance(mSmileImageDatas.get(i), (i+1) + "/" + length));//传每条数据，当前位置信息
        }

        mSmileImageDetailsPagerAdapter = new SmileImageDetailPagerAdapter(getSupportFragmentManager(), mSmileImageDetailFragmentList);
        mVpSmileImageDetails.setAdapter(mSmileImageDetailsPagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so nearby images do not
        // reload when swiping.
        mVpSmileImageDetails.setOffscreenPageLimit(3);
        // mPosition is a 0-based index into mSmileImageDatas.
        mVpSmileImageDetails.setCurrentItem(mPosition);//跳到指定图
    }

    /**
     * 关闭前需要将图片从内存中移除
     */
    public void toFinish() {

        // The adapter is detached first so the pager stops holding the fragments before the lists
        // are cleared.
        mVpSmileImageDetails.setAdapter(null);
        mSmileImageDetailsPagerAdapter = null;

        if (mSmileImageDetailFragmentList != null) {
            mSmileImageDetailFragmentList.clear();
            mSmileImageDetailFragmentList = null;
        }

        if (mSmileImageDatas != null) {
            mSmileImageDatas.clear();
            mSmileImageDatas = null;
        }

        // Drops Glide's in-memory image cache and asks for a garbage collection before closing.
        Glide.get(this).clearMemory();
        System.gc();

        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("smile_data_list", mSmileImageDatas);
        outState.putInt("smile_click_position", mPosition);
    }

    /**
     * Writes the same keys as the single-argument overload, so either save path restores the same
     * way.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putSerializable("smile_data_list", mSmileImageDatas);
        outState.putInt("smile_click_position", mPosition);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so it always goes through toFinish's cleanup instead of the
        // default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toFinish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}

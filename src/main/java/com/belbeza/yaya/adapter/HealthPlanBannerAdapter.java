/*
 * Feeds a ViewPager of banner images that can be swiped round many times. The page count is the
 * banner count times LOOP_TIMES, and each page shows the banner at its position modulo the banner
 * count. Each page is a fresh ImageView loaded with Glide, and a tap opens H5Activity with the
 * banner's link.
 */
package com.belbeza.yaya.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.belbeza.yaya.R;
import com.belbeza.yaya.bean.HealthPlanBannerItemBean;
import com.belbeza.yaya.h5.H5Activity;
import com.bumptech.glide.Glide;

/**
 * 健康计划的banner，循环滑动：页数是banner数的很多倍，页面按余数取banner
 */
public class HealthPlanBannerAdapter extends PagerAdapter {
    private static final int LOOP_TIMES = 40;
    private HealthPlanBannerItemBean[] mBeans = new HealthPlanBannerItemBean[0];

    public void notifyDataChanged(HealthPlanBannerItemBean[] beans) {
        // null becomes an empty array, so getCount returns 0 and instantiateItem, which takes the
        // position modulo the length, is never reached.
        mBeans = beans == null ? new HealthPlanBannerItemBean[0] : beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBeans.length * LOOP_TIMES;
    }

    public int getRealCount() {
        return mBeans.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 banners there are 120 pages, and page 7 shows 7 % 3 = 1, the second banner.
        final HealthPlanBannerItemBean bean = mBeans[position % mBeans.length];
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(container.getContext()).load(bean.getImgUrl())
                .placeholder(R.mipmap.icon_normal_imag).error(R.mipmap.icon_normal_imag).into(imageView);
        imageView.setOnClickListener(v -> {
            // A tap on a banner whose link is empty or null does nothing.
            if (TextUtils.isEmpty(bean.getLinkUrl())) return;
            Intent intent = new Intent(v.getContext(), H5Activity.class);
            intent.putExtra("url", bean.getLinkUrl());
            v.getContext().startActivity(intent);
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

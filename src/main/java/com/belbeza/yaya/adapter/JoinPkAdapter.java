/*
 * Feeds a ViewPager of PK cards that can be swiped round. There are LOOP_TIMES pages per PK, and
 * each page inflates item_join_pk with the title and picture of the PK at its position modulo the
 * list size. Every card gets the same click listener that was given to the constructor.
 */
package com.belbeza.yaya.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.belbeza.yaya.R;
import com.belbeza.yaya.bean.JoinOfficalCampaigBean;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 官方PK的卡片，循环滑动：页面按余数取PK，点击卡片交给弹框处理
 */
public class JoinPkAdapter extends PagerAdapter {
    private static final int LOOP_TIMES = 60;
    private ArrayList<JoinOfficalCampaigBean> mList;
    private View.OnClickListener mOnClickListener;

    public JoinPkAdapter(ArrayList<JoinOfficalCampaigBean> list, View.OnClickListener onClickListener) {
        this.mList = list;
        this.mOnClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        // The list must not be null; an empty list gives 0 pages, so the modulo in instantiateItem
        // is never reached.
        return mList.size() * LOOP_TIMES;
    }

    public int getRealCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 4 PKs there are 240 pages, and page 130 shows 130 % 4 = 2, the third PK.
        JoinOfficalCampaigBean bean = mList.get(position % mList.size());
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_join_pk, container, false);
        ((TextView) view.findViewById(R.id.tv_pk_title)).setText(bean.getTitle());
        Glide.with(container.getContext()).load(bean.getImg())
                .placeholder(R.mipmap.icon_normal_imag).error(R.mipmap.icon_normal_imag)
                .into((ImageView) view.findViewById(R.id.iv_pk_img));
        // The listener receives only the tapped card's view; nothing set here ties that view to
        // its bean.
        view.setOnClickListener(mOnClickListener);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

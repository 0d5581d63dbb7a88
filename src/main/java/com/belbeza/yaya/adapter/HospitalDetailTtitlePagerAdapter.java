/*
 * Feeds a ViewPager an endlessly looping strip of title images. getCount reports Integer.MAX_VALUE
 * whenever URLs exist, and instantiateItem folds each virtual page back onto a real index with a
 * modulo. notifyDataChanged must run before any page is built: it stores the URLs, wraps each one
 * in a SmileListBean for the image viewer and forces every page to rebuild. Tapping a page opens
 * SmileImageDetailActivity at that page's real index.
 */
package com.belbeza.yaya.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.SmileImageDetailActivity;
import com.belbeza.yaya.dataapi.beans.SmileListBean;

import java.util.ArrayList;

public class HospitalDetailTtitlePagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> mTitleUrls;
    private ArrayList<SmileListBean> mSmileListBeanList;

    public HospitalDetailTtitlePagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // With no URLs the pager is empty; otherwise it is effectively endless, so callers needing
        // the true size must use getRealCount.
        return mTitleUrls == null || mTitleUrls.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        // Maps the virtual position onto the list, e.g. position 7 with 3 URLs gives index 1.
        int newPosition = position % mTitleUrls.size();
        // 由于newPosition有可能为负数，感知当前的真正的newPosition;
        if (newPosition < 0) {
            newPosition = mTitleUrls.size() + newPosition;
        }
        // Final copy so the click listener below can capture the real index.
        final int realPosition = newPosition;
        // Inflated without a parent; the view joins the container only through addView below.
        View view = LayoutInflater.from(context).inflate(R.layout.item_hospital_detail_title, null);
        ImageView iv_image = view.findViewById(R.id.iv_image);
        Glide.with(context).load(mTitleUrls.get(newPosition)).placeholder(R.mipmap.icon_smile_default)
                .error(R.mipmap.icon_smile_default).diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate()
                .into(iv_image);
        container.addView(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context must be an Activity or this cast throws ClassCastException; the bean
                // list and URL list share order, so realPosition indexes both alike.
                SmileImageDetailActivity.startSmileImageDetailActivity((Activity)context, mSmileListBeanList, realPosition);
            }
        });

        return view;

    }

    public int getRealCount() {
        return mTitleUrls == null ? 0 : mTitleUrls.size();
    }

    public void notifyDataChanged(ArrayList<String> titleUrls) {
        this.mTitleUrls = titleUrls;
        // A fresh bean list is built on every call, one bean per URL in the same order; titleUrls
        // must be non-null.
        this.mSmileListBeanList = new ArrayList<>();
        for (int i = 0; i < this.mTitleUrls.size(); i++) {
            this.mSmileListBeanList.add(new SmileListBean(mTitleUrls.get(i)));
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and re-create every page on notifyDataSetChanged,
        // so replaced URLs actually appear.
        return POSITION_NONE;
    }

}

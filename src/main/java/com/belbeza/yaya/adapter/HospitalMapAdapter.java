/*
 * Shows a row of hospital cards as swipeable pages: notifyDataChanged replaces the list, and
 * because getItemPosition always answers POSITION_NONE, the pager then rebuilds every page through
 * instantiateItem. Each page is inflated and filled from one bean, added to the container and
 * returned as its own key, so isViewFromObject is an identity check and destroyItem only removes
 * that view. Card clicks open the dialer with the hospital's number or the detail screen with the
 * bean attached.
 */
package com.belbeza.yaya.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.HospitalDetailActivity;
import com.belbeza.yaya.bean.HospitalItemDataBean;
import com.belbeza.yaya.utils.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 地图界面中，底部滑动条的adapter
 */
public class HospitalMapAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Starts empty and is only refilled in place by notifyDataChanged, so it is not null in the
     * shown code.
     */
    private List<HospitalItemDataBean> mDataList;

    public HospitalMapAdapter(Context context) {
        this.mContext = context;
        this.mDataList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_hospital_map, container, false);

        //数据填充
        final HospitalItemDataBean hospitalItemDataBean = mDataList.get(position);
        ((TextView) view.findViewById(R.id.tv_hospital_name)).setText(hospitalItemDataBean.getName());


        // Distances below 1 are shown in metres, with the fraction cut off by the int cast, e.g.
        // 0.4567 becomes "距离456m"; otherwise the raw value is shown, e.g. 2.5 becomes "距离2.5Km".
        if (hospitalItemDataBean.getDis() < 1) {  //距离小于1则单位为米
            ((TextView) view.findViewById(R.id.tv_hospital_distance)).setText("距离" + (int) (hospitalItemDataBean.getDis() * 1000) + "m");
        } else {
            ((TextView) view.findViewById(R.id.tv_hospital_distance)).setText("距离" + hospitalItemDataBean.getDis() + "Km");
        }

        ((TextView) view.findViewById(R.id.tv_hospital_phone)).setText("电话:" + hospitalItemDataBean.getPhone());
        ((TextView) view.findViewById(R.id.tv_hospital_address)).setText("地址:" + hospitalItemDataBean.getLocaddress());
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_hospital_icon);
        // The logo is rounded by GlideRoundTransform, and the default icon stands in both while
        // loading and when loading fails.
        Glide.with(mContext).load(hospitalItemDataBean.getLogourl())
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate()
                .placeholder(R.drawable.hospital_default_icon)
                .error(R.drawable.hospital_default_icon)
                .transform(new GlideRoundTransform(mContext))
                .into(imageView);

        //打电话
        view.findViewById(R.id.fl_call_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + hospitalItemDataBean.getPhone()));
                // Needed because mContext may be a non-Activity context, and starting an activity
                // from one requires a new task.
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(callIntent);
            }
        });

        //点击此处，暂无操作
        view.findViewById(R.id.fl_go_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        //点击区域，进入详情页
        view.findViewById(R.id.ll_holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //将此对象传入详情界面
                Intent intent = new Intent(mContext, HospitalDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen must read the bean back under this same "hospital_detail" key.
                bundle.putParcelable("hospital_detail", hospitalItemDataBean);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        // The page is attached here because the pager does not add it itself; destroyItem undoes
        // this.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 列表数据有变动时，调用此方法
     *
     * @param list
     */
    public void notifyDataChanged(List<HospitalItemDataBean> list) {
        // Copies the elements, so later changes to the caller's list are not seen until the next
        // call; a null list makes addAll throw.
        mDataList.clear();
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    //此方法用来强制让ViewPager刷新视图
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

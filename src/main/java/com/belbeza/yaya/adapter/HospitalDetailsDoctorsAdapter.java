/*
 * Lists at most five doctors of a hospital in a RecyclerView. Each row shows a title label mapped
 * from a code string, the name, the department and a rounded avatar; tapping a row opens
 * DoctorDetailActivity with the doctor bean passed as a Parcelable under "doctor_detail". Rows
 * come only from notifyDataChanged; until it is called the count is 0.
 */
package com.belbeza.yaya.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.DoctorDetailActivity;
import com.belbeza.yaya.bean.HopitalDoctorBean;
import com.belbeza.yaya.utils.GlideRoundTransform;

import java.util.ArrayList;

public class HospitalDetailsDoctorsAdapter extends RecyclerView.Adapter<HospitalDetailsDoctorsAdapter.HospitalDetailDoctorViewHolder> {

    /**
     * Used for Glide loads and for starting the detail activity.
     */
    private Context mContext;
    private ArrayList<HopitalDoctorBean> mDoctorList;

    public HospitalDetailsDoctorsAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public HospitalDetailDoctorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HospitalDetailDoctorViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_doctor, parent, false));
    }

    @Override
    public void onBindViewHolder(HospitalDetailDoctorViewHolder holder, int position) {
        // A null entry leaves the recycled holder showing whatever it displayed before.
        final HopitalDoctorBean hopitalDoctorBean = mDoctorList.get(position);
        if (hopitalDoctorBean == null) {
            return;
        }
        // 1:医师，2:主治医师，3:副主任医师，4:主任医师，5:助理医师
        holder.mTvDoctorTitle.setVisibility(View.VISIBLE);
        // The label is made visible first because holders are recycled: a holder hidden for an
        // unknown code would otherwise stay hidden for the next doctor. Codes are compared as
        // strings, so only the exact values "1" to "5" match.
        switch (hopitalDoctorBean.getTitle()){
            case "1":
                //医师
                holder.mTvDoctorTitle.setText("医师");
                break;
            case "2":
                //主治医师
                holder.mTvDoctorTitle.setText("主治医师");
                break;
            case "3":
                //副主任医师
                holder.mTvDoctorTitle.setText("副主任医师");
                break;
            case "4":
                //主任医师
                holder.mTvDoctorTitle.setText("主任医师");
                break;
            case "5":
                //助理医师
                holder.mTvDoctorTitle.setText("助理医师");
                break;
            // Any other code, such as "0" or "6", hides the label instead of showing a wrong
            // title.
            default:
                holder.mTvDoctorTitle.setVisibility(View.GONE);
                break;
        }
        holder.mTvDoctorName.setText(hopitalDoctorBean.getName());
        holder.mTvDepart.setText(hopitalDoctorBean.getDepartment());
        // The default icon shows while loading and on failure; RESULT caches the transformed,
        // rounded image on disk so it isn't reworked on every bind.
        Glide.with(mContext).load(hopitalDoctorBean.getHeadimg()).diskCacheStrategy(DiskCacheStrategy
                .RESULT).dontAnimate().transform(new GlideRoundTransform(mContext)).placeholder
                (R.drawable.hospital_default_icon).error(R.drawable.hospital_default_icon).into
                (holder.mIvDoctorIcon);
        // A new listener is set on each bind, capturing this row's bean, so a recycled row never
        // opens the previous doctor.
        holder.mLlHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, DoctorDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("doctor_detail", hopitalDoctorBean);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDoctorList == null ? 0 : mDoctorList.size();
    }

    /**
     * Keeps at most five doctors: with 8 entries only indexes 0 to 4 are copied into a new list.
     * With five or fewer the caller's list itself is kept, so later changes to it show on the next
     * refresh; list must be non-null.
     */
    public void notifyDataChanged(ArrayList<HopitalDoctorBean> list) {
        if (list.size() > 5) {
            mDoctorList = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                mDoctorList.add(list.get(i));
            }
        }else {
            mDoctorList = list;
        }

        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once per inflation so binding only sets their content.
     */
    class HospitalDetailDoctorViewHolder extends RecyclerView.ViewHolder {

        ImageView mIvDoctorIcon;
        TextView mTvDoctorName;
        TextView mTvDoctorTitle;
        LinearLayout mLlHolder;
        TextView mTvDepart;

        public HospitalDetailDoctorViewHolder(View itemView) {
            super(itemView);
            mIvDoctorIcon = itemView.findViewById(R.id.iv_doctor_icon);
            mTvDoctorName = itemView.findViewById(R.id.tv_doctor_name);
            mTvDoctorTitle = itemView.findViewById(R.id.tv_doctor_title);
            mLlHolder = itemView.findViewById(R.id.ll_doctor_holder);
            mTvDepart = itemView.findViewById(R.id.tv_depart);
        }
    }

}

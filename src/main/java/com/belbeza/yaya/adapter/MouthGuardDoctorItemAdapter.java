/*
 * Shows up to ten children of one time slot, with a "more" row appended when the list holds more
 * than ten; each child row carries a round avatar, a marker and a remind or like button. The
 * owning fragment sets the data with notifyDataChange, can force every button to its done state
 * with setHasAllNoticed, and calls toFinish when it is torn down. The first button tap fetches the
 * notice text through OkUtils and caches it, DoctorNoticeDiaolgFragment collects the message, and
 * its confirm posts the remind. The "more" row and the child rows start activities through the
 * fragment so that the results return to it.
 */
package com.belbeza.yaya.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.gson.JsonElement;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.MouthGuardAllBrushStateActivity;
import com.belbeza.yaya.bean.AddRemindRequestBean;
import com.belbeza.yaya.bean.MouthGuradDoctorItemBean;
import com.belbeza.yaya.bean.RemindInfoBean;
import com.belbeza.yaya.fragment.DoctorNoticeDiaolgFragment;
import com.belbeza.yaya.h5.H5Activity;
import com.belbeza.yaya.utils.BitmapUtils;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.OkUtils;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

/**
 * 护齿志各时间段的适配器
 */
public class MouthGuardDoctorItemAdapter extends RecyclerView.Adapter<MouthGuardDoctorItemAdapter.MouthGuradDoctorHolder> implements OkUtils.OnGetLoadDataError, OkUtils.OnGetLoadDataSucess {

    /**
     * Request codes for OkUtils, checked in both callbacks to route each reply.
     */
    private static final int GET_NOTICE_CONTENT = 1;
    private static final int REMIND_FOR_USER = 2;
    /**
     * The full list from the owner; at most its first ten entries are shown.
     */
    private ArrayList<MouthGuradDoctorItemBean> mDataList;
    /**
     * Used to start activities for result so that the fragment receives the result; toFinish
     * clears it.
     */
    private Fragment mFragment;
    private FragmentActivity mContext;
    /**
     * Page index: 0 maps to 7 and any other value maps to 1 in remind requests; it is also
     * forwarded to the all-states screen.
     */
    private int mWitchPage;
    /**
     * Time-slot index: the value 2 switches the wording to like, and the value plus one is sent in
     * remind requests.
     */
    private int mWitchItem;
    private static final int NORMAL_DATA = 0;
    private static final int MORE_DATA = 1;
    private OkUtils mOkUtils;
    private String mRemindMsg;
    /**
     * Forces every row's button to the done state; it is also passed to the all-states screen so
     * that screen opens in the same state.
     */
    private boolean mHasAllNoticed = false;

    public MouthGuardDoctorItemAdapter(Fragment fragment, int witchPage, int witchItem) {
        mFragment = fragment;
        // getActivity() is read once here, so the fragment must already be attached when the
        // adapter is built.
        mContext = fragment.getActivity();
        mWitchItem = witchItem;
        mWitchPage = witchPage;
        mOkUtils = new OkUtils(mContext, this, this);
    }

    @Override
    public MouthGuradDoctorHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // NORMAL_DATA rows use the child layout; the "more" row uses its own layout, whose holder
        // only looks up fl_more.
        if (viewType == NORMAL_DATA) {
            return new MouthGuradDoctorHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mouth_guard_doctor, parent, false), viewType);
        } else {
            return new MouthGuradDoctorHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mouth_guard_doctor_more, parent, false), viewType);
        }

    }

    @Override
    public void onBindViewHolder(MouthGuradDoctorHolder holder, final int position) {

        // The "more" row opens the all-states screen for this page and slot with request code
        // page*10+item; for example, page 1 and slot 2 give 12, so the fragment can tell which
        // slot's screen returned.
        if (getItemViewType(position) != NORMAL_DATA) {

            holder.mFlMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragment.startActivityForResult(MouthGuardAllBrushStateActivity.getIntentInstance(mContext, mWitchPage, mWitchItem, mHasAllNoticed), mWitchPage * 10 + mWitchItem);

                }
            });
        } else {
            // The index is in range: positions below 10 are always below the list size, because
            // the count never goes past the size for lists of ten or fewer.
            final MouthGuradDoctorItemBean mouthGuradDoctorItemBean = mDataList.get(position);

            // Loads the avatar through BitmapUtils.getCircleBitmap with the transformed result
            // cached on disk; the placeholder and error drawables cover loading and failure.
            Glide.with(mContext)
                    .load(mouthGuradDoctorItemBean.getImg())
                    .placeholder(R.drawable.brush_default)
                    .error(R.mipmap.icon_kid)
                    .dontAnimate()
                    .transform(new BitmapTransformation(mContext) {
                        @Override
                        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                            return BitmapUtils.getCircleBitmap(toTransform);
                        }

                        @Override
                        public String getId() {
                            return "";
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.mIvHead);
            holder.mTvName.setText(mouthGuradDoctorItemBean.getName());

            // The marker shows only for ward_status 3; the else branch resets recycled holders.
            if (mouthGuradDoctorItemBean.getWard_status() == 3) {
                holder.mIvCare.setVisibility(View.VISIBLE);
            } else {
                holder.mIvCare.setVisibility(View.GONE);
            }

            // Button states in priority order: the all-noticed flag, then isremind 0 (active and
            // clickable), otherwise done with the pale style.
            if (mHasAllNoticed) {
                holder.mTvNotice.setClickable(false);
                if (mWitchItem == 2) {
                    holder.mTvNotice.setText("已点赞");
                } else {
                    holder.mTvNotice.setText("已提醒");
                }
                holder.mTvNotice.setBackgroundResource(R.drawable.bg_has_notice);
                holder.mTvNotice.setTextColor(Color.parseColor("#f9da92"));
            } else if (mouthGuradDoctorItemBean.getIsremind() == 0) {
                if (mWitchItem == 2) {
                    holder.mTvNotice.setText("点赞");
                } else {
                    holder.mTvNotice.setText("提醒");
                }

                holder.mTvNotice.setBackgroundResource(R.drawable.bg_hot);
                holder.mTvNotice.setTextColor(Color.parseColor("#f4b525"));
                holder.mTvNotice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reuses the cached notice text if there is any; otherwise it fetches the
                        // text with this position, and the success callback opens the dialog.
                        if (mRemindMsg != null) {
                            showRemindDialogFragment(mouthGuradDoctorItemBean, position);
                        } else {
                            mOkUtils.getAdapterLoadData(GET_NOTICE_CONTENT, Constant.REMIND_INFO, new AddRemindRequestBean(mWitchPage == 0 ? 7 : 1, mWitchItem + 1, ""), position, null);
                        }
                    }
                });
            } else {
                holder.mTvNotice.setClickable(false);
                if (mWitchItem == 2) {
                    holder.mTvNotice.setText("已点赞");
                } else {
                    holder.mTvNotice.setText("已提醒");
                }
                holder.mTvNotice.setBackgroundResource(R.drawable.bg_has_notice);
                holder.mTvNotice.setTextColor(Color.parseColor("#f9da92"));
            }

            /**
             * 当孩子条目被点击的时候跳转到相应的孩子的口腔档案页面
             */
            holder.mFlHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the query from the cached token, the cached user_type sent as
                    // doctorId, and this child's family_id and id.
                    String message = "guardDetail.html?token=" + CacheUtils.getString(mContext, "token") + "&doctorId=" + CacheUtils.getInt("user_type") + "&family_id=" + mouthGuradDoctorItemBean.getFamily_id() + "&fdid=" + mouthGuradDoctorItemBean.getId();
                    String h5Url = MyApp.appConfig.getH5BaseUrl() + message;
                    Intent intent = new Intent(mContext, H5Activity.class);
                    intent.putExtra("url", h5Url);
                    intent.putExtra("webappid", Tools.getStringFromCalendar());
                    // Started through the fragment with request code 100, so the result goes to
                    // the fragment rather than the activity.
                    mFragment.startActivityForResult(intent, 100);
                }
            });
        }
    }

    /**
     * Opens the notice dialog with mRemindMsg; on confirm it posts the remind with this child's
     * family_id and id, and with the row position so the success handler can mark the row.
     */
    private void showRemindDialogFragment(final MouthGuradDoctorItemBean mouthGuradDoctorItemBean, final int position) {
        DoctorNoticeDiaolgFragment dialogFragment = DoctorNoticeDiaolgFragment.getInstance(mWitchPage, mWitchItem, 0, new RemindInfoBean(mRemindMsg));
        dialogFragment.show(mContext.getSupportFragmentManager());
        dialogFragment.setOnCertainClickListener(new DoctorNoticeDiaolgFragment.OnCertainClickListener() {
            @Override
            public void onCertainClickListener(String content, int witchPage, int witchItem) {
                AddRemindRequestBean addRemindRequestBean = new AddRemindRequestBean(witchPage == 0 ? 7 : 1, witchItem + 1, content, mouthGuradDoctorItemBean.getFamily_id(), mouthGuradDoctorItemBean.getId(), CacheUtils.getInt("user_type"));
                mOkUtils.getAdapterLoadData(REMIND_FOR_USER, Constant.ADD_REMIND_FOR_USER, addRemindRequestBean, position, null);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null gives 0 rows. More than ten children give 11 rows, ten children plus the "more"
        // row; otherwise the exact size is used, so 15 children give 11 rows while exactly 10 give
        // 10 rows and no "more" row.
        if (mDataList == null) {
            return 0;
        }
        if (mDataList.size() > 10) {
            return 11;
        }
        return mDataList.size();
    }

    /**
     * Only the fields for its own view type are looked up; the rest stay null.
     */
    class MouthGuradDoctorHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        ImageView mIvHead;
        ImageView mIvCare;
        FrameLayout mFlMore;
        FrameLayout mFlHolder;
        TextView mTvNotice;

        public MouthGuradDoctorHolder(View itemView, int viewType) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            if (viewType != NORMAL_DATA) {
                mFlMore = (FrameLayout) itemView.findViewById(R.id.fl_more);
            } else {
                mTvName = (TextView) itemView.findViewById(R.id.tv_name);
                mIvHead = (ImageView) itemView.findViewById(R.id.iv_head);
                mIvCare = (ImageView) itemView.findViewById(R.id.iv_care);
                mFlHolder = (FrameLayout) itemView.findViewById(R.id.fl_holder);
                mTvNotice = (TextView) itemView.findViewById(R.id.tv_notice);
            }
        }
    }

    /**
     * Stores the caller's list reference and rebinds all rows.
     */
    public void notifyDataChange(ArrayList<MouthGuradDoctorItemBean> list) {
        mDataList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onGetLoadDataError(int requestCode, Exception e) {
        // Only this adapter's request codes show the no-network toast.
        if (requestCode == GET_NOTICE_CONTENT || requestCode == REMIND_FOR_USER) {
            ToastUtils.showToast(mContext.getResources().getString(R.string.no_net_work));
        }
    }

    @Override
    public void onGetLoadDataSucess(int requestCode, JsonElement result, int witchItem, Object obj) {
        // Caches the notice text and opens the dialog for the row index returned as witchItem.
        if (requestCode == GET_NOTICE_CONTENT) {
            RemindInfoBean remindInfoBean = MyApp.getGson().fromJson(result, RemindInfoBean.class);
            mRemindMsg = remindInfoBean.getMessage();
            showRemindDialogFragment(mDataList.get(witchItem), witchItem);
        } else if (requestCode == REMIND_FOR_USER) {
            // Marks the child as reminded locally, so the rebind shows the done state without a
            // reload.
            mDataList.get(witchItem).setIsremind(1);
            notifyDataSetChanged();
            if (mWitchItem == 2) {
                ToastUtils.showToast("点赞成功");
            } else {
                ToastUtils.showToast("提醒成功");
            }
        }
    }

    /**
     * Meant for the owner's teardown: it releases OkUtils and drops the fragment reference.
     */
    public void toFinish() {
        if (mOkUtils != null) {
            mOkUtils.onDestory();
        }
        mFragment = null;
    }

    public void setHasAllNoticed(boolean hasAllNoticed) {
        mHasAllNoticed = hasAllNoticed;
        notifyDataSetChanged();
    }

    public boolean isHasAllNoticed() {
        return mHasAllNoticed;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 10 is the only position above 9 that getItemCount allows, and it exists only
        // when there are more than ten children.
        if (position < 10) {
            return NORMAL_DATA;
        }
        return MORE_DATA;
    }
}

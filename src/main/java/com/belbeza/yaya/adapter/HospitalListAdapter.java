/*
 * Adapter for a hospital list reused by three screens, chosen by mFromWhere, that decides whether
 * distance is shown and how a follow change spreads. The rows are hospital cards followed by one
 * footer row that shows either a loading spinner or a no-more text. Data is replaced with
 * notifyDataChanged and extended page by page with notifyMoreDataAdd. Each card can follow or
 * unfollow the hospital through an HTTP POST carrying the cached token, dial its phone, report a
 * go-to tap to a listener, or open its details for a result. After a successful follow change the
 * bean is updated in place, then the change goes to HospitalListActivity in search mode, or the
 * row is dropped and the fragment refreshed in my-follow mode. toFinish marks the adapter finished
 * so late network callbacks do nothing.
 */
package com.belbeza.yaya.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.HospitalDetailActivity;
import com.belbeza.yaya.activity.HospitalListActivity;
import com.belbeza.yaya.bean.BaseBean;
import com.belbeza.yaya.bean.DoctorItemDataBean;
import com.belbeza.yaya.bean.HospitalItemDataBean;
import com.belbeza.yaya.fragment.HospitalListFragment;
import com.belbeza.yaya.utils.BitmapUtils;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.GlideRoundTransform;
import com.belbeza.yaya.utils.ToastUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class HospitalListAdapter extends RecyclerView.Adapter<HospitalListAdapter.HospitalListViewHolder> {

    /**
     * Values for mFromWhere, fixed in the constructor.
     */
    public static final int FROM_HOSPITAL_DOCATOR = 0;
    public static final int FROM_HOSPITAL_SEARCH = 1;
    public static final int FROM_MY_FOLLOW = 2;

    /**
     * View types: every index below the data size is a card and the single index after them is the
     * footer.
     */
    private static final int NORMAL_DATA = 0;
    private static final int LOAD_MORE = 1;


    private Context mContext;
    private Fragment mFragment;
    /**
     * Read once at construction and appended to the follow and unfollow URLs, so a token changed
     * later is not seen here.
     */
    private String mToken;
    private int mFromWhere = 0;
    /**
     * Decoded once and shared by every row instead of being decoded on each bind.
     */
    private Bitmap mCollectedBitmap;
    private Bitmap mUnCollectedBitmap;
    private ArrayList<HospitalItemDataBean> mDataList;
    private OnGoToHospitalClickListener onGoToHospitalClickListener;
    /**
     * Set by toFinish; both network callbacks check it and return early.
     */
    private boolean mFinish = false;
    /**
     * Chooses the footer text: spinner with loading text when false, no spinner and no-more text
     * when true.
     */
    private boolean mNoMoreData = false;

    /**
     * The fragment must be attached, since its activity supplies the context, the bitmaps and the
     * token.
     */
    public HospitalListAdapter(Fragment fragment, int fromWhere) {
        this.mContext = fragment.getActivity();
        this.mFromWhere = fromWhere;
        this.mFragment = fragment;
        mCollectedBitmap = BitmapUtils.getBitmapFromRes(fragment.getActivity(), R.drawable.icon_follow);
        mUnCollectedBitmap = BitmapUtils.getBitmapFromRes(fragment.getActivity(), R.drawable.icon_unfollow);
        mToken = CacheUtils.getString(fragment.getActivity(), "token");
    }

    @Override
    public HospitalListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == NORMAL_DATA) {
            return new HospitalListViewHolder(LayoutInflater.
                    from(mContext).inflate(R.layout.item_hospital_list, parent, false), viewType);
        } else {
            return new HospitalListViewHolder(LayoutInflater.
                    from(mContext).inflate(R.layout.item_load_more, parent, false), viewType);
        }
    }

    @Override
    public void onBindViewHolder(HospitalListViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        // Footer row: it has no data bean, only the load-more state.
        if (viewType != 0) {
            if (mNoMoreData) {
                holder.mPbLoadMore.setVisibility(View.GONE);
                holder.mTvLoadMore.setText("没有更多了");
            } else {
                holder.mPbLoadMore.setVisibility(View.VISIBLE);
                holder.mTvLoadMore.setText("加载中...");
            }
            return;
        }

        // Safe to index because getItemViewType only returns NORMAL_DATA for positions below the
        // list size.
        final HospitalItemDataBean hospitalItemDataBean = mDataList.get(position);
        holder.mTvHospitalAddress.setText("" + hospitalItemDataBean.getLocaddress());

        if (mFromWhere == FROM_MY_FOLLOW) {
            holder.mTvHospitalDistance.setVisibility(View.GONE);
        } else {
            // Distance is treated as kilometres: 0.35 shows as 350m (truncated to whole metres),
            // 2.5 shows as 2.5Km.
            if (hospitalItemDataBean.getDis() < 1) {
                holder.mTvHospitalDistance.setText("距离" + (int) (hospitalItemDataBean.getDis() * 1000) + "m");
            } else {
                holder.mTvHospitalDistance.setText("距离" + hospitalItemDataBean.getDis() + "Km");
            }
        }

        holder.mTvHospitalPhone.setText("" + hospitalItemDataBean.getPhone());
        // Prefixes a 1-based rank, e.g. position 0 shows as "1." followed by the name.
        holder.mTvHospitalName.setText(position + 1 + "." + hospitalItemDataBean.getName());
        holder.mTvDoctorNum.setText(hospitalItemDataBean.getDoc_count() + "牙医");
        holder.mTvFollowNum.setText(hospitalItemDataBean.getFollow_count() + "关注");
        holder.mTvHospitalHot.setText(hospitalItemDataBean.getHeat() + "热度");
        Glide.with(mContext).load(hospitalItemDataBean.getLogourl()).placeholder(R.drawable.hospital_default_icon)
                .error(R.drawable.hospital_default_icon).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESULT)
                .transform(new GlideRoundTransform(mContext)).into(holder.mIvHospitalPic);

        // Only 0 means not followed; any other value shows the followed icon and text.
        if (hospitalItemDataBean.getIsfollow() == 0) {
            holder.mIvFollow.setImageBitmap(mUnCollectedBitmap);
            holder.mTvFollow.setText("关注");
        } else {
            holder.mIvFollow.setImageBitmap(mCollectedBitmap);
            holder.mTvFollow.setText("已关注");
        }

        holder.mLlFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The URL is chosen from the bean's state at click time, not bind time, so it
                // matches the state after earlier toggles.
                String url = hospitalItemDataBean.getIsfollow() == 0 ? Constant.HOSPITAL_FOLLOW + mToken :
                        Constant.HOSPITAL_UNFOLLOW + mToken;
                // Snapshot of the intended action, compared against the bean when the response
                // arrives.
                final boolean toFollow = hospitalItemDataBean.getIsfollow() == 0;

                // The body is the hospital id wrapped in a DoctorItemDataBean and serialised with
                // the shared Gson.
                OkHttpUtils.post(url).
                        postJson(MyApp.getGson().toJson(new DoctorItemDataBean(hospitalItemDataBean.getId())))
                        .execute(new StringCallback() {
                            @Override
                            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                                // After toFinish the context is null and the list cleared, so the
                                // callback stops here.
                                if (mFinish) {
                                    return;
                                }
                                // Only a response code of "200" counts as success; anything else
                                // just shows the failure toast.
                                if ("200".equals(MyApp.getGson().fromJson(s, BaseBean.class).getCode())) {
                                    // If the bean's state changed between click and response (e.g.
                                    // another toggle already applied), the stale response is
                                    // dropped so the follow count is not adjusted twice.
                                    if (toFollow != (hospitalItemDataBean.getIsfollow() == 0)) {
                                        return;
                                    }
                                    // 成功
                                    if (hospitalItemDataBean.getIsfollow() == 0) {
                                        ToastUtils.showToast("关注成功");
                                        hospitalItemDataBean.setIsfollow(1);
                                        hospitalItemDataBean.setFollow_count(hospitalItemDataBean.getFollow_count() + 1);
                                        // In search mode the host activity is told so other lists
                                        // can follow the change.
                                        if(mFromWhere == FROM_HOSPITAL_SEARCH) {
                                            notifyDoctorListChanged(hospitalItemDataBean, true);
                                        }
                                    } else {
                                        ToastUtils.showToast("取消关注成功");
                                        hospitalItemDataBean.setIsfollow(0);
                                        hospitalItemDataBean.setFollow_count(hospitalItemDataBean.getFollow_count() - 1);

                                        // FROM_HOSPITAL_DOCATOR only updates the bean locally.
                                        switch (mFromWhere) {
                                            case FROM_MY_FOLLOW:
                                                // In the my-follow list an unfollowed hospital is
                                                // removed and the fragment reloads. The row is
                                                // removed by its bean, if it is still in the list.
                                                if (mDataList != null) {
                                                    mDataList.remove(hospitalItemDataBean);
                                                }
                                                ((HospitalListFragment) mFragment).onRefresh();
                                                break;
                                            case FROM_HOSPITAL_SEARCH:
                                                notifyDoctorListChanged(hospitalItemDataBean, false);
                                                break;
                                        }
                                    }

                                    // Rebinds every row, since removal can shift positions and
                                    // rank numbers.
                                    HospitalListAdapter.this.notifyDataSetChanged();
                                 } else {
                                    ToastUtils.showToast("操作失败");
                                 }
                            }

                            @Override
                            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                                if (mFinish) {
                                    return;
                                }
                                // On error the bean is left untouched, so the row keeps its
                                // previous follow state.
                                ToastUtils.showToast("操作失败");
                            }
                        });
            }
        });

        holder.mLlHospitalCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in; it doesn't place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + hospitalItemDataBean.getPhone()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        holder.mLlHospitialGoTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onGoToHospitalClickListener != null) {
                    // Reports the position captured at bind time; taps are ignored when no
                    // listener is set.
                    onGoToHospitalClickListener.onGoToHospitalClickListener(position);
                }
            }
        });

        holder.mLlDetailHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, HospitalDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("hospital_detail", hospitalItemDataBean);
                intent.putExtras(bundle);
                // Started from the fragment so the result reaches the fragment's onActivityResult
                // with request code 103.
                mFragment.startActivityForResult(intent, 103);
            }
        });
    }

    /**
     * mContext must be a HospitalListActivity. The id and new state are put on that activity's own
     * launch intent, which keeps these extras afterwards, and passed to onFollowChange with
     * request code 103 and RESULT_OK.
     */
    private void notifyDoctorListChanged(HospitalItemDataBean hospitalItemDataBean, boolean isFollow) {
        HospitalListActivity hospitalListActivity = (HospitalListActivity) mContext;
        Intent intent = hospitalListActivity.getIntent();
        intent.putExtra("hospitalID", hospitalItemDataBean.getId());
        intent.putExtra("hasFollow", isFollow);
        hospitalListActivity.onFollowChange(false, 103, Activity.RESULT_OK, intent);
    }

    @Override
    public int getItemCount() {
        // An empty or null list gives 0 with no footer; otherwise one extra row, e.g. 10 hospitals
        // give 11 rows with the footer at index 10.
        return (mDataList == null || mDataList.size() == 0) ? 0 : mDataList.size() + 1;
    }

    /**
     * Applies a follow change made elsewhere: only the first bean with a matching id is flipped
     * and its count adjusted; with no match the list is still refreshed.
     */
    public void notifyFollowChanged(int hospitalId, boolean hasFollow) {
        if (mDataList == null) {
            return;
        }

        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).getId() == hospitalId) {
                if (hasFollow) {
                    mDataList.get(i).setIsfollow(1);
                    mDataList.get(i).setFollow_count(mDataList.get(i).getFollow_count() + 1);
                } else {
                    mDataList.get(i).setIsfollow(0);
                    mDataList.get(i).setFollow_count(mDataList.get(i).getFollow_count() - 1);
                }
                break;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only reached when getItemCount is non-zero, so mDataList is non-null here.
        return position < mDataList.size() ? NORMAL_DATA : LOAD_MORE;
    }

    /**
     * Clears the existing list in place and then appends, so a reference taken from getDataList
     * stays the live list.
     */
    public void notifyDataChanged(ArrayList<HospitalItemDataBean> datas, boolean noMoreData) {
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        mDataList.clear();
        notifyMoreDataAdd(datas, noMoreData);
    }

    /**
     * Swaps in an empty list without notifying, so the count becomes 0 only on the next refresh;
     * it also makes a later notifyMoreDataAdd valid.
     */
    public void notSearchAnyData() {
        mDataList = new ArrayList<>();
    }

    /**
     * mDataList must be non-null, i.e. after notifyDataChanged or notSearchAnyData; the new items
     * are appended after the current ones.
     */
    public void notifyMoreDataAdd(ArrayList<HospitalItemDataBean> datas, boolean noMoreDatas) {
        mDataList.addAll(datas);
        mNoMoreData = noMoreDatas;
        notifyDataSetChanged();
    }

    /**
     * Notifies while the list is empty so the RecyclerView drops all rows, then nulls the list;
     * getItemCount stays 0 either way.
     */
    public void clearData() {
        if (mDataList != null) {
            mDataList.clear();
            notifyDataSetChanged();
        }
        mDataList = null;
    }

    /**
     * Switches the footer to the no-more text without changing data.
     */
    public void notifyNoMoreData() {
        mNoMoreData = true;
        notifyDataSetChanged();
    }

    /**
     * Footer holders set only the two load-more fields and card holders only the card fields, so
     * binding must follow the view type.
     */
    class HospitalListViewHolder extends RecyclerView.ViewHolder {

        ProgressBar mPbLoadMore;
        TextView mTvLoadMore;
        TextView mTvHospitalAddress;
        TextView mTvHospitalDistance;
        TextView mTvHospitalName;
        TextView mTvHospitalPhone;
        LinearLayout mLlHospitalCall;
        LinearLayout mLlHospitialGoTo;
        ImageView mIvHospitalPic;
        LinearLayout mLlDetailHolder;
        ImageView mIvFollow;
        TextView mTvFollow;
        TextView mTvDoctorNum;
        TextView mTvFollowNum;
        TextView mTvHospitalHot;
        LinearLayout mLlFollow;

        public HospitalListViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType != 0) {
                mPbLoadMore = (ProgressBar) itemView.findViewById(R.id.pb_loading_more);
                mTvLoadMore = (TextView) itemView.findViewById(R.id.tv_loading);
                return;
            }

            mTvHospitalAddress = (TextView) itemView.findViewById(R.id.tv_hosp_address);
            mTvHospitalDistance = (TextView) itemView.findViewById(R.id.tv_hosp_distance);
            mTvHospitalName = (TextView) itemView.findViewById(R.id.tv_hosp_name);
            mTvHospitalPhone = (TextView) itemView.findViewById(R.id.tv_hosp_phone);
            mLlHospitalCall = (LinearLayout) itemView.findViewById(R.id.ll_hosp_call_phone);
            mLlHospitialGoTo = (LinearLayout) itemView.findViewById(R.id.ll_hosp_goto);
            mIvHospitalPic = (ImageView) itemView.findViewById(R.id.iv_hosp_pic);
            mLlDetailHolder = (LinearLayout) itemView.findViewById(R.id.ll_detial_holder);
            mIvFollow = (ImageView) itemView.findViewById(R.id.iv_follow);
            mTvFollow = (TextView) itemView.findViewById(R.id.tv_follow);
            mTvDoctorNum = (TextView) itemView.findViewById(R.id.tv_doctor_num);
            mTvFollowNum = (TextView) itemView.findViewById(R.id.tv_hospital_follows);
            mTvHospitalHot = (TextView) itemView.findViewById(R.id.tv_hospital_hot);
            mLlFollow = (LinearLayout) itemView.findViewById(R.id.ll_follow);
        }
    }

    /**
     * Doesn't notify the RecyclerView; it only stops later callbacks and releases the context and
     * data.
     */
    public void toFinish() {
        mFinish = true;
        mContext = null;
        if (mDataList != null) {
            mDataList.clear();
            mDataList = null;
        }
    }

    public HospitalItemDataBean getLastItemData() {

        if (mDataList == null || mDataList.size() == 0) {
            return null;
        }

        // getItemCount counts the footer, so subtracting 2 gives the last data index: 10 hospitals
        // give a count of 11 and index 9.
        return mDataList.get(getItemCount() - 2);
    }

    public ArrayList<HospitalItemDataBean> getDataList() {
        // Returns the live list, not a copy, and it may be null.
        return mDataList;
    }

    public void setOnGoToHospitalClickListener(OnGoToHospitalClickListener onGoToHospitalClickListener) {
        this.onGoToHospitalClickListener = onGoToHospitalClickListener;
    }

    /**
     * Receives the position of the card whose go-to area was tapped.
     */
    public interface OnGoToHospitalClickListener {
        void onGoToHospitalClickListener(int position);
    }
}

/*
 * Shows a doctor's list of guarded families in a RecyclerView, followed by a footer row that
 * reports paging state, and sends agree or reject decisions to the server. The host fills the list
 * through notifyDataChanged for a fresh page and notifyMoreDataAdd for later pages.
 * onBindViewHolder uses mwitchPager to pick how each row looks. With mwitchPager 0, a tap opens
 * the detail page in H5Activity; with 1, pending requests get agree and reject buttons. Those
 * buttons call agreeToGuard or rejectToGurad, which write the new ward_status into the shared row
 * bean on success and re-bind that row so it shows the result.
 */
package com.belbeza.yaya.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.MouthGuardListActivity;
import com.belbeza.yaya.bean.BaseBean;
import com.belbeza.yaya.bean.ConfirmGuardBean;
import com.belbeza.yaya.bean.MouthGuardItemDataBean;
import com.belbeza.yaya.bean.MouthGuardMemberDataBean;
import com.belbeza.yaya.fragment.MouthGuardListFragment;
import com.belbeza.yaya.fragment.NoticeDoctorAgreeGuardFragmentDialog;
import com.belbeza.yaya.h5.H5Activity;
import com.belbeza.yaya.utils.BitmapUtils;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * desc: 口腔守卫医生端 adapter
 */
public class MouthGuardDoctorPagerAdapter extends RecyclerView.Adapter<MouthGuardDoctorPagerAdapter.UserPagerHolder> {
    /**
     * View type for rows backed by an entry of mDataList; any other value inflates the footer
     * layout.
     */
    private static final int NORMAL_DATA = 0;
    private static final int LOAD_MORE = 1;
    private ArrayList<MouthGuardItemDataBean> mDataList;
    private Activity mActivity;
    /**
     * Flag set by the paging calls: when true, the footer shows the end-of-list text instead of a
     * spinner.
     */
    private boolean mFinish = false;
    private boolean mNoMoreData = false;
    /**
     * Read once at construction and appended to the confirm URL by both request methods; the
     * detail link in onBindViewHolder reads the token from the cache again at click time instead.
     */
    private String mToken;
    /**
     * Selects the row presentation in onBindViewHolder; only values 0 and 1 have a branch there,
     * so any other value leaves those per-mode views as the layout sets them.
     */
    private int mwitchPager;

    /**
     * The activity is later cast to FragmentActivity to show the notice dialog and to
     * MouthGuardListActivity after a successful agree, so callers in pager 1 must pass an activity
     * of those types.
     */
    public MouthGuardDoctorPagerAdapter(Activity activity, int mwitchPager) {
        this.mActivity = activity;
        this.mwitchPager = mwitchPager;
        this.mToken = CacheUtils.getString(activity, "token");
    }

    @Override
    public MouthGuardDoctorPagerAdapter.UserPagerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // UserPagerHolder looks up a different set of views for each type, so the layout chosen
        // here must match the viewType passed to it.
        if (viewType != NORMAL_DATA) {
            return new MouthGuardDoctorPagerAdapter.UserPagerHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_load_more, parent, false), viewType);
        } else {
            return new UserPagerHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_doctor_guard, parent, false), viewType);
        }
    }

    @Override
    public int getItemCount() {
        // An empty or unset list gives zero rows, so no footer appears while there is nothing to
        // page.
        if (mDataList == null || mDataList.size() == 0) {
            return 0;
        }
        // One extra slot for the footer, e.g. 3 families give 4 rows: positions 0 to 2 are data
        // and 3 is the footer.
        return mDataList.size() + 1;
    }

    @Override
    public void onBindViewHolder(MouthGuardDoctorPagerAdapter.UserPagerHolder holder, final int position) {
        // Footer row: its text and spinner only reflect mNoMoreData; loading the next page is left
        // to the caller.
        if (getItemViewType(position) != NORMAL_DATA) {
            if (mNoMoreData) {
                holder.mPbLoadMore.setVisibility(View.GONE);
                holder.mTvLoadMore.setText("没有更多了");
            } else {
                //显示正在加载更多
                holder.mPbLoadMore.setVisibility(View.VISIBLE);
                holder.mTvLoadMore.setText("加载中...");
            }
        } else {
            //守护数据
            final MouthGuardItemDataBean mouthGuardItemDataBean = mDataList.get(position);
            // 设置名字
            if (TextUtils.isEmpty(mouthGuardItemDataBean.getName())) {
                holder.mTvName.setText("芽芽帮");
            } else {
                holder.mTvName.setText(mouthGuardItemDataBean.getName());
            }
            // 设置头像
            Glide.with(mActivity).load(mouthGuardItemDataBean.getImg())

                    .placeholder(R.drawable.brush_default).error(R.mipmap.icon_kid).dontAnimate()
                    .transform(new BitmapTransformation(mActivity) {
                        @Override
                        protected Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int s1, int s2) {
                            return BitmapUtils.getCircleBitmap(bitmap);
                        }

                        @Override
                        public String getId() {
                            return "";
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.mIvIcon);

            // Rows are recycled, so all five member labels are hidden first; otherwise a row with
            // two members could still show a third name from an earlier bind.
            holder.mTvMemberOne.setVisibility(View.GONE);
            holder.mTvMemberTwo.setVisibility(View.GONE);
            holder.mTvMemberThree.setVisibility(View.GONE);
            holder.mTvMemberFour.setVisibility(View.GONE);
            holder.mTvMemberFive.setVisibility(View.GONE);

            //显示成员
            ArrayList<MouthGuardMemberDataBean> wardmembers = mouthGuardItemDataBean.getWardmembers();
            // Each index from 0 to 4 maps to one of the five labels; members past the fifth are
            // not shown. For 3 members, labels one to three become visible and four and five stay
            // hidden.
            int size = wardmembers.size();
            for (int index = 0; index < size; index++) {
                if (index != 0) {
                    if (index != 1) {
                        if (index != 2) {
                            if (index != 3) {
                                if (index == 4) {
                                    holder.mTvMemberFive.setVisibility(View.VISIBLE);
                                    holder.mTvMemberFive.setText(wardmembers.get(4).getName());
                                }
                            } else {
                                holder.mTvMemberFour.setVisibility(View.VISIBLE);
                                holder.mTvMemberFour.setText(wardmembers.get(3).getName());
                            }
                        } else {
                            holder.mTvMemberThree.setVisibility(View.VISIBLE);
                            holder.mTvMemberThree.setText(wardmembers.get(2).getName());
                        }
                    } else {
                        holder.mTvMemberTwo.setVisibility(View.VISIBLE);
                        holder.mTvMemberTwo.setText(wardmembers.get(1).getName());
                    }
                } else {
                    holder.mTvMemberOne.setVisibility(View.VISIBLE);
                    holder.mTvMemberOne.setText(wardmembers.get(0).getName());
                }
            }

            // Every visibility set in one case is set again on each bind of that case, which keeps
            // recycled rows from keeping a state left by another item.
            switch (mwitchPager){
                case 0:
                    holder.mLlHolder.setVisibility(View.GONE);
                    holder.mDivide.setVisibility(View.GONE);
                    // Only status 3 shows the care icon; every other status hides it, which also
                    // clears it on recycled rows.
                    if (mouthGuardItemDataBean.getWard_status()==3){
                        holder.mIvCare.setVisibility(View.VISIBLE);
                    }else {
                        holder.mIvCare.setVisibility(View.GONE);
                    }
                    holder.mFlHolder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 跳转到守护详情
                            String guardUrl = MyApp.appConfig.getH5BaseUrl() + "guardDetail.html?"
                                    + "token=" + CacheUtils.getString(mActivity, "token") + "&doctorId=" + CacheUtils.getInt("user_type") + "&family_id=" + mouthGuardItemDataBean.getId();
                            Intent intent = new Intent(mActivity, H5Activity.class);
                            intent.putExtra("url", guardUrl);
                            // Gives each opened page a webappid taken from
                            // Tools.getStringFromCalendar at click time.
                            intent.putExtra("webappid", Tools.getStringFromCalendar());
                            mActivity.startActivity(intent);
                        }
                    });
                    break;
                case 1:
                    holder.mIvCare.setVisibility(View.GONE);
                    holder.mFlRejectHolder.setVisibility(View.GONE);
                    holder.mTvTitle.setVisibility(View.GONE);
                    holder.mTvTitleTwo.setVisibility(View.VISIBLE);
                    //显示验证信息
                    if (TextUtils.isEmpty(mouthGuardItemDataBean.getRemarks())){
                        holder.mTvRemark.setVisibility(View.GONE);
                    }else {
                        holder.mTvRemark.setVisibility(View.VISIBLE);
                        holder.mTvRemark.setText("验证信息:" + mouthGuardItemDataBean.getRemarks());
                    }
                    // Status 0 is the only one with active buttons; 1 shows the refused text, and
                    // every other value, including the 2 written by agreeToGuard, falls to the
                    // default agreed text.
                    switch (mouthGuardItemDataBean.getWard_status()){
                        case 0:
                            holder.mTvAgreeGuard.setText("同意");
                            holder.mTvRejectGuard.setText("拒绝");
                            holder.mFlRejectHolder.setVisibility(View.VISIBLE);
                            holder.mTvAgreeGuard.setTextColor(mActivity.getResources().getColor(R.color.color_bg_title));
                            // Clickable is set again here because the other status branches turn
                            // it off, and a recycled row may come from one of them.
                            holder.mTvAgreeGuard.setClickable(true);
                            // 同意守护
                            holder.mTvAgreeGuard.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Once the user ticks the box in the dialog, the no_notice
                                    // flag is stored and later agree taps call agreeToGuard
                                    // directly with no dialog.
                                    boolean noNotice = CacheUtils.getBoolean("no_notice");
                                    if (noNotice) {
                                        agreeToGuard(mouthGuardItemDataBean, position);
                                    } else {
                                        // 显示通知提醒对话框
                                        NoticeDoctorAgreeGuardFragmentDialog dialog = new NoticeDoctorAgreeGuardFragmentDialog();
                                        // The listener is set after show; the dialog only reports
                                        // a positive click, so saving the flag, dismissing and
                                        // agreeing all happen in this adapter.
                                        dialog.show(((FragmentActivity) mActivity).getSupportFragmentManager(), "");
                                        dialog.setOnPositiveClickListener(new NoticeDoctorAgreeGuardFragmentDialog.OnPositiveClickListener() {
                                            @Override
                                            public void onPositiveClickListen() {
                                                if (dialog.isCheckNotNotice()) {
                                                    CacheUtils.putBoolean("no_notice", true);
                                                }
                                                // dismissAllowingStateLoss avoids the exception a
                                                // plain dismiss throws if the activity state has
                                                // already been saved.
                                                dialog.dismissAllowingStateLoss();
                                                agreeToGuard(mouthGuardItemDataBean, position);
                                            }
                                        });
                                    }
                                }
                            });

                            holder.mFlRejectHolder.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 拒绝守护
                                    rejectToGurad(mouthGuardItemDataBean, position);
                                }
                            });
                            break;
                        case 1:
                            holder.mTvAgreeGuard.setText("已拒绝");
                            holder.mFlRejectHolder.setVisibility(View.GONE);
                            holder.mTvAgreeGuard.setTextColor(mActivity.getResources().getColor(R.color.bg_tips_title));
                            holder.mTvAgreeGuard.setClickable(false);
                            break;
                        default:
                            holder.mTvAgreeGuard.setText("已同意");
                            holder.mFlRejectHolder.setVisibility(View.GONE);
                            holder.mTvAgreeGuard.setTextColor(mActivity.getResources().getColor(R.color.bg_tips_title));
                            holder.mTvAgreeGuard.setClickable(false);
                            break;
                    }

                    break;
            }


        }
    }

    /**
     * Sends decision value 1 for this family together with the cached user_type. On code "200", it
     * writes status 1 into the shared bean so the re-bind takes the refused branch. On a network
     * error it only shows a toast and leaves the row's buttons active.
     */
    private void rejectToGurad(final MouthGuardItemDataBean mouthGuardItemDataBean, final int position) {
        OkHttpUtils.post(Constant.CONFIRM_GUARD + mToken)
                .postJson(MyApp.getGson().toJson(new ConfirmGuardBean(mouthGuardItemDataBean.getId(), 1, CacheUtils.getInt("user_type"))))
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean b, String s, Request request, Response response) {
                        // The callback can arrive after the screen is gone; touching the adapter
                        // or toasting then is skipped.
                        if (mActivity == null || mActivity.isDestroyed()) return;
                        BaseBean baseBean = MyApp.getGson().fromJson(s, BaseBean.class);
                        if ("200".equals(baseBean.getCode())) {
                            //拒绝
                            mouthGuardItemDataBean.setWard_status(1);
                            notifyItemChanged(position);
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        if (mActivity == null || mActivity.isDestroyed()) return;
                        ToastUtils.showToast("操作失败，请检查网络");
                    }
                });
    }

    /**
     * Same request as rejectToGurad but with decision value 2; on success the bean gets status 2,
     * which the bind shows through its default branch as agreed.
     */
    private void agreeToGuard(final MouthGuardItemDataBean mouthGuardItemDataBean, final int position) {
        OkHttpUtils.post(Constant.CONFIRM_GUARD + mToken)
                .postJson(MyApp.getGson().toJson(new ConfirmGuardBean(mouthGuardItemDataBean.getId(), 2, CacheUtils.getInt("user_type"))))
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean b, String s, Request request, Response response) {
                        if (mActivity == null || mActivity.isDestroyed()) return;
                        BaseBean baseBean = MyApp.getGson().fromJson(s, BaseBean.class);
                        if ("200".equals(baseBean.getCode())) {
                            //同意
                            mouthGuardItemDataBean.setWard_status(2);
                            // The server's data field must be a JSON primitive that reads as true
                            // before the list fragment's guard count is raised by one; any other
                            // data leaves the count unchanged.
                            if (baseBean.getData() != null && baseBean.getData().isJsonPrimitive() && baseBean.getData().getAsBoolean() && mActivity != null) {
                                // Finds the fragment by tag, so it must have been added under
                                // "mouth_guard_list_fragment"; if none is found, only the row is
                                // refreshed.
                                Fragment fragment = ((MouthGuardListActivity) mActivity).getSupportFragmentManager().findFragmentByTag("mouth_guard_list_fragment");
                                if (fragment != null) {
                                    ((MouthGuardListFragment) fragment).setGuardNumAddOne();
                                }
                            }

                            // Re-binds only the row at the position captured when it was bound, so
                            // it switches to the agreed text.
                            notifyItemChanged(position);
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        if (mActivity == null || mActivity.isDestroyed()) return;
                        ToastUtils.showToast("操作失败，请检查网络");
                    }
                });
    }


    @Override
    public int getItemViewType(int position) {
        // Without a list every position counts as footer, although getItemCount returns 0 in that
        // case, so no rows are requested.
        if (mDataList == null) {
            return LOAD_MORE;
        }
        // With 3 items, positions 0 to 2 are data and position 3 or above is the footer.
        if (position < mDataList.size()) {
            return NORMAL_DATA;
        }
        return LOAD_MORE;
    }

    public MouthGuardItemDataBean getLastItemData() {
        // Returns null for an unset or empty list, so callers must check before using the result.
        if (mDataList == null || mDataList.size() == 0) {
            return null;
        }
        return mDataList.get(mDataList.size() - 1);
    }

    /**
     * 刷新数据
     */
    public void notifyDataChanged(ArrayList<MouthGuardItemDataBean> list, boolean noMoreData) {
        // The list is created lazily here, which makes this the call that must come before
        // notifyMoreDataAdd.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        //清空数据
        mDataList.clear();
        // Clearing and then appending through the shared method keeps the footer flag and the full
        // refresh in one place.
        notifyMoreDataAdd(list, noMoreData);
    }

    /**
     * 添加刷新数据
     */
    public void notifyMoreDataAdd(ArrayList<MouthGuardItemDataBean> list, boolean noMoreData) {
        // Appends to the existing list, so mDataList must already exist; the list passed in must
        // not be null, since addAll throws on null.
        mDataList.addAll(list);
        this.mNoMoreData = noMoreData;
        // A full refresh instead of a range insert, since the footer text can change along with
        // the new rows.
        notifyDataSetChanged();
    }

    /**
     * 获取数据列表
     */
    public ArrayList<MouthGuardItemDataBean> getDataList() {
        // Returns the adapter's own list object, so changes made by the caller also change what
        // the adapter shows.
        return mDataList;
    }

    /**
     * Only the views for its own view type are looked up; the fields for the other type stay null,
     * so bind code must check the view type before using them.
     */
    class UserPagerHolder extends RecyclerView.ViewHolder {
        // 头像
        ImageView mIvIcon;
        // 名字
        TextView mTvName;
        // 成员1-5
        TextView mTvMemberOne;
        TextView mTvMemberTwo;
        TextView mTvMemberThree;
        TextView mTvMemberFour;
        TextView mTvMemberFive;
        // loading more
        ProgressBar mPbLoadMore;
        TextView mTvLoadMore;
        TextView mTvAgreeGuard;
        FrameLayout mFlRejectHolder;
        TextView mTvTitle;
        TextView mTvTitleTwo;
        private LinearLayout mLlHolder;
        TextView mTvRejectGuard;
        FrameLayout mFlHolder;
        ImageView mIvCare;
        private View mDivide;
        TextView mTvRemark;

        public UserPagerHolder(View view, int viewType) {
            super(view);
            if (viewType != NORMAL_DATA) {
                mPbLoadMore = (ProgressBar) view.findViewById(R.id.pb_loading_more);
                mTvLoadMore = (TextView) view.findViewById(R.id.tv_loading);
            } else {
                //守护信息
                mIvIcon = (ImageView) view.findViewById(R.id.iv_icon);
                mTvName = (TextView) view.findViewById(R.id.tv_name);
                mTvMemberOne = (TextView) view.findViewById(R.id.tv_member_one);
                mTvMemberTwo = (TextView) view.findViewById(R.id.tv_member_two);
                mTvMemberThree = (TextView) view.findViewById(R.id.tv_member_three);
                mTvMemberFour = (TextView) view.findViewById(R.id.tv_member_four);
                mTvMemberFive = (TextView) view.findViewById(R.id.tv_member_five);
                mTvAgreeGuard = (TextView) view.findViewById(R.id.tv_agree_guard);
                // The reject button's container is stored as mFlRejectHolder; the bind code shows,
                // hides and attaches the reject click to this view.
                mFlRejectHolder = (FrameLayout) view.findViewById(R.id.fl_call_phone);
                mTvTitle = (TextView) view.findViewById(R.id.tv_title_one);
                mLlHolder = (LinearLayout) view.findViewById(R.id.ll_holder);
                mTvRejectGuard = (TextView) view.findViewById(R.id.tv_reject_guard);
                mDivide = view.findViewById(R.id.divide);
                mTvTitleTwo = (TextView) view.findViewById(R.id.tv_title_two);
                mFlHolder = (FrameLayout) view.findViewById(R.id.fl_holder);
                mIvCare = (ImageView) view.findViewById(R.id.iv_care);
                mTvRemark = (TextView) view.findViewById(R.id.tv_remark);
            }
        }
    }

}

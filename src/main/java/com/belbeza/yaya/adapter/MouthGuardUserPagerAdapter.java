/*
 * Shows a paged list of doctors in a RecyclerView, each row with up to five guarded member names,
 * followed by one footer row that shows either a spinner or an end-of-list label. The mode passed
 * to the constructor (mwitchPager) decides what each row's action button does: 0 opens a dialog
 * for cancelling guards and can show a dial button, 1 shows the invitation state and opens a
 * dialog for editing the invitation. Each action posts JSON through OkHttpUtils to a URL with the
 * cached token appended, and treats only a parsed code of "200" as success. Mode 1 chains two
 * requests: ADD_GUARD first, then removeGuardList for removals, which hand data across through the
 * removeList and removeMemberList fields. The owner fills the rows through notifyDataChanged and
 * later notifyMoreDataAdd, and calls toFinish so that late responses are ignored.
 */
package com.belbeza.yaya.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.DoctorDetailActivity;
import com.belbeza.yaya.bean.BaseBean;
import com.belbeza.yaya.bean.HopitalDoctorBean;
import com.belbeza.yaya.bean.HospitalDoctorDetailRequestBean;
import com.belbeza.yaya.bean.MouthGuardItemDataBean;
import com.belbeza.yaya.bean.MouthGuardMemberDataBean;
import com.belbeza.yaya.bean.RequetGuardBean;
import com.belbeza.yaya.bean.WardFamilyDetailBean;
import com.belbeza.yaya.fragment.RequestCancleGuardDialogFragment;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.ToastUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class MouthGuardUserPagerAdapter extends RecyclerView.Adapter<MouthGuardUserPagerAdapter.UserPagerHolder> {

    /**
     * View types: NORMAL_DATA for a doctor row, LOAD_MORE for the single footer row placed after
     * the last data item.
     */
    private static final int NORMAL_DATA = 0;
    private static final int LOAD_MORE = 1;
    private Activity mActivity;
    /**
     * Mode fixed at construction. 0 and 1 pick the click action and the status display in
     * onBindViewHolder. Any other value makes both switches do nothing, so the action button has
     * no effect.
     */
    private int mwitchPager;
    private ArrayList<MouthGuardItemDataBean> mDataList;
    /**
     * Set only by toFinish. Each onResponse callback returns at once when it is true, so a reply
     * that arrives late never changes the list or shows a dialog.
     */
    private boolean mFinish = false;
    /**
     * Copied from the isLoadMore argument of notifyMoreDataAdd. When it is true the footer hides
     * its spinner and shows the end label.
     */
    private boolean mNoMoreData = false;
    /**
     * Written in resetGuardMember's confirm callback and read later by removeGuardList, after the
     * ADD_GUARD reply. Each confirmation replaces it, and a successful removal sets it to null.
     */
    ArrayList<MouthGuardMemberDataBean> removeMemberList;
    /**
     * Member ids to remove, paired index by index with removeMemberList and shared with
     * removeGuardList in the same way.
     */
    private ArrayList<Integer> removeList;
    /**
     * Read once from CacheUtils and appended to the URL of every request this adapter makes.
     */
    private String mToken;

    public MouthGuardUserPagerAdapter(Activity activity, int witchPager) {
        this.mActivity = activity;
        this.mwitchPager = witchPager;
        mToken = CacheUtils.getString(activity, "token");
    }

    @Override
    public UserPagerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than NORMAL_DATA gets the footer layout. The holder then looks up only
        // that layout's views, so the row views stay null for a footer and the footer views stay
        // null for a row.
        if (viewType != NORMAL_DATA) {
            return new UserPagerHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_load_more, parent, false), viewType);
        } else {
            return new UserPagerHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_user_guard, parent, false), viewType);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the footer, but only when there is data. For example, 3 items give 4
        // positions, where 0 to 2 are rows and 3 is the footer. A null or empty list gives 0, so
        // no footer is shown.
        return mDataList == null || mDataList.size() == 0 ? 0 : mDataList.size() + 1;
    }

    @Override
    public void onBindViewHolder(UserPagerHolder holder, int position) {
        if (getItemViewType(position) != NORMAL_DATA) {
            if (mNoMoreData) {
                holder.mPbLoadMore.setVisibility(View.GONE);
                holder.mTvLoadMore.setText("没有更多了");
            } else {
                holder.mPbLoadMore.setVisibility(View.VISIBLE);
                holder.mTvLoadMore.setText("加载中...");
            }
        } else {

            // Safe to index here because getItemViewType returns NORMAL_DATA only for positions
            // below mDataList.size().
            final MouthGuardItemDataBean mouthGuardItemDataBean = mDataList.get(position);
            holder.mTvName.setText(mouthGuardItemDataBean.getName());
            // An empty title hides the label. The codes "1" to "5" each map to a fixed text, and
            // any other code also hides the label.
            if (TextUtils.isEmpty(mouthGuardItemDataBean.getTitle())) {
                holder.mTvPosition.setVisibility(View.GONE);
            } else {
                holder.mTvPosition.setVisibility(View.VISIBLE);
                switch (mouthGuardItemDataBean.getTitle()) {
                    case "1":
                        holder.mTvPosition.setText("医师");
                        break;

                    case "5":
                        holder.mTvPosition.setText("助理医师");
                        break;
                    case "4":
                        holder.mTvPosition.setText("主任医师");
                        break;
                    case "3":
                        holder.mTvPosition.setText("副主任医师");
                        break;

                    case "2":
                        holder.mTvPosition.setText("主治医师");
                        break;
                    default:
                        holder.mTvPosition.setVisibility(View.GONE);
                        break;
                }
            }

            // The default hospital icon serves as both placeholder and error image. dontAnimate
            // avoids a fade when a recycled view is reused, and RESULT caches the transformed
            // bitmap on disk.
            Glide.with(mActivity)
                    .load(mouthGuardItemDataBean.getImg())
                    .placeholder(R.drawable.hospital_default_icon)//正在加载中的图片
                    .error(R.drawable.hospital_default_icon)//加载失败的图片
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.mIvIcon);


            // Every member view is hidden first because holders are recycled. Without this, a row
            // with fewer members would keep names from an earlier binding. The loop below then
            // shows only the first five members. For example, 2 members make One and Two visible
            // and leave Three to Five hidden. getWardmembers() must not be null.
            holder.mTvMemberOne.setVisibility(View.GONE);
            holder.mTvMemberTwo.setVisibility(View.GONE);
            holder.mTvMemberThree.setVisibility(View.GONE);
            holder.mTvMemberFour.setVisibility(View.GONE);
            holder.mTvMemberFive.setVisibility(View.GONE);
            final ArrayList<MouthGuardMemberDataBean> wardmembers = mouthGuardItemDataBean.getWardmembers();
            int length = wardmembers.size();

            for (int i = 0; i < length; i++) {
                switch (i) {
                    case 0:
                        holder.mTvMemberOne.setVisibility(View.VISIBLE);
                        holder.mTvMemberOne.setText(wardmembers.get(0).getName());
                        break;

                    case 1:
                        holder.mTvMemberTwo.setVisibility(View.VISIBLE);
                        holder.mTvMemberTwo.setText(wardmembers.get(1).getName());
                        break;
                    case 2:
                        holder.mTvMemberThree.setVisibility(View.VISIBLE);
                        holder.mTvMemberThree.setText(wardmembers.get(2).getName());
                        break;
                    case 3:
                        holder.mTvMemberFour.setVisibility(View.VISIBLE);
                        holder.mTvMemberFour.setText(wardmembers.get(3).getName());
                        break;
                    case 4:
                        holder.mTvMemberFive.setVisibility(View.VISIBLE);
                        holder.mTvMemberFive.setText(wardmembers.get(4).getName());
                        break;
                }
            }

            // Mode 0 goes to cancleHasGuard and mode 1 to resetGuardMember. The row's bean and
            // adapter position are captured for the later network callbacks.
            holder.mTvCancleGuard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (mwitchPager) {
                        case 0:
                            cancleHasGuard(wardmembers, mouthGuardItemDataBean, position);
                            break;

                        case 1:
                            resetGuardMember(mouthGuardItemDataBean, position);
                            break;
                    }

                }
            });


            // In mode 0 the dial frame and its listener appear only when the ward status is 2 or
            // 3. ACTION_DIAL opens the dialer with the number filled in but does not place the
            // call.
            switch (mwitchPager) {

                //成员已守护
                case 0:
                    if (mouthGuardItemDataBean.getWard_status() == 3 || mouthGuardItemDataBean.getWard_status() == 2) {
                        holder.mFlCallPhone.setVisibility(View.VISIBLE);
                        holder.mFlCallPhone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mouthGuardItemDataBean.getPhone()));
                                //开启系统拨号器
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mActivity.startActivity(intent);


                            }
                        });
                    } else {
                        holder.mFlCallPhone.setVisibility(View.GONE);
                    }
                    break;
                // In mode 1 there is no dial frame and the second title replaces the first. Status
                // 0 keeps the button active for editing the invitation, 1 shows it as refused, and
                // any other value shows it as accepted. The click listener was attached above, and
                // setOnClickListener turns clickable on, so these setClickable calls must stay
                // after it to disable the button.
                case 1:
                    holder.mFlCallPhone.setVisibility(View.GONE);
                    holder.mTvTitle.setVisibility(View.GONE);
                    holder.mTvTitleTwo.setVisibility(View.VISIBLE);

                    switch (mouthGuardItemDataBean.getWard_status()) {
                        case 0:
                            holder.mTvCancleGuard.setText("修改邀请");
                            holder.mTvCancleGuard.setTextColor(mActivity.getResources().getColor(R.color.color_bg_title));
                            holder.mTvCancleGuard.setClickable(true);
                            break;

                        case 1:
                            holder.mTvCancleGuard.setText("已拒绝");
                            holder.mTvCancleGuard.setTextColor(mActivity.getResources().getColor(R.color.bg_tips_title));
                            holder.mTvCancleGuard.setClickable(false);
                            break;

                        default:
                            holder.mTvCancleGuard.setText("已同意");
                            holder.mTvCancleGuard.setTextColor(mActivity.getResources().getColor(R.color.bg_tips_title));
                            holder.mTvCancleGuard.setClickable(false);
                            break;
                    }

                    break;
            }

            // Tapping the avatar opens DoctorDetailActivity with a HopitalDoctorBean built only
            // from the row's id and name, under the extra "doctor_detail".
            holder.mIvIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, DoctorDetailActivity.class);
                    HopitalDoctorBean doctorDetailBean = new HopitalDoctorBean(mouthGuardItemDataBean.getId(), mouthGuardItemDataBean.getName());
                    intent.putExtra("doctor_detail", doctorDetailBean);
                    mActivity.startActivity(intent);
                }
            });

        }
    }

    /**
     * Fetches the doctor's family members (CacheMode.DEFAULT under key "doctor_detail") and shows
     * them in the dialog in mode 2. On confirm it compares each member's status before and after
     * the edit, posts the kept and added ids to ADD_GUARD, and hands any removals on to
     * removeGuardList.
     */
    private void resetGuardMember(MouthGuardItemDataBean mouthGuardItemDataBean, int position) {
        OkHttpUtils.post(Constant.WARD_FALMILY_DETAIL_BY_DOCTOR + mToken)
                .postJson(MyApp.getGson().toJson(new HospitalDoctorDetailRequestBean(mouthGuardItemDataBean.getId())))
                .cacheKey("doctor_detail")
                .cacheMode(CacheMode.DEFAULT)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        if (mFinish) {
                            return;
                        }
                        // An empty body, or a code other than "200", shows only the failure toast
                        // and opens no dialog.
                        if (!TextUtils.isEmpty(s)) {
                            BaseBean resultData = MyApp.getGson().fromJson(s, BaseBean.class);
                            if ("200".equals(resultData.getCode())) {
                                final WardFamilyDetailBean preData = MyApp.getGson().fromJson(s, WardFamilyDetailBean.class);


                                // The dialog gets new bean objects, so preData keeps the statuses
                                // the server sent. The confirm callback compares against those
                                // statuses.
                                ArrayList<MouthGuardMemberDataBean> needInstallData = new ArrayList<>();
                                for (int i = 0; i < preData.getData().size(); i++) {
                                    needInstallData.add(new MouthGuardMemberDataBean(preData.getData().get(i).getId(), preData.getData().get(i).getImg(), preData.getData().get(i).getName(), preData.getData().get(i).getWard_status()));
                                }

                                RequestCancleGuardDialogFragment instance = RequestCancleGuardDialogFragment.getInstance(needInstallData, 2);
                                instance.show(((AutoLayoutActivity) mActivity).getSupportFragmentManager(), "");
                                instance.setOnCertenSelectedGuardClickListener(new RequestCancleGuardDialogFragment.OnCertenSelectedGuardClickListener() {
                                    @Override
                                    public void onCertenSelectedGuardClick(ArrayList<MouthGuardMemberDataBean> selectedGuardMemberList, String remarkMsg) {

                                        // The loop assumes the selection list matches preData
                                        // index by index. If the member was active before (status
                                        // 0, 2 or 3) and is now 1, it is queued for removal;
                                        // otherwise its id stays in addList. If it was inactive
                                        // before and is now 0, it is newly added. Example: ids a,
                                        // b, c with statuses [0,1,2] that become [1,0,2] give
                                        // removeList [a], addList [b,c] and addMemberList [b].
                                        ArrayList<Integer> addList = new ArrayList<Integer>();
                                        ArrayList<MouthGuardMemberDataBean> addMemberList = new ArrayList<>();
                                        removeMemberList = new ArrayList<>();
                                        removeList = new ArrayList<Integer>();

                                        int length = selectedGuardMemberList.size();
                                        for (int i = 0; i < length; i++) {

                                            int originStatus = preData.getData().get(i).getWard_status();
                                            int currentStatus = selectedGuardMemberList.get(i).getWard_status();

                                            if (originStatus == 0 || originStatus == 2 || originStatus == 3) {
                                                if (currentStatus == 1) {
                                                    removeList.add(selectedGuardMemberList.get(i).getId());
                                                    removeMemberList.add(preData.getData().get(i));
                                                } else {
                                                    //无需更改状态
                                                    addList.add(selectedGuardMemberList.get(i).getId());
                                                }
                                            } else {
                                                if (currentStatus == 0) {
                                                    addList.add(selectedGuardMemberList.get(i).getId());
                                                    addMemberList.add(preData.getData().get(i));
                                                }
                                            }
                                        }

                                        // addList carries kept ids as well as new ones, together
                                        // with the doctor id and the remark. Removals are sent
                                        // only after this call succeeds. On success the new
                                        // members are appended to the row first, so
                                        // removeGuardList's size check counts them.
                                        OkHttpUtils.post(Constant.ADD_GUARD + mToken)
                                                .postJson(MyApp.getGson().toJson(new RequetGuardBean(addList, mouthGuardItemDataBean.getId(), remarkMsg)))
                                                .execute(new StringCallback() {
                                                    @Override
                                                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                                                        if (mFinish) {
                                                            return;
                                                        }
                                                        BaseBean baseBean = MyApp.getGson().fromJson(s, BaseBean.class);
                                                        if ("200".equals(baseBean.getCode())) {


                                                            if (removeList.size() > 0) {
                                                                mouthGuardItemDataBean.getWardmembers().addAll(addMemberList);
                                                                removeGuardList(mouthGuardItemDataBean, position, remarkMsg);
                                                            } else {
                                                                //没有取消的成员
                                                                mouthGuardItemDataBean.getWardmembers().addAll(addMemberList);
                                                                ToastUtils.showToast("操作成功");
                                                                MouthGuardUserPagerAdapter.this.notifyDataSetChanged();
                                                            }
                                                        } else {
                                                            ToastUtils.showToast("操作失败");
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                                                        ToastUtils.showToast("操作失败");

                                                    }
                                                });
                                    }

                                });

                            } else {
                                ToastUtils.showToast("操作失败");
                            }
                        } else {
                            ToastUtils.showToast("操作失败");
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {

                        ToastUtils.showToast("操作失败");

                    }
                });
    }

    /**
     * Shows the row's current members in the dialog in mode 1. On confirm, members whose status is
     * 1 are the ones to remove. If none are selected, it returns without sending a request.
     */
    private void cancleHasGuard(ArrayList<MouthGuardMemberDataBean> wardmembers, final MouthGuardItemDataBean mouthGuardItemDataBean, final int position) {
        RequestCancleGuardDialogFragment instance = RequestCancleGuardDialogFragment.getInstance(wardmembers, 1);
        instance.show(((AutoLayoutActivity) mActivity).getSupportFragmentManager(), "");
        instance.setOnCertenSelectedGuardClickListener(new RequestCancleGuardDialogFragment.OnCertenSelectedGuardClickListener() {

            @Override
            public void onCertenSelectedGuardClick(ArrayList<MouthGuardMemberDataBean> selectedGuardMemberList, String remarkMsg) {
                final ArrayList<Integer> removeList = new ArrayList<Integer>();
                final ArrayList<MouthGuardMemberDataBean> remolist = new ArrayList<>();
                int length = selectedGuardMemberList.size();
                for (int i = 0; i < length; i++) {
                    if (selectedGuardMemberList.get(i).getWard_status() == 1) {
                        removeList.add(selectedGuardMemberList.get(i).getId());
                        remolist.add(selectedGuardMemberList.get(i));
                    }
                }
                if (removeList.size() == 0) {
                    return;
                }

                // This removal sends no remark, unlike removeGuardList.
                OkHttpUtils.post(Constant.REMOVE_GUARD + mToken)
                        .postJson(MyApp.getGson().toJson(new RequetGuardBean(removeList, mouthGuardItemDataBean.getId())))
                        .execute(new StringCallback() {
                            @Override
                            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                                if (mFinish) {
                                    return;
                                }
                                BaseBean baseBean = MyApp.getGson().fromJson(s, BaseBean.class);
                                if ("200".equals(baseBean.getCode())) {
                                    ToastUtils.showToast("操作成功");
                                    // The sizes are compared before removeAll. When every member
                                    // goes, the whole row is dropped.
                                    if (removeList.size() == mouthGuardItemDataBean.getWardmembers().size()) {
                                        //移除该条数据
                                        mDataList.remove(mouthGuardItemDataBean);

                                    }
                                    // Runs after the possible row removal above, because the
                                    // existing size check must see the member count before it
                                    // shrinks.
                                    mouthGuardItemDataBean.getWardmembers().removeAll(remolist);
                                    MouthGuardUserPagerAdapter.this.notifyDataSetChanged();

                                } else {
                                    ToastUtils.showToast("操作失败");
                                }
                            }

                            @Override
                            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                                if (mFinish) {
                                    return;
                                }
                                // Rebinds every row after a failure, so each row is redrawn from
                                // the current list.
                                MouthGuardUserPagerAdapter.this.notifyDataSetChanged();
                                ToastUtils.showToast("操作失败");
                            }
                        });
            }
        });
    }

    /**
     * Posts the shared removeList with the remark. On success the whole row is dropped if every
     * member is being removed; otherwise only removeMemberList is subtracted. Example: a row of 3
     * gains 1 in ADD_GUARD (now 4) and loses 2, so 4≠2 and 2 members remain. A row of 3 losing all
     * 3 with no additions gives 3==3, so the row is dropped.
     */
    private void removeGuardList(final MouthGuardItemDataBean mouthGuardItemDataBean, final int position, String remarkMsg) {
        OkHttpUtils.post(Constant.REMOVE_GUARD + mToken)
                .postJson(MyApp.getGson().toJson(new RequetGuardBean(removeList, mouthGuardItemDataBean.getId(), remarkMsg)))
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        if (mFinish) {
                            return;
                        }
                        BaseBean baseBean = MyApp.getGson().fromJson(s, BaseBean.class);
                        if ("200".equals(baseBean.getCode())) {

                            if (mouthGuardItemDataBean.getWardmembers().size() == removeMemberList.size()) {
                                //移除该条数据
                                mDataList.remove(mouthGuardItemDataBean);

                            } else {
                                //删除一些成员
                                mouthGuardItemDataBean.getWardmembers().removeAll(removeMemberList);
                            }

                            MouthGuardUserPagerAdapter.this.notifyDataSetChanged();
                            removeMemberList = null;
                            removeList = null;
                            ToastUtils.showToast("操作成功");
                        } else {
                            ToastUtils.showToast("操作失败");
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        ToastUtils.showToast("操作失败");
                    }
                });
    }

    /**
     * Positions at or past the end of the list, which means only the last position, are the
     * footer.
     */
    @Override
    public int getItemViewType(int position) {

        if (mDataList == null) {
            return LOAD_MORE;
        }
        return position < mDataList.size() ? NORMAL_DATA : LOAD_MORE;
    }


    /**
     * Returns the last data item, never the footer, or null when there is no data.
     */
    public MouthGuardItemDataBean getLastItemData() {
        return mDataList == null || mDataList.size() == 0 ? null : mDataList.get(mDataList.size() - 1);
    }

    /**
     * Replaces the contents and creates the list on first use. notifyMoreDataAdd assumes mDataList
     * exists, so this must be called before any append. A null dataList throws inside addAll.
     */
    public void notifyDataChanged(ArrayList<MouthGuardItemDataBean> dataList, boolean isLoadMore) {
        if (mDataList == null) {
            mDataList = new ArrayList<MouthGuardItemDataBean>();
        }
        mDataList.clear();
        notifyMoreDataAdd(dataList, isLoadMore);
    }

    /**
     * Appends the items, stores isLoadMore as mNoMoreData for the footer text, and refreshes the
     * whole list.
     */
    public void notifyMoreDataAdd(ArrayList<MouthGuardItemDataBean> dataList, boolean isLoadMore) {
        mDataList.addAll(dataList);
        mNoMoreData = isLoadMore;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy. Changes made through it are not shown until the adapter
     * is notified.
     */
    public ArrayList<MouthGuardItemDataBean> getDataList() {
        return mDataList;
    }


    /**
     * Holds either the two footer views or the row views, depending on viewType. The fields for
     * the other layout stay null.
     */
    class UserPagerHolder extends RecyclerView.ViewHolder {

        public UserPagerHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType != NORMAL_DATA) {
                mPbLoadMore = (ProgressBar) itemView.findViewById(R.id.pb_loading_more);
                mTvLoadMore = (TextView) itemView.findViewById(R.id.tv_loading);
            } else {
                mIvIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
                mTvName = (TextView) itemView.findViewById(R.id.tv_name);
                mTvPosition = (TextView) itemView.findViewById(R.id.tv_postion);
                mTvMemberOne = (TextView) itemView.findViewById(R.id.tv_member_one);
                mTvMemberTwo = (TextView) itemView.findViewById(R.id.tv_member_two);
                mTvMemberThree = (TextView) itemView.findViewById(R.id.tv_member_three);
                mTvMemberFour = (TextView) itemView.findViewById(R.id.tv_member_four);
                mTvMemberFive = (TextView) itemView.findViewById(R.id.tv_member_five);
                mTvCancleGuard = (TextView) itemView.findViewById(R.id.tv_cancle_guard);
                mFlCallPhone = (FrameLayout) itemView.findViewById(R.id.fl_call_phone);
                mTvTitle = (TextView) itemView.findViewById(R.id.tv_title_one);
                mTvTitleTwo = (TextView) itemView.findViewById(R.id.tv_title_two);
            }
        }

        ProgressBar mPbLoadMore;
        ImageView mIvIcon;
        TextView mTvName;
        TextView mTvPosition;
        TextView mTvMemberOne;
        TextView mTvMemberTwo;
        TextView mTvMemberThree;
        TextView mTvMemberFour;
        TextView mTvMemberFive;
        TextView mTvCancleGuard;
        FrameLayout mFlCallPhone;
        TextView mTvLoadMore;
        TextView mTvTitle;
        TextView mTvTitleTwo;
    }

    /**
     * After this call each onResponse callback returns early. mActivity is cleared, so nothing may
     * bind rows or start activities afterwards.
     */
    public void toFinish() {
        mFinish = true;
        mActivity = null;
    }


}

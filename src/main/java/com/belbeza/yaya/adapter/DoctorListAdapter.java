/*
 * Feeds doctor rows into a RecyclerView, followed by one footer row that shows "loading" or "no
 * more". notifyDataChanged replaces the data and notifyMoreDataAdd appends a page, and while data
 * exists the row count is the list size plus the footer. Tapping a row opens the doctor detail
 * screen for a result through the owning fragment. Tapping follow posts a follow or unfollow
 * request. On code "200" it flips the doctor's follow flag and count, then acts by origin page: it
 * informs HospitalListActivity or drops the row and refreshes DoctorsListFragment. toFinish clears
 * the references and sets a flag that makes late network callbacks return early.
 */
package com.belbeza.yaya.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.DoctorDetailActivity;
import com.belbeza.yaya.activity.HospitalListActivity;
import com.belbeza.yaya.bean.BaseBean;
import com.belbeza.yaya.bean.DoctorItemDataBean;
import com.belbeza.yaya.bean.HopitalDoctorBean;
import com.belbeza.yaya.bean.HospDep;
import com.belbeza.yaya.fragment.DoctorsListFragment;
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

/**
 *  医生列表适配器
 */
public class DoctorListAdapter extends RecyclerView.Adapter<DoctorListAdapter.DoctorListViewHolder> {

    private static final String NOTIFY_FOLLOW = "notify_follow";
    /**正常数据*/
    private static final int NORMAL_DATA = 0;
    /**加载更多footviewholder*/
    private static final int LOAD_MORE = 1;
    /**
     * Origin page codes. FROM_HOSPITAL_SEARCH forwards follow changes to the hosting activity,
     * FROM_MY_FOLLOW removes unfollowed rows, and FROM_HOSPITAL_DOCATOR only updates the row
     * itself.
     */
    public static final int FROM_HOSPITAL_DOCATOR = 0;
    public static final int FROM_HOSPITAL_SEARCH = 1;
    public static final int FROM_MY_FOLLOW = 2;
    /**
     * Set by toFinish. Both network callbacks check it first, so they do not touch the cleared
     * context, fragment or list.
     */
    private boolean mFinish = false;
    /**医生列表数据*/
    private ArrayList<DoctorItemDataBean>mDataList;
    /**
     * Chooses the footer text and whether its progress bar shows. It is set with each data update.
     */
    private boolean mNoMoreData = false;
    private Context mContext;
    /**
     * Read once in the constructor and appended to the follow URLs, so a token stored later is not
     * used by this adapter.
     */
    private String mToken;
    /**来源页面*/
    private int mFromWhere;
    private Fragment mFragment;
    /**
     * Both icons are decoded once per adapter and shared by every row.
     */
    private Bitmap mBitmapFollowed;
    private Bitmap mBitmapUnFollowed;

    /**
     * The context comes from fragment.getActivity(), so the fragment must be attached when the
     * adapter is built.
     */
    public  DoctorListAdapter(Fragment fragment,int fromWhere){
        mFromWhere = fromWhere;
        mContext = fragment.getActivity();
        mFragment = fragment;
        mBitmapFollowed = BitmapUtils.getBitmapFromRes(mContext,R.drawable.icon_follow);
        mBitmapUnFollowed = BitmapUtils.getBitmapFromRes(mContext,R.drawable.icon_unfollow);
        mToken = CacheUtils.getString(mContext,"token");
    }

    @Override
    public DoctorListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType: NORMAL_DATA inflates a doctor row, and any
        // other type inflates the footer.
        if (viewType == NORMAL_DATA){
            return new DoctorListViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_doctor_list,parent,false),viewType);
        }else{
            return new DoctorListViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_load_more,parent,false),viewType);
        }
    }

    @Override
    public void onBindViewHolder(DoctorListViewHolder holder, int position) {

        // Footer row: "没有更多了" with the spinner hidden once mNoMoreData is true, otherwise the
        // spinner and "加载中...".
        if (getItemViewType(position) != NORMAL_DATA){
            if (mNoMoreData){
                holder.mPbLoadMore.setVisibility(View.GONE);
                holder.mTvLoadMore.setText("没有更多了");
            }else{
                holder.mPbLoadMore.setVisibility(View.VISIBLE);
                holder.mTvLoadMore.setText("加载中...");
            }
        }else {
            final DoctorItemDataBean doctorItemDataBean = mDataList.get(position);
            Glide.with(mContext).load(doctorItemDataBean.getHeadImg()).placeholder(R.drawable.hospital_default_icon)
                    .error(R.drawable.hospital_default_icon).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .transform(new GlideRoundTransform(mContext)).into(holder.mIvHead);
            holder.mTvName.setText(doctorItemDataBean.getName());
            // The title code string maps to a rank label, for example "3" to 副主任医师. An unknown
            // code such as "7" hides the label again in the default branch, even though it was
            // just made visible.
            if (TextUtils.isEmpty(doctorItemDataBean.getTitle())){
                holder.mTvPosition.setVisibility(View.GONE);
            }else{
                holder.mTvPosition.setVisibility(View.VISIBLE);
                String doctorLevel = doctorItemDataBean.getTitle();
                switch (doctorLevel){
                    case "1":
                        holder.mTvPosition.setText("医师");
                        break;
                    case "2":
                        holder.mTvPosition.setText("主治医师");
                        break;
                    case "3":
                        holder.mTvPosition.setText("副主任医师");
                        break;
                    case "4":
                        holder.mTvPosition.setText("主任医师");
                        break;
                    case "5":
                        holder.mTvPosition.setText("助理医师");
                        break;
                    default:
                        holder.mTvPosition.setVisibility(View.GONE);
                        break;
                }
            }
            /**所属医院科室*/
            ArrayList<HospDep> hospDepList = doctorItemDataBean.getHospDepList();
            // Only the first hospital and department are shown. Empty text is written when none
            // exist, so a recycled row does not keep another doctor's hospital.
            if (hospDepList == null){
                holder.mTvDoctorHospNameOne.setText("");
                holder.mTvDoctorHospMasterOne.setText("");
            }else{
                if (hospDepList.size() > 0){
                    holder.mTvDoctorHospNameOne.setText(hospDepList.get(0).getHospital());
                    holder.mTvDoctorHospMasterOne.setText(hospDepList.get(0).getDepartment());
                }else{
                    holder.mTvDoctorHospNameOne.setText("");
                    holder.mTvDoctorHospMasterOne.setText("");
                }
            }
            /**关注数*/
            holder.mTvDoctorFollow.setText(doctorItemDataBean.getFollow()+"关注");
            /**热度*/
            holder.mTvDoctorHot.setText(doctorItemDataBean.getHeat()+"热度");
            // The expertise block is hidden when there is no text and shown otherwise, which also
            // resets recycled rows.
            if (TextUtils.isEmpty(doctorItemDataBean.getExpertise())){
                holder.mExpertiseHolder.setVisibility(View.GONE);
            }else{
                holder.mExpertiseHolder.setVisibility(View.VISIBLE);
                holder.mTvDocotrExperties.setText("擅长:"+doctorItemDataBean.getExpertise());
            }
            // An isfollow of 0 means not followed, and any other value shows the followed label
            // and icon.
            if (doctorItemDataBean.getIsfollow() == 0){
                holder.mTvFollow.setText("关注");
                holder.mIvFollow.setImageBitmap(mBitmapUnFollowed);
            }else {
                holder.mIvFollow.setImageBitmap(mBitmapFollowed);
                holder.mTvFollow.setText("已关注");
            }

            holder.mLlDoctorHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, DoctorDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Only the id and name are passed to the detail screen, under the key
                    // "doctor_detail".
                    HopitalDoctorBean hopitalDoctorBean = new HopitalDoctorBean(doctorItemDataBean.getId(),doctorItemDataBean.getName());
                    bundle.putParcelable("doctor_detail",hopitalDoctorBean);
                    intent.putExtras(bundle);
                    // The request code is the same one passed to onFollowChange in
                    // notifyDoctorListChanged.
                    mFragment.startActivityForResult(intent,Constant.REQUET_CONE_DOCTOR_DETAIL);
                }
            });

            holder.mLlDoctorFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    /**0表示未关注:关注,否则取消关注*/
                    final boolean toFollow = doctorItemDataBean.getIsfollow() == 0;
                    // Both the URL and the direction come from the same isfollow test. The body is
                    // a bean built from the doctor id alone.
                    OkHttpUtils.post(doctorItemDataBean.getIsfollow() == 0 ? Constant.DOCTOR_FOLLOW+mToken : Constant.DOCTOR_UNFOLLOW+mToken)
                        .postJson(MyApp.getGson().toJson(new DoctorItemDataBean(doctorItemDataBean.getId())))
                        .execute(new StringCallback() {
                            @Override
                            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                                // After toFinish the response is ignored entirely.
                                if (mFinish){
                                    return;
                                }
                                // Success is decided by the code field equalling the string "200".
                                // Any other code shows the failure toast and leaves the row
                                // unchanged.
                                if ("200".equals(MyApp.getGson().fromJson(s,BaseBean.class).getCode())){
                                    // This guards against stale replies. Two quick taps both send
                                    // a follow; the first reply sets isfollow to 1 and the count
                                    // to n+1. The second reply then sees toFollow true but
                                    // isfollow 1, returns, and the count stays n+1.
                                    if (toFollow != (doctorItemDataBean.getIsfollow() == 0)){
                                        return;
                                    }
                                    if (doctorItemDataBean.getIsfollow() == 0){
                                        ToastUtils.showToast("关注成功");
                                        doctorItemDataBean.setIsfollow(1);
                                        // The visible count moves by exactly one with the flag,
                                        // with no server number read back.
                                        doctorItemDataBean.setFollow(doctorItemDataBean.getFollow()+1);
                                        if (mFromWhere == FROM_HOSPITAL_SEARCH){
                                            notifyDoctorListChanged(doctorItemDataBean,true);
                                        }
                                    }else{
                                        ToastUtils.showToast("取消关注成功");
                                        doctorItemDataBean.setIsfollow(0);
                                        doctorItemDataBean.setFollow(doctorItemDataBean.getFollow()-1);
                                        // FROM_HOSPITAL_DOCATOR has no case here, so for it only
                                        // the row's own data and the redraw below change.
                                        switch (mFromWhere){
                                            case FROM_HOSPITAL_SEARCH:
                                                notifyDoctorListChanged(doctorItemDataBean,false);
                                                break;
                                            case FROM_MY_FOLLOW:
                                                // remove works by object, and for FROM_MY_FOLLOW
                                                // mFragment must be a DoctorsListFragment for the
                                                // cast to hold.
                                                try {
                                                    // Unfolllowing from the follow list removes the row
                                                    // and asks the fragment to refresh. A row no longer
                                                    // in the list is left as it was.
                                                    mDataList.remove(doctorItemDataBean);
                                                    ((DoctorsListFragment)mFragment).onRefresh();
                                                }catch (IndexOutOfBoundsException e){
                                                    e.printStackTrace();
                                                }
                                                break;
                                        }
                                    }
                                    // Redraws after every successful change, including the removal
                                    // above.
                                    notifyDataSetChanged();
                                }else{
                                    ToastUtils.showToast("操作失败");
                                }
                            }

                            @Override
                            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                                if (mFinish){
                                    return;
                                }
                                ToastUtils.showToast("操作失败");
                            }
                        });
                }
            });

        }
    }

    private void notifyDoctorListChanged(DoctorItemDataBean doctorItemDataBean,boolean hasFollow){
        // The context must be a HospitalListActivity. This is reached only for
        // FROM_HOSPITAL_SEARCH. The activity's own intent carries doctorID and hasFollow, and
        // onFollowChange receives the doctor-detail request code with RESULT_OK.
        HospitalListActivity context = (HospitalListActivity) mContext;
        // The extras are written into the activity's own launch intent, so they stay there after
        // this call.
        Intent intent = context.getIntent();
        intent.putExtra("doctorID",doctorItemDataBean.getId());
        intent.putExtra("hasFollow",hasFollow);
        context.onFollowChange(true,Constant.REQUET_CONE_DOCTOR_DETAIL,Activity.RESULT_OK,intent);
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer. For example, 10 doctors give 11 items, with the footer at
        // position 10. An empty or null list gives 0, so no lone footer appears.
        if (mDataList != null && mDataList.size() != 0){
            return mDataList.size()+1;
        }else{
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the list size are doctors, and position size is the footer. This assumes
        // mDataList is non-null, which holds whenever getItemCount is above 0.
        if (position < mDataList.size()){
            return NORMAL_DATA;
        }else{
            return LOAD_MORE;
        }
    }

    /**
     * The existing list object is cleared in place and reused, and the append path does the
     * filling and redraw. dataList must be non-null for addAll.
     */
    public void notifyDataChanged(ArrayList<DoctorItemDataBean> dataList,boolean noMoreData){
        if (mDataList == null){
            mDataList = new ArrayList<>();
        }
        mDataList.clear();
        notifyMoreDataAdd(dataList,noMoreData);
    }

    /**
     * Needs mDataList non-null. After clearData or toFinish it is null again, so a page must come
     * through notifyDataChanged or follow notSearchAnyData first.
     */
    public void notifyMoreDataAdd(ArrayList<DoctorItemDataBean> doctorItemDataBean,boolean noMoreData){
        mDataList.addAll(doctorItemDataBean);
        mNoMoreData = noMoreData;
        notifyDataSetChanged();
    }

    class DoctorListViewHolder extends RecyclerView.ViewHolder{

        /**医生头像*/
        ImageView mIvHead;
        /**医生名字*/
        TextView mTvName;
        /**医生职称*/
        TextView mTvPosition;
        /**医生医院一*/
        TextView mTvDoctorHospNameOne;
        /**医生科室一*/
        TextView mTvDoctorHospMasterOne;
        /**关注人数*/
        TextView mTvDoctorFollow;
        /**热度*/
        TextView mTvDoctorHot;
        /**是否关注*/
        TextView mTvFollow;
        /**擅长*/
        TextView mTvDocotrExperties;
        /**擅长hodler*/
        FrameLayout mExpertiseHolder;
        /**加载更多进度条*/
        ProgressBar mPbLoadMore;
        /**加载更多文字*/
        TextView mTvLoadMore;
        /**医生hodler条目*/
        LinearLayout mLlDoctorHolder;
        ImageView mIvFollow;
        /**医生关注item*/
        LinearLayout mLlDoctorFollow;

         /**
          * Only the fields for the given view type are looked up. The other set stays null, which
          * is why onBindViewHolder branches on the view type again.
          */
         public DoctorListViewHolder(View view,int viewType) {
            super(view);
            if (viewType != NORMAL_DATA){
                mPbLoadMore = (ProgressBar) view.findViewById(R.id.pb_loading_more);
                mTvLoadMore = (TextView) view.findViewById(R.id.tv_loading);
            }else{
                mIvHead = (ImageView) view.findViewById(R.id.iv_head);
                mTvName = (TextView) view.findViewById(R.id.tv_name);
                mTvPosition = (TextView) view.findViewById(R.id.tv_postion);
                mTvDoctorHospNameOne = (TextView) view.findViewById(R.id.tv_doctor_hosp_name_one);
                mTvDoctorHospMasterOne = (TextView) view.findViewById(R.id.tv_doctor_hosp_master_one);
                mTvDoctorFollow = (TextView) view.findViewById(R.id.tv_doctor_follows);
                mTvDoctorHot = (TextView) view.findViewById(R.id.tv_doctor_hot);
                mTvFollow = (TextView) view.findViewById(R.id.tv_follow);
                mTvDocotrExperties = (TextView) view.findViewById(R.id.tv_doctor_expertise);
                mExpertiseHolder = (FrameLayout) view.findViewById(R.id.fl_expertise_hodler);
                mLlDoctorHolder = ((LinearLayout) view.findViewById(R.id.ll_doctor_hodler));
                mIvFollow = ((ImageView) view.findViewById(R.id.iv_follow));
                mLlDoctorFollow = ((LinearLayout) view.findViewById(R.id.ll_doctor_follow));
            }

        }
    }

    /**
     * 最后一条医生数据
     */
    public DoctorItemDataBean getLastItemData() {
        if (mDataList != null && mDataList.size() != 0){
            // getItemCount()-2 equals size-1, the last doctor. For example, 10 doctors give 11
            // items, and 11-2 selects index 9.
            return mDataList.get(getItemCount()-2);
        }else{
            return null;
        }
    }

    /**
     * No redraw is issued here. The flag makes pending follow callbacks return before using the
     * nulled fields.
     */
    public void toFinish(){
        mContext = null;
        mFinish = true;
        mFragment = null;
        if (mDataList != null){
            mDataList.clear();
            mDataList = null;
        }
    }

    /**
     * The cleared list is drawn as empty before the reference is dropped. Afterwards getItemCount
     * is 0 and appends need notifyDataChanged.
     */
    public void clearData() {
        if (mDataList !=null){
            mDataList.clear();
            notifyDataSetChanged();
        }
        mDataList = null;
    }

    public ArrayList<DoctorItemDataBean>getDataList(){
         return mDataList;
    }

    /**
     * Installs an empty list without redrawing, so getItemCount stays 0 and notifyMoreDataAdd can
     * append without a null list.
     */
    public void notSearchAnyData() {
         mDataList = new ArrayList<>();
    }

    /**
     * Syncs a follow change made elsewhere. Only the first doctor with a matching id gets its flag
     * and count changed by one. A missing id or a null list changes no data, and the redraw still
     * happens when the list is non-null.
     */
    public void notifyFollowChanged(int doctorID, boolean isFollow) {
        if (mDataList == null){
            return;
        }
        for (int i = 0; i < mDataList.size(); i++){
            if (mDataList.get(i).getId() == doctorID){
                if (isFollow){
                    mDataList.get(i).setIsfollow(1);
                    mDataList.get(i).setFollow(mDataList.get(i).getFollow()+1);
                }else {
                    mDataList.get(i).setIsfollow(0);
                    mDataList.get(i).setFollow(mDataList.get(i).getFollow()-1);
                }
                break;
            }
        }
        notifyDataSetChanged();
    }
}

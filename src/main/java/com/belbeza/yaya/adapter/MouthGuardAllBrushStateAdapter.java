/*
 * Shows a paged list of children as RecyclerView rows, each with a round avatar, a marker and a
 * remind or like button, followed by one footer row that reads loading or no more. The owner fills
 * the list with notifyDataChanged, appends pages with notifyMoreDataAdd, and can read the last
 * child with getLastItemData. Tapping a row opens an H5 page. Tapping the button first fetches the
 * notice text through OkUtils and caches it in mRemindMsg, then shows DoctorNoticeDiaolgFragment,
 * whose confirm posts the remind request. Both replies come back through the OkUtils callbacks
 * this adapter implements.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.gson.JsonElement;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.bean.AddRemindRequestBean;
import com.belbeza.yaya.bean.MouthGuradAllBrushStateItemBean;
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

public class MouthGuardAllBrushStateAdapter extends RecyclerView.Adapter<MouthGuardAllBrushStateAdapter.DoctorListViewHolder> implements OkUtils.OnGetLoadDataSucess, OkUtils.OnGetLoadDataError {

    /**
     * Request codes passed to OkUtils and checked again in the callbacks, so a reply can be told
     * apart as the notice-text fetch or the remind post.
     */
    private static final int GET_NOTICE_CONTENT = 100;
    private static final int REMIND_FOR_USER = 101;
    /**
     * View types: every position inside the list is NORMAL_DATA, and the single extra row after
     * the list is LOAD_MORE.
     */
    public static final int NORMAL_DATA = 0;
    public static final int LOAD_MORE = 1;
    /**
     * Page selector: 0 maps to 7 and any other value maps to 1 as the first AddRemindRequestBean
     * argument.
     */
    private int mFromWitch;
    /**
     * Brush-state index: the value 2 switches the button wording from remind to like, and the
     * value plus one is sent in the remind request.
     */
    private int mBrushState;
    private FragmentActivity mContext;
    /**
     * Set by the two notify methods; decides whether the footer shows the spinner or the end text.
     */
    private boolean mNoMoreData = false;
    private ArrayList<MouthGuradAllBrushStateItemBean> mDataList;
    private OkUtils mOkUtils;
    /**
     * Notice text fetched once and then reused by every row's button, so later taps open the
     * dialog without a network call.
     */
    private String mRemindMsg;
    /**
     * When true, every row shows the done state whatever its own isremind flag says.
     */
    private boolean mHasNotice = false;

    public MouthGuardAllBrushStateAdapter(FragmentActivity context, int fromWitch, int brushState) {
        mContext = context;
        mFromWitch = fromWitch;
        mBrushState = brushState;
        // This adapter is both the success and the error listener, so all replies from this
        // OkUtils arrive in onGetLoadDataSucess and onGetLoadDataError.
        mOkUtils = new OkUtils(mContext, this, this);
    }

    @Override
    public DoctorListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than NORMAL_DATA gets the footer layout; the holder constructor uses the
        // same test to pick which views to look up.
        if (viewType != NORMAL_DATA) {
            return new DoctorListViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_load_more, parent, false), viewType);
        }
        return new DoctorListViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mouth_guard_all_brush_state, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(DoctorListViewHolder holder, final int position) {

        // Footer branch: once mNoMoreData is set, the spinner is hidden and the end text shows;
        // otherwise the spinner shows with 13 dp of padding, converted to pixels, on each side.
        if (getItemViewType(position) != NORMAL_DATA) {
            if (mNoMoreData) {
                holder.mPbLoadMore.setVisibility(View.GONE);
                holder.mTvLoadMore.setText("没有更多了");
            } else {
                holder.mPbLoadMore.setVisibility(View.VISIBLE);
                holder.mPbLoadMore.setPadding(Tools.dip2px(mContext, 13), Tools.dip2px(mContext, 13), Tools.dip2px(mContext, 13), Tools.dip2px(mContext, 13));
                holder.mTvLoadMore.setText("加载中...");
            }
        } else {
            // The index is in range because getItemViewType returns NORMAL_DATA only for positions
            // below mDataList.size().
            final MouthGuradAllBrushStateItemBean bean = mDataList.get(position);

            holder.mTvName.setText(bean.getName());
            // Loads the avatar, passes the bitmap through BitmapUtils.getCircleBitmap, and caches
            // the transformed result on disk; the placeholder and error drawables cover loading
            // and failure.
            Glide.with(mContext)
                    .load(bean.getImg())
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

            // The marker shows only for ward_status 3; the else branch resets it so a recycled
            // holder does not keep the marker of a previous row.
            if (bean.getWard_status() == 3) {
                holder.mIvCare.setVisibility(View.VISIBLE);
            } else {
                holder.mIvCare.setVisibility(View.GONE);
            }

            holder.mFlHolder.setOnClickListener(new View.OnClickListener() {
                /**
                 * 当孩子条目被点击的时候跳转到相应的孩子的口腔档案页面
                 */
                @Override
                public void onClick(View v) {
                    // Builds the query from the cached token, the cached user_type sent as
                    // doctorId, and this row's family_id and id, then prefixes it with the
                    // configured H5 base URL.
                    String message = "guardDetail.html?token=" + CacheUtils.getString(mContext, "token")
                            + "&doctorId=" + CacheUtils.getInt("user_type")
                            + "&family_id=" + bean.getFamily_id()
                            + "&fdid=" + bean.getId();
                    String h5Url = MyApp.appConfig.getH5BaseUrl() + message;
                    Intent intent = new Intent(mContext, H5Activity.class);
                    intent.putExtra("url", h5Url);
                    intent.putExtra("webappid", Tools.getStringFromCalendar());
                    mContext.startActivity(intent);
                }
            });

            // Button states in priority order: the all-noticed flag first, then isremind 0 (active
            // and clickable), otherwise done; both done branches share the pale colour and the
            // bg_has_notice background.
            if (mHasNotice) {
                holder.mTvNotice.setClickable(false);
                if (mBrushState == 2) {
                    holder.mTvNotice.setText("已点赞");
                } else {
                    holder.mTvNotice.setText("已提醒");
                }
                holder.mTvNotice.setBackgroundResource(R.drawable.bg_has_notice);
                holder.mTvNotice.setTextColor(Color.parseColor("#f9da92"));
            } else if (bean.getIsremind() == 0) {
                if (mBrushState == 2) {
                    holder.mTvNotice.setText("点赞");
                } else {
                    holder.mTvNotice.setText("提醒");
                }

                holder.mTvNotice.setBackgroundResource(R.drawable.bg_hot);
                holder.mTvNotice.setTextColor(Color.parseColor("#f4b525"));

                holder.mTvNotice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first tap on any row fetches the notice text with this row's
                        // position attached; the success callback then opens the dialog for that
                        // position.
                        if (mRemindMsg != null) {
                            showRemindDialogFragment(bean, position);
                        } else {
                            mOkUtils.getAdapterLoadData(GET_NOTICE_CONTENT, Constant.REMIND_INFO, new AddRemindRequestBean(mFromWitch == 0 ? 7 : 1, mBrushState + 1, ""), position, null);
                        }
                    }
                });
            } else {
                holder.mTvNotice.setClickable(false);
                if (mBrushState == 2) {
                    holder.mTvNotice.setText("已点赞");
                } else {
                    holder.mTvNotice.setText("已提醒");
                }
                holder.mTvNotice.setBackgroundResource(R.drawable.bg_has_notice);
                holder.mTvNotice.setTextColor(Color.parseColor("#f9da92"));

            }
        }
    }

    /**
     * Opens the notice dialog prefilled with mRemindMsg. On confirm it builds the full remind
     * request from the page and item the dialog returns plus this child's family_id and id, and
     * posts it with the row position so the success handler can mark that row.
     */
    private void showRemindDialogFragment(final MouthGuradAllBrushStateItemBean bean, final int position) {
        DoctorNoticeDiaolgFragment dialogFragment = DoctorNoticeDiaolgFragment.getInstance(mFromWitch, mBrushState, 0, new RemindInfoBean(mRemindMsg));
        dialogFragment.show(mContext.getSupportFragmentManager());
        dialogFragment.setOnCertainClickListener(new DoctorNoticeDiaolgFragment.OnCertainClickListener() {
            @Override
            public void onCertainClickListener(String content, int witchPage, int witchItem) {
                AddRemindRequestBean addRemindRequestBean = new AddRemindRequestBean(witchPage == 0 ? 7 : 1, witchItem + 1, content, bean.getFamily_id(), bean.getId(), CacheUtils.getInt("user_type"));
                mOkUtils.getAdapterLoadData(REMIND_FOR_USER, Constant.ADD_REMIND_FOR_USER, addRemindRequestBean, position, null);
            }
        });
    }

    /**
     * Switches every row to the done state at once and rebinds all rows.
     */
    public void setHasAllNotice(boolean hasAllNotice) {
        mHasNotice = hasAllNotice;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty or missing list shows nothing, not even the footer; otherwise one extra row is
        // the footer, so 5 children give 6 rows with the footer at position 5.
        if (mDataList == null || mDataList.size() == 0) {
            return 0;
        }
        return mDataList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the data get LOAD_MORE; with the count above, that is only ever the
        // single footer position.
        if (position < mDataList.size()) {
            return NORMAL_DATA;
        }
        return LOAD_MORE;
    }

    /**
     * Holds the views for both layouts, but only the fields for its own view type are set; the
     * others stay null.
     */
    class DoctorListViewHolder extends RecyclerView.ViewHolder {

        TextView mTvName;
        ImageView mIvHead;
        ImageView mIvCare;
        FrameLayout mFlHolder;
        TextView mTvNotice;
        ProgressBar mPbLoadMore;
        TextView mTvLoadMore;

        public DoctorListViewHolder(View itemView, int viewType) {
            super(itemView);
            // AutoUtils.autoSize scales the inflated layout before the child views are looked up.
            AutoUtils.autoSize(itemView);
            if (viewType != NORMAL_DATA) {
                mPbLoadMore = (ProgressBar) itemView.findViewById(R.id.pb_loading_more);
                mTvLoadMore = (TextView) itemView.findViewById(R.id.tv_loading);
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
     * Stores the caller's list reference rather than a copy, then rebinds everything.
     */
    public void notifyDataChanged(ArrayList<MouthGuradAllBrushStateItemBean> dataList, boolean noMoreData) {
        mDataList = dataList;
        mNoMoreData = noMoreData;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, so notifyDataChanged must already have set a non-null list.
     */
    public void notifyMoreDataAdd(ArrayList<MouthGuradAllBrushStateItemBean> dataList, boolean noMoreData) {
        mNoMoreData = noMoreData;
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes the caller makes show up on the next rebind.
     */
    public ArrayList<MouthGuradAllBrushStateItemBean> getDataList() {
        return mDataList;
    }

    /**
     * getItemCount() - 2 equals size - 1 because the count includes the footer; for example, 5
     * children give a count of 6 and index 4.
     */
    public MouthGuradAllBrushStateItemBean getLastItemData() {
        if (mDataList == null || mDataList.size() == 0) {
            return null;
        } else {
            return mDataList.get(getItemCount() - 2);
        }
    }

    @Override
    public void onGetLoadDataError(int requestCode, Exception e) {
        // Only this adapter's two request codes show the no-network toast.
        if (requestCode == GET_NOTICE_CONTENT || requestCode == REMIND_FOR_USER) {
            ToastUtils.showToast(mContext.getResources().getString(R.string.no_net_work));
        }
    }

    @Override
    public void onGetLoadDataSucess(int requestCode, JsonElement result, int witchItem, Object obj) {
        // Caches the fetched notice text, then opens the dialog for the row whose index came back
        // as witchItem.
        if (requestCode == GET_NOTICE_CONTENT) {
            RemindInfoBean remindInfoBean = MyApp.getGson().fromJson(result, RemindInfoBean.class);
            mRemindMsg = remindInfoBean.getMessage();
            showRemindDialogFragment(mDataList.get(witchItem), witchItem);
        } else if (requestCode == REMIND_FOR_USER) {
            // Marks the row as reminded locally, so the rebind shows the done state without
            // reloading the list.
            mDataList.get(witchItem).setIsremind(1);
            if (mBrushState == 2) {
                ToastUtils.showToast("点赞成功");
            } else {
                ToastUtils.showToast("提醒成功");
            }
            notifyDataSetChanged();
        }
    }
}

package com.belbeza.yaya.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.MessageCenterActivity;
import com.belbeza.yaya.activity.MessageListActivity;
import com.belbeza.yaya.bean.BaseBean;
import com.belbeza.yaya.bean.DeleteMsgByTypeRequestBean;
import com.belbeza.yaya.bean.MessageCenterBean;
import com.belbeza.yaya.fragment.NormalDialogFragment;
import com.belbeza.yaya.utils.BitmapUtils;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.DateUtils;
import com.belbeza.yaya.utils.ToastUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * description: 消息中心的adapter
 */
public class MessageCenterAdapter extends RecyclerView.Adapter<MessageCenterAdapter.MessageViewHolder> {

    private MessageCenterActivity mActivity;

    private ArrayList<MessageCenterBean> mMsgCenterBeanList;

    /**
     * The array is copied into a list, so later removals do not touch the caller's array.
     */
    public MessageCenterAdapter(MessageCenterActivity activity, MessageCenterBean[] datas) {
        this.mActivity = activity;
        mMsgCenterBeanList = new ArrayList<>();
        for (int i = 0; i < datas.length; i++) {
            mMsgCenterBeanList.add(datas[i]);
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_message_center, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        final MessageCenterBean messageCenterBean = mMsgCenterBeanList.get(position);
        // msg_type doubles as the view type. Types 1 to 5 get a title and icon. Any other type
        // keeps the layout's defaults, because holders are only reused within the same type.
        switch (getItemViewType(position)) {
            case 1:
                holder.mTvTitle.setText("订单相关");
                holder.mIvIcon.setImageBitmap(BitmapUtils.getBitmapFromRes(mActivity, R.drawable.order));
                break;
            case 2:
                holder.mTvTitle.setText("评论回复");
                holder.mIvIcon.setImageBitmap(BitmapUtils.getBitmapFromRes(mActivity, R.drawable.comment));
                break;
            case 3:
                holder.mTvTitle.setText("系统消息");
                holder.mIvIcon.setImageBitmap(BitmapUtils.getBitmapFromRes(mActivity, R.drawable.system));
                break;
            case 4:
                holder.mTvTitle.setText("账户相关");
                holder.mIvIcon.setImageBitmap(BitmapUtils.getBitmapFromRes(mActivity, R.drawable.account));
                break;
            case 5:
                holder.mTvTitle.setText("牙医服务");
                holder.mIvIcon.setImageBitmap(BitmapUtils.getBitmapFromRes(mActivity, R.drawable.dental));
                break;
        }

        //内容展示
        holder.mTvContent.setText(messageCenterBean.getLast_msg_content());
        if(messageCenterBean.getMsg_count()>0) {
            holder.mTvNum.setVisibility(View.VISIBLE);
            // Counts above 99 are capped, e.g. 150 shows "99". A count of zero or below hides the
            // badge.
            holder.mTvNum.setText(""+((messageCenterBean.getMsg_count()<=99)?messageCenterBean.getMsg_count():99));
        }else {
            holder.mTvNum.setVisibility(View.GONE);
        }

        //是当天的数据，显示小时和分，否则显示日期
        if(DateUtils.IsToday(messageCenterBean.getLast_msg_dt())) {
            // This requires a "T" between the date and the time. For today, "…T14:05:30" shows
            // "14:05" by cutting at the last colon. Otherwise only the part before the "T" is
            // shown.
            String resultTime = messageCenterBean.getLast_msg_dt().substring(messageCenterBean.getLast_msg_dt().indexOf("T") + 1, messageCenterBean.getLast_msg_dt().length());
            holder.mTvTime.setText(resultTime.substring(0,resultTime.lastIndexOf(":")));
        } else {
            holder.mTvTime.setText(messageCenterBean.getLast_msg_dt().substring(0, messageCenterBean.getLast_msg_dt().indexOf("T")));
        }

        //点击进入列表
        holder.mFlHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //将数量改为0
                messageCenterBean.setMsg_count(0);
                //刷新列表
                notifyDataSetChanged();
                mActivity.startActivity(MessageListActivity.getIntentInstance(mActivity, messageCenterBean.getMsg_type()));
            }
        });
        //长按删除本条信息
        holder.mFlHolder.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                NormalDialogFragment normalDialogFragment = NormalDialogFragment.getInstance("确定删除这条记录？","确定","取消");
                // The listener is attached after show(). This works because it is only read later,
                // when the button is pressed.
                normalDialogFragment.show(mActivity.getSupportFragmentManager(),"");

                normalDialogFragment.setOnPositiveClickListener(new NormalDialogFragment.OnPositiveClickListener() {
                    @Override
                    public void onPositiveClickListen() {

                        // The read time is cached per message type. If none is cached, the current
                        // time is sent instead.
                        String lastMsgTime =CacheUtils.getString(mActivity,"last_read_msg_time"+messageCenterBean.getMsg_type());
                        lastMsgTime= TextUtils.isEmpty(lastMsgTime)?DateUtils.dateToStr(new Date()):lastMsgTime;
                        // The token is appended to the URL rather than sent in the body.
                        OkHttpUtils.post(Constant.DELETE_MSG_BY_TYPE+ CacheUtils.getString(mActivity, "token"))
                                .postJson(MyApp.getGson().toJson(new DeleteMsgByTypeRequestBean(lastMsgTime, messageCenterBean.getMsg_type())))
                                .execute(new StringCallback() {
                                    @Override
                                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {

                                        // The response can arrive after the screen has closed, so
                                        // nothing is touched then.
                                        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                                            return;
                                        }
                                        BaseBean baseBean = MyApp.getGson().fromJson(s,BaseBean.class);
                                        // The row is removed only when the code is "200" and data
                                        // is true. A "200" with false data changes nothing and
                                        // shows no toast.
                                        if("200".equals(baseBean.getCode())) {
                                            if(baseBean.getData() != null && baseBean.getData().isJsonPrimitive() && baseBean.getData().getAsBoolean()) {
                                                //删除本条记录
                                                mMsgCenterBeanList.remove(messageCenterBean);
                                                // When the last row is removed, the activity's empty
                                                // state takes over instead of a list refresh.
                                                if(mMsgCenterBeanList.size()==0) {
                                                    mActivity.setNoAnyMsg();
                                                } else {
                                                    notifyDataSetChanged();
                                                }
                                            }
                                        } else {
                                            ToastUtils.showToast("删除失败");
                                        }
                                    }

                                    @Override
                                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                                        ToastUtils.showToast("删除失败");
                                    }
                                });
                    }
                });
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMsgCenterBeanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each msg_type gets its own holder pool.
        return mMsgCenterBeanList.get(position).getMsg_type();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {

        FrameLayout mFlHolder;
        ImageView mIvIcon;
        TextView mTvTitle;
        TextView mTvTime;
        TextView mTvNum;
        TextView mTvContent;


        public MessageViewHolder(View itemView) {
            super(itemView);

            // The inflated row is scaled for the screen before its views are looked up.
            AutoUtils.autoSize(itemView);
            mTvNum = (TextView) itemView.findViewById(R.id.tv_num);
            mTvContent = (TextView) itemView.findViewById(R.id.tv_contents);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mTvTime = (TextView) itemView.findViewById(R.id.tv_time);
            mIvIcon = (ImageView) itemView.findViewById(R.id.iv_icon_image);
            mFlHolder = (FrameLayout) itemView.findViewById(R.id.fl_holder);
        }
    }
}

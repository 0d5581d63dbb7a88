/*
 * Shows a paged list of messages in a RecyclerView, with a footer row for loading more, and turns
 * taps on picture messages into navigation to web pages, in-app H5 pages or campaign screens. Each
 * row's layout comes from the message's msg_type: 1 is a text row, 2 is a picture row, and any
 * other type or the extra last position gets the load-more footer. Long-pressing a message asks
 * for confirmation and then deletes it on the server, and tapping an unread picture message marks
 * it read. Campaign navigation needs two pieces of shared state: the config fetched when the
 * adapter is built and the campaign status fetched once on first use. A tapped "nativepage"
 * message is parked in mMessageListItenData until toCampain uses it.
 */
package com.belbeza.yaya.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.ChallengeDetailActivity;
import com.belbeza.yaya.activity.MessageListActivity;
import com.belbeza.yaya.bean.BaseBean;
import com.belbeza.yaya.bean.DeleteMsgByTypeRequestBean;
import com.belbeza.yaya.bean.MarketCampaignInfosBean;
import com.belbeza.yaya.bean.MarketCampaignStatusData;
import com.belbeza.yaya.bean.MarketCampaignStatusItemData;
import com.belbeza.yaya.bean.MessageListItemDataBean;
import com.belbeza.yaya.bean.StatusConfigItemBean;
import com.belbeza.yaya.dataapi.DbCallback;
import com.belbeza.yaya.dataapi.DbMgr;
import com.belbeza.yaya.dataapi.beans.ConfigInfoBean;
import com.belbeza.yaya.fragment.NormalDialogFragment;
import com.belbeza.yaya.h5.H5Activity;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.DateUtils;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class MessagerListAdapter extends RecyclerView.Adapter<MessagerListAdapter.MessageListHolder> {
    /**
     * View type for the footer row. It is also the fallback for any msg_type other than 1 or 2.
     */
    private static final int LOAD_MORE = 0;
    /**
     * Set while a campaign-status request is in flight, so repeated taps start only one request.
     */
    private boolean mIsRequestMarketCampaignStatus = false;
    private MessageListActivity mActivity;

    private int mMsgType;
    /**
     * Message tapped with a "nativepage" URL and waiting for campaign status. toCampain(null)
     * reads it and then clears it.
     */
    private MessageListItemDataBean mMessageListItenData;
    /**
     * Campaign config from requestMarket. It stays null unless the icon infos, enter type and
     * campaign infos were all present, and toCampain returns early while it is null.
     */
    private ConfigInfoBean mConfigInfoBean;
    /**
     * Campaign status, fetched once and then reused for every later campaign tap.
     */
    private MarketCampaignStatusData mMarketCampaignStatusData;
    /**
     * The caller's list as passed to notifyDataChanged. Later pages are appended into that same
     * list.
     */
    private ArrayList<MessageListItemDataBean> mDataList;


    /**
     * Chooses the footer text: when true, the progress bar is hidden and the "no more" text is
     * shown.
     */
    private boolean mNoMoreData;

    /**
     * Row holder for all three layouts. Only the views of its own view type are looked up, so the
     * fields for the other layouts stay null.
     */
    class MessageListHolder extends RecyclerView.ViewHolder {
        TextView mTvTime;
        TextView mTvContent;

        ImageView mIvNewPoint;
        ProgressBar mPbLoadMore;
        TextView mTvLoadMore;
        TextView mTvTitle;
        ImageView mIvImage;
        FrameLayout mFlTextMsgHolder;


        /**
         * viewType must be the value onCreateViewHolder inflated for, or findViewById looks for
         * ids the layout does not contain.
         */
        public MessageListHolder(View itemView, int viewType) {
            super(itemView);
            AutoUtils.autoSize(itemView);

            // The picture layout has every view the text layout has, plus a title and an image.
            switch (viewType) {
                case 2:
                    mFlTextMsgHolder = itemView.findViewById(R.id.fl_textmsg_holder);
                    mTvTime = itemView.findViewById(R.id.tv_time);
                    mIvNewPoint = itemView.findViewById(R.id.iv_new);
                    mTvTitle = itemView.findViewById(R.id.tv_title);
                    mIvImage = itemView.findViewById(R.id.iv_image);
                    mTvContent = itemView.findViewById(R.id.tv_content);

                    break;
                case 1:
                    mFlTextMsgHolder = itemView.findViewById(R.id.fl_textmsg_holder);
                    mTvTime = itemView.findViewById(R.id.tv_time);
                    mTvContent = itemView.findViewById(R.id.tv_content);
                    mIvNewPoint = itemView.findViewById(R.id.iv_new);
                    break;
                case LOAD_MORE:
                default:
                    mPbLoadMore = itemView.findViewById(R.id.pb_loading_more);
                    mTvLoadMore = itemView.findViewById(R.id.tv_loading);
                    break;

            }


        }
    }

    /**
     * Starts the config fetch at once, so the config is normally ready before the first campaign
     * tap.
     */
    public MessagerListAdapter(MessageListActivity mActivity, int mMsgType) {

        this.mActivity = mActivity;
        this.mMsgType = mMsgType;


        requestMarket();

    }

    @NonNull
    @Override
    public MessageListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Values 1 and 2 are msg_type values returned by getItemViewType. Everything else,
        // including LOAD_MORE, gets the footer layout.
        switch (viewType) {
            case 2:
                return new MessageListHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_message_list_content_pic, parent, false), viewType);
            case 1:

                return new MessageListHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_message_list_content, parent, false), viewType);
            case LOAD_MORE:
            default:
                return new MessageListHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_load_more, parent, false), viewType);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull MessageListHolder holder, int position) {
        // The view type is derived again from the position here, so the switch below matches the
        // layout chosen in onCreateViewHolder.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case 1: {
                // Listeners are set again on every bind and capture this row's item, so a recycled
                // holder acts on its current message.
                final MessageListItemDataBean dt = mDataList.get(position);
                // isnew 0 means unread and shows the dot. Any other value hides it.
                if (dt.getIsnew() == 0) {
                    holder.mIvNewPoint.setVisibility(View.VISIBLE);
                } else {
                    holder.mIvNewPoint.setVisibility(View.GONE);
                }
                // create_dt is expected to hold a "T" between date and time. For a value ending in
                // "T14:05:30", today shows "14:05", cut after the "T" and before the last ":". Any
                // other day shows only the text before the "T".
                if (DateUtils.IsToday(dt.getCreate_dt())) {
                    String time = dt.getCreate_dt().substring(dt.getCreate_dt().indexOf("T") + 1, dt.getCreate_dt().length());
                    holder.mTvTime.setText(time.substring(0, time.lastIndexOf(":")));
                } else {
                    holder.mTvTime.setText(dt.getCreate_dt().substring(0, dt.getCreate_dt().indexOf("T")));
                }

                // Turns the two-character sequence backslash-n in stored content into real line
                // breaks.
                if (!TextUtils.isEmpty(dt.getMsg_content()) && dt.getMsg_content().contains("\\n")) {
                    holder.mTvContent.setText(dt.getMsg_content().replace("\\n", "\n"));
                } else {
                    holder.mTvContent.setText(dt.getMsg_content());
                }
                holder.mFlTextMsgHolder.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Asks the user to confirm deleting this record. Nothing is sent until the
                        // positive button is pressed.
                        NormalDialogFragment instance = NormalDialogFragment.getInstance("确定删除这条记录？", "确定", "取消");
                        instance.show(mActivity.getSupportFragmentManager(), "");

                        instance.setOnPositiveClickListener(new NormalDialogFragment.OnPositiveClickListener() {
                            @Override
                            public void onPositiveClickListen() {
                                // The token is appended to the endpoint URL, and the message id
                                // goes in the JSON body.
                                OkHttpUtils.post(Constant.DELETE_MSG_BY_ID + CacheUtils.getString(mActivity, "token"))
                                        .postJson(MyApp.getGson().toJson(new DeleteMsgByTypeRequestBean(dt.getId())))
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                                                // Skips the UI update if the screen closed while the
                                                // request was running.
                                                if (mActivity.isFinishing() || mActivity.isDestroyed()) {
                                                    return;
                                                }
                                                BaseBean baseBean = MyApp.getGson().fromJson(s, BaseBean.class);
                                                if ("200".equals(baseBean.getCode())) {
                                                    // The item is removed only when code is "200" and
                                                    // data is a JSON boolean true. A "200" with any
                                                    // other data leaves the list as it is and shows no
                                                    // toast.
                                                    if (baseBean.getData() != null && baseBean.getData().isJsonPrimitive() && baseBean.getData().getAsBoolean()) {
                                                        // Removes the captured item rather than a position,
                                                        // so the right message goes even if rows shifted
                                                        // while the request ran.
                                                        mDataList.remove(dt);
                                                        notifyDataSetChanged();
                                                    }
                                                } else {
                                                    ToastUtils.showToast("删除失败");
                                                }
                                            }

                                            @Override
                                            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                                                ToastUtils.showToast("删除失败");
                                            }
                                        });


                            }
                        });

                        // Returning false leaves the long press unconsumed. Text items have no
                        // click listener.
                        return false;
                    }
                });
            }
            break;
            // Picture rows bind like text rows, but the content is shown as stored, with no
            // line-break conversion.
            case 2: {
                final MessageListItemDataBean dt = mDataList.get(position);
                if (dt.getIsnew() == 0) {
                    holder.mIvNewPoint.setVisibility(View.VISIBLE);
                } else {
                    holder.mIvNewPoint.setVisibility(View.GONE);
                }
                if (DateUtils.IsToday(dt.getCreate_dt())) {
                    String time = dt.getCreate_dt().substring(dt.getCreate_dt().indexOf("T") + 1, dt.getCreate_dt().length());
                    holder.mTvTime.setText(time.substring(0, time.lastIndexOf(":")));
                } else {
                    holder.mTvTime.setText(dt.getCreate_dt().substring(0, dt.getCreate_dt().indexOf("T")));
                }
                holder.mTvContent.setText(dt.getMsg_content());
                holder.mTvTitle.setText(dt.getMsg_desc());
                // While loading and on failure, the row shows the default message icon.
                Glide.with(MessagerListAdapter.this.mActivity).load(dt.getMsg_img())
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .dontAnimate()
                        .placeholder(R.drawable.icon_message_list_pic)
                        .error(R.drawable.icon_message_list_pic)
                        .into(holder.mIvImage);


                holder.mFlTextMsgHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // An empty URL skips navigation, but the read-marking below still runs.
                        if (!TextUtils.isEmpty(dt.getMsg_url())) {
                            // For example, with a URL of "innerpage:path", the text after the
                            // first ":" is sent to H5Activity as the "open_app_from_brower" extra.
                            if (dt.getMsg_url().contains("innerpage")) {
                                Intent in = new Intent(MessagerListAdapter.this.mActivity, H5Activity.class);
                                in.putExtra("open_app_from_brower", dt.getMsg_url().substring(dt.getMsg_url().indexOf(":") + 1));
                                MessagerListAdapter.this.mActivity.startActivity(in);
                            } else if (dt.getMsg_url().contains("nativepage")) {
                                // The text after the first "#" must be an integer, because it
                                // becomes the campaign id used to look up the config entry in
                                // toCampain.
                                String campId = dt.getMsg_url().substring(dt.getMsg_url().indexOf("#") + 1);

                                mMessageListItenData = dt;

                                mMessageListItenData.setAdv_campaign_id(Integer.parseInt(campId));

                                // Navigation goes on asynchronously: either at once from the
                                // status data already cached, or after the status request returns.
                                requestMarketCampaignStatusData();
                            } else {
                                // Any other URL is opened as a plain web page in H5Activity.
                                Intent in = new Intent(MessagerListAdapter.this.mActivity, H5Activity.class);
                                in.putExtra("url", dt.getMsg_url());
                                MessagerListAdapter.this.mActivity.startActivity(in);
                            }
                        }
                        //直接标记消息已读
                        if (dt.getIsnew() == 1) {
                            // Already read, so no request is sent. Only unread items (isnew 0) are
                            // marked read.
                            return;
                        }
                        OkHttpUtils.post(Constant.MESSAGE_IS_READ_BY_ID + CacheUtils.getString(MessagerListAdapter.this.mActivity, "token"))
                                .postJson(MyApp.getGson().toJson(new DeleteMsgByTypeRequestBean(dt.getId())))
                                .execute(new StringCallback() {
                                    @Override
                                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                                        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
                                            return;
                                        }
                                        BaseBean baseBean = MyApp.getGson().fromJson(s, BaseBean.class);
                                        if ("200".equals(baseBean.getCode())) {
                                            if (baseBean.getData() != null && baseBean.getData().isJsonPrimitive() && baseBean.getData().getAsBoolean()) {
                                                // Marks the item read locally only after the server
                                                // confirms with data true, so the dot disappears on
                                                // rebind.
                                                dt.setIsnew(1);
                                                notifyDataSetChanged();
                                            }
                                        } else {
                                            ToastUtils.showToast("删除失败");
                                        }
                                    }

                                    @Override
                                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                                        ToastUtils.showToast("删除失败");
                                    }
                                });
                    }
                });
                holder.mFlTextMsgHolder.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        NormalDialogFragment instance = NormalDialogFragment.getInstance("确定删除这条记录？", "确定", "取消");
                        instance.show(mActivity.getSupportFragmentManager(), "");

                        instance.setOnPositiveClickListener(new NormalDialogFragment.OnPositiveClickListener() {
                            @Override
                            public void onPositiveClickListen() {
                                OkHttpUtils.post(Constant.DELETE_MSG_BY_ID + CacheUtils.getString(mActivity, "token"))
                                        .postJson(MyApp.getGson().toJson(new DeleteMsgByTypeRequestBean(dt.getId())))
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                                                // Picture rows also check that mActivity is not null
                                                // before touching the UI.
                                                if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                                                    return;
                                                }
                                                BaseBean baseBean = MyApp.getGson().fromJson(s, BaseBean.class);
                                                if ("200".equals(baseBean.getCode())) {
                                                    if (baseBean.getData() != null && baseBean.getData().isJsonPrimitive() && baseBean.getData().getAsBoolean()) {
                                                        mDataList.remove(dt);
                                                        notifyDataSetChanged();
                                                    }
                                                } else {
                                                    ToastUtils.showToast("删除失败");
                                                }
                                            }

                                            @Override
                                            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                                                ToastUtils.showToast("删除失败");
                                            }
                                        });


                            }
                        });

                        // Returning true consumes the long press, so the click listener set above
                        // does not also fire.
                        return true;
                    }
                });
            }
            break;
            case LOAD_MORE:
            default:
                // The footer text depends only on the flag given with the last page of data.
                if (mNoMoreData) {
                    holder.mPbLoadMore.setVisibility(View.GONE);
                    holder.mTvLoadMore.setText("没有更多了");
                } else {
                    holder.mPbLoadMore.setVisibility(View.VISIBLE);
                    holder.mTvLoadMore.setText("加载中...");
                }

                break;
        }
    }

    @Override
    public int getItemCount() {

        // An empty or missing list gives zero rows, so no lone footer is shown. Otherwise one
        // extra row is added for the footer.
        if (mDataList == null || mDataList.size() == 0) {
            return 0;
        } else
            return mDataList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the data are the footer. getItemCount returns 0 for a null list, so this
        // is not reached while mDataList is null.
        if (position < mDataList.size()) {
            return mDataList.get(position).getMsg_type();
        }
        return LOAD_MORE;
    }

    /**
     * getItemCount() - 2 is the index of the last data item, because the count includes the
     * footer. For 5 items the count is 6 and index 4 is returned. It returns null for an empty
     * list.
     */
    public MessageListItemDataBean getLastItemData() {
        if (mDataList == null || mDataList.size() == 0) {
            return null;
        } else
            return mDataList.get(getItemCount() - 2);
    }

    /**
     * Replaces the whole list and redraws every row. This must be called before notifyMoreDataAdd,
     * which appends to mDataList.
     */
    public void notifyDataChanged(ArrayList<MessageListItemDataBean> dataList, boolean noMoreData) {
        mDataList = dataList;
        mNoMoreData = noMoreData;
        notifyDataSetChanged();
    }

    /**
     * 加载更多
     */
    public void notifyMoreDataAdd(ArrayList<MessageListItemDataBean> dataList, boolean notMoreData) {
        // Appends into the list given to notifyDataChanged, so that list object grows too.
        mDataList.addAll(dataList);
        mNoMoreData = notMoreData;
        notifyDataSetChanged();
    }

    /**
     * 获取活动配置信息
     */
    private void requestMarket() {
        // Delivers the config asynchronously. Until it arrives, campaign taps end in toCampain's
        // early return.
        DbMgr.DbConfigInfoBean.getConfigInfoBean(1, new DbCallback<ConfigInfoBean>() {
            @Override
            public void onData(ConfigInfoBean data, boolean loginStatus) {
                // A partial config is ignored, so mConfigInfoBean stays null (or keeps an earlier
                // value) when any of the four parts is missing.
                if (data != null && data.getIconInfos() != null && data.getIconEnterType() != null && data.getMarketCampaignInfos() != null) {
                    mConfigInfoBean = data;
                }
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.showToast("网络连接不可用, 营销活动配置获取失败! ");

            }
        });
    }

    /**
     * Opens the screen that fits the campaign's status. A null argument means the campaign of the
     * pending tapped message is used. It reads mMarketCampaignStatusData without checking it, so
     * the status must already be loaded, as requestMarketCampaignStatusData makes sure.
     */
    public void toCampain(MarketCampaignInfosBean marCampInfo) {


        if (mConfigInfoBean == null || mConfigInfoBean.getMarketCampaignInfos() == null) {
            return;
        }

        if (marCampInfo == null) {
            // Finds the config entry whose id matches the id parsed from the message URL. The
            // pending message is then cleared, so each tap is used once.
            if (mMessageListItenData != null) {
                for (int i = 0; i < mConfigInfoBean.getMarketCampaignInfos().size(); i++) {
                    if (mConfigInfoBean.getMarketCampaignInfos().get(i).getAdv_campaign_id() == mMessageListItenData.getAdv_campaign_id()) {
                        marCampInfo = mConfigInfoBean.getMarketCampaignInfos().get(i);
                        break;
                    }
                }
                mMessageListItenData = null;
            }
        }

        ArrayList<MarketCampaignStatusItemData> data = mMarketCampaignStatusData.getData();


        //是否在挑战数据中

        if (marCampInfo == null) {
            // No config entry matched the message's campaign id, so nothing is opened.
            return;
        }

        boolean isContain = false;
        // No break here, so if several status entries share the campaign id, the last one sets the
        // status.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getCampid() == marCampInfo.getAdv_campaign_id()) {
                marCampInfo.setStatus(data.get(i).getCampStatus());
                isContain = true;
            }
        }

        //没有报名

        if (!isContain) {
            // -1 marks a campaign the user has no status entry for. It is passed on as
            // joinActStatus in inner-page URLs.
            marCampInfo.setStatus(-1);
        }
        //根据挑战状态跳转
        String s = marCampInfo.getStatusConfig();

        ArrayList<StatusConfigItemBean> jsonToArrayList;
        boolean isMatch = false;
        try {
            // statusConfig must be a JSON array. Anything else makes getAsJsonArray throw
            // IllegalStateException, and then no navigation happens.
            jsonToArrayList = jsonToArrayList(s);
        } catch (IllegalStateException e) {
            return;
        }
        for (int i = 0; i < jsonToArrayList.size(); i++) {
            // The first entry whose key Tools.checkMarketCampaign accepts for the current status
            // decides where to go, and the loop stops there.
            isMatch = Tools.checkMarketCampaign(String.valueOf(marCampInfo.getStatus()), jsonToArrayList.get(i).getKey());
            if (isMatch) {
                StatusConfigItemBean statusConfigItemBean = jsonToArrayList.get(i);

                // The value is expected as "kind;rest" with a ";". The text before the first ";"
                // picks the target. For example "innerpage;act/index.html" with status -1 and id 7
                // opens the H5 base URL plus "act/index.html?token=...&joinActStatus=-1&actID=7".
                if ("innerpage".equals(statusConfigItemBean.getValue().substring(0, statusConfigItemBean.getValue().indexOf(";")))) {
                    //内页
                    String inner = MyApp.appConfig.getH5BaseUrl() + statusConfigItemBean.getValue().substring(statusConfigItemBean.getValue().indexOf(";") + 1)
                            + "?token=" + CacheUtils.getString(MessagerListAdapter.this.mActivity, "token") + "&joinActStatus=" + marCampInfo.getStatus() + "&actID=" + marCampInfo.getAdv_campaign_id();
                    Intent intent = new Intent(MessagerListAdapter.this.mActivity, H5Activity.class);
                    intent.putExtra("url", inner);
                    MessagerListAdapter.this.mActivity.startActivity(intent);
                } else if ("webpage".equals(statusConfigItemBean.getValue().substring(0, statusConfigItemBean.getValue().indexOf(";")))) {
                    //外链
                    String external = marCampInfo.getUrl() + "?token=" + CacheUtils.getString(MessagerListAdapter.this.mActivity, "token");
                    Intent intent = new Intent(MessagerListAdapter.this.mActivity, H5Activity.class);
                    intent.putExtra("url", external);

                    MessagerListAdapter.this.mActivity.startActivity(intent);
                } else {
                    //原生，传值
                    MessageListActivity mActivity2 = MessagerListAdapter.this.mActivity;
                    // Any kind other than innerpage or webpage opens the native challenge detail
                    // screen for this campaign id.
                    MessagerListAdapter.this.mActivity.startActivity(ChallengeDetailActivity.getIntentInstance(mActivity2, marCampInfo.getAdv_campaign_id()));

                }
                break;
            } else {
                continue;
            }
        }


        // isMatch is still false only when the config list was empty or no key matched. In that
        // case the campaign URL opens without a token and with the "webgames" extra.
        if (!isMatch) {
            String external = marCampInfo.getUrl();
            Intent intent = new Intent(MessagerListAdapter.this.mActivity, H5Activity.class);
            intent.putExtra("url", external);
            //判断是否跳转h5
            intent.putExtra("webgames", "gamesweb");

            MessagerListAdapter.this.mActivity.startActivity(intent);
        }
    }

    /**
     * 网络请求挑战状态
     */
    public void requestMarketCampaignStatusData() {

        // A request is already in flight. Its response will handle the pending message, so this
        // tap adds nothing.
        if (mIsRequestMarketCampaignStatus) {
            return;
        }

        // Status is fetched only once per adapter. Later taps navigate from the cached data.
        if (mMarketCampaignStatusData != null) {
            toCampain(null);
            return;
        }

        mIsRequestMarketCampaignStatus = true;

        OkHttpUtils.post(Constant.CHALLENGE_STATUS + CacheUtils.getString(mActivity, "token"))
                .cacheMode(CacheMode.DEFAULT)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        // When the activity is gone, this return comes before the flag is cleared.
                        if (mActivity == null || mActivity.isDestroyed()) return;

                        mIsRequestMarketCampaignStatus = false;
                        if (TextUtils.isEmpty(s)) {
                            return;
                        }
                        BaseBean baseBean = MyApp.getGson().fromJson(s, BaseBean.class);

                        if ("200".equals(baseBean.getCode())) {
                            // The whole response body is parsed again as the status type, and that
                            // result becomes the cache for later taps.
                            mMarketCampaignStatusData = MyApp.getGson().fromJson(s, MarketCampaignStatusData.class);


                            // Navigates only if a tapped message is still waiting. toCampain
                            // clears it, so it is not used twice.
                            if (mMessageListItenData != null) {
                                toCampain(null);
                            }
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Clearing the flag lets the next tap try again, since nothing was cached.
                        mIsRequestMarketCampaignStatus = false;
                        ToastUtils.showToast("活动配置信息获取失败");
                    }


                });


    }


    /**
     * Parses a JSON array string into config items, one Gson conversion per element. A string that
     * is not an array throws IllegalStateException from getAsJsonArray, which toCampain catches.
     */
    public ArrayList<StatusConfigItemBean> jsonToArrayList(String result) {
        ArrayList<StatusConfigItemBean> appList = new ArrayList<>();
        JsonArray jsonArray = new JsonParser().parse(result).getAsJsonArray();
        for (JsonElement obj : jsonArray) {
            StatusConfigItemBean itemList = MyApp.getGson().fromJson(obj, StatusConfigItemBean.class);
            appList.add(itemList);
        }
        return appList;
    }
}

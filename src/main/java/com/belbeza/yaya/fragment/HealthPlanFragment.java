/*
 * Shows the health-plan screen: the user's join days, health name, points and level, an
 * auto-scrolling banner carousel, and a row list of marketing campaigns built from a config loaded
 * through DbMgr. Data loads when the fragment is first shown, in onHiddenChanged, through
 * postLoadData and getLoadData, whose results come back by int key into getLoadDataSucess or
 * getLoadDateError. Opening a campaign needs the challenge-status array first, and toCampain
 * matches the campaign's status against its JSON status config to pick a page. A Handler loop
 * advances the banner every three seconds and pauses while the pager is touched. mFirstRequestData
 * separates the first full load from later refreshes.
 */
package com.belbeza.yaya.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.ChallengeDetailActivity;
import com.belbeza.yaya.activity.MouthGuardActivity;
import com.belbeza.yaya.adapter.HealthPlanBannerAdapter;
import com.belbeza.yaya.base.BackHandledFragment;
import com.belbeza.yaya.bean.HealthPlanBannerItemBean;
import com.belbeza.yaya.bean.HealthPlanBean;
import com.belbeza.yaya.bean.MarketCampaignInfosBean;
import com.belbeza.yaya.bean.MarketCampaignStatusItemData;
import com.belbeza.yaya.bean.StatusConfigItemBean;
import com.belbeza.yaya.dataapi.DbCallback;
import com.belbeza.yaya.dataapi.DbMgr;
import com.belbeza.yaya.dataapi.beans.ConfigInfoBean;
import com.belbeza.yaya.h5.H5Activity;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.belbeza.yaya.view.CircleIndicator;
import com.lzy.okhttputils.OkHttpUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.Arrays;
import java.util.List;

/*健康计划 fragment
 */
public class HealthPlanFragment extends BackHandledFragment implements View.OnClickListener {
    /**
     * Request keys passed to the loaders and switched on in getLoadDataSucess and
     * getLoadDateError, so each must be distinct from the others.
     */
    private static final int CHALLENGET_STATUS = 4;
    private static final int HEALTH_PLAN_DATA = 3;
    /**
     * Bundle keys under which onSaveInstanceState stores the two Parcelable beans that
     * onActivityCreated reads back.
     */
    private static final String HEALTH_PLAN_BEAN = "healthPlanBean";
    private static final String MARKET_CAMPAIGN_INFO_BEAN = "market_campaing_info_bean";
    private static final int HEALTH_PLAN_BANNER = 5;
    /**
     * Tag whose pending OkHttp requests onDestroy cancels.
     */
    private static final String CAHALLENGE_STATUS = "chanllenge_status";
    /**
     * Handler message code, separate from the request keys, that drives the banner auto-advance
     * loop.
     */
    private static final int CHANGE_TO_NEXT_BANNER = 6;
    private TextView mTvHealthLevel;
    private TextView mTvHealthScore;
    private TextView mTvHealthGift;
    private TextView mTvJoinTime;
    private View mBabyGrowRecord;
    private View mBabyGrowRecordDivideView;
    private ViewPager mVpHealthBanner;
    private CircleIndicator mCdHealthBanner;
    private LinearLayout mLlMarketCampaignHolder;
    /**
     * Starts non-null so the getMarketCampaignInfos() checks in onHiddenChanged and toCampain
     * cannot fail before any config arrives; later it holds the last config that passed the null
     * checks in requestMarket.
     */
    private ConfigInfoBean mConfigInfoBean = new ConfigInfoBean();
    /**
     * Campaign waiting to be opened once challenge status arrives; set by toCampAdv, cleared by
     * toCampain after its lookup, and kept across recreation.
     */
    private MarketCampaignInfosBean bean;
    private HealthPlanBean mHealthPlanBean;
    private HealthPlanBannerAdapter mBannerAdapter;
    /**
     * True while a status request is in flight, so repeated taps or config loads send only one;
     * success and error both reset it.
     */
    private boolean mIsRequestMarketCampaignStatus;

    /**
     * Null means status is unknown, so a campaign tap asks for it again instead of navigating.
     */
    private MarketCampaignStatusItemData[] mMarketCampaignStatusData;
    /**
     * True until the first full load in onHiddenChanged or a restore in onActivityCreated.
     */
    private boolean mFirstRequestData = true;
    /**
     * Each message reposts itself 3000 ms later, so the banner keeps advancing one page at a time
     * (e.g. 60, 61, 62) until onTouch or onDestroy removes the pending message.
     */
    private Handler mHanler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHANGE_TO_NEXT_BANNER && mVpHealthBanner != null) {
                mVpHealthBanner.setCurrentItem(mVpHealthBanner.getCurrentItem() + 1);
                sendEmptyMessageDelayed(CHANGE_TO_NEXT_BANNER, 3000);
            }
        }
    };

    /**
     * Creates a fragment with no arguments; everything it shows is loaded later.
     */
    public static HealthPlanFragment getInstance() {
        return new HealthPlanFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_plan, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The shared title bar is reused with both side icons hidden and a fixed title.
        view.findViewById(R.id.iv_title_icon_left).setVisibility(View.GONE);
        view.findViewById(R.id.iv_title_icon_right).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tv_title)).setText("健康计划");
        View marketCampaignAdvMore = view.findViewById(R.id.iv_more);
        ViewGroup.LayoutParams layoutParams = marketCampaignAdvMore.getLayoutParams();
        // Makes the button square, sized from AutoUtils' percent-of-width scale so it matches the
        // rest of the auto-sized layout.
        layoutParams.height = layoutParams.width = AutoUtils.getPercentWidthSize(25);
        marketCampaignAdvMore.setLayoutParams(layoutParams);


        mBabyGrowRecordDivideView = view.findViewById(R.id.divide_view);
        mBabyGrowRecord = view.findViewById(R.id.tv_baby_grow_record);


        // Registers this fragment as the listener for every listed id; onClick switches on these
        // ids.
        setOnClickListener(this, new int[]{R.id.iv_more, R.id.tv_baby_grow_record, R.id.tv_more, R.id.ll_class, R.id.ll_rumor, R.id.ll_inspect, R.id.ll_archives, R.id.ll_join_time, R.id.ll_health_gift, R.id.ll_health_score, R.id.ll_health_leveal, R.id.tv_brush_pk, R.id.tv_guard});
        mTvJoinTime = (TextView) view.findViewById(R.id.tv_join_time);
        mTvHealthGift = (TextView) view.findViewById(R.id.tv_health_gift);
        mTvHealthScore = (TextView) view.findViewById(R.id.tv_health_score);
        mTvHealthLevel = (TextView) view.findViewById(R.id.tv_health_leveal);
        mLlMarketCampaignHolder = (LinearLayout) view.findViewById(R.id.ll_holder);
        mVpHealthBanner = (ViewPager) view.findViewById(R.id.vp_health_plan);
        mCdHealthBanner = (CircleIndicator) view.findViewById(R.id.health_plan_indicator);

        // The indicator is bound to the pager, and mCdHealthBanner.notifyDataChanged is called
        // again once banner items arrive.
        mCdHealthBanner.setIndicatorMode(CircleIndicator.Mode.SOLO);
        mCdHealthBanner.setIndicatorLayoutGravity(CircleIndicator.Gravity.CENTER);
        mBannerAdapter = new HealthPlanBannerAdapter();
        mVpHealthBanner.setAdapter(mBannerAdapter);
        mCdHealthBanner.setViewPager(mVpHealthBanner);
        //防止viewpager触摸的时候自动跳转下一页面
        mVpHealthBanner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        mHanler.removeMessages(CHANGE_TO_NEXT_BANNER);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mHanler.sendEmptyMessageDelayed(CHANGE_TO_NEXT_BANNER, 3000);
                        break;
                }
                return false;
            }
        });
        //字体
        final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/lm.ttf");
        mTvJoinTime.setTypeface(typeface);
        mTvHealthScore.setTypeface(typeface);
        mTvHealthLevel.setTypeface(typeface);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //页面被回收后重建时，恢复保存的数据
        if(savedInstanceState != null){
           bean = savedInstanceState.getParcelable(MARKET_CAMPAIGN_INFO_BEAN);
           mHealthPlanBean = savedInstanceState.getParcelable(HEALTH_PLAN_BEAN);
            getLoadData(HEALTH_PLAN_BANNER, Constant.HEALTH_HEALTH_BANNER_LIST);
            mMarketCampaignStatusData = null;//该值为null，点击活动时会重新请求挑战状态
            mFirstRequestData = false;
            setData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //非首次显示时，重新请求营销活动配置
        if(!mFirstRequestData) {
            requestMarket();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both beans may be null; restoring then gives null and setData does nothing.
        outState.putParcelable(MARKET_CAMPAIGN_INFO_BEAN,bean);
        outState.putParcelable(HEALTH_PLAN_BEAN,mHealthPlanBean);

    }

    /**
     * fragment显示的时候才去加载数据，当页面隐藏不显示数据
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On the first show all three requests go out; on later shows only the campaign config or
        // health info is requested, and only when it is still missing.
        if (!hidden) {//true为隐藏，false为显示数据
            if (mFirstRequestData) {
                //需要重新请求营销活动配置
                requestMarket();
                //重新请求个人的健康信息
                postLoadData(HEALTH_PLAN_DATA, Constant.HEALTH_INFO, null);
                //重新请求banner数据
                getLoadData(HEALTH_PLAN_BANNER, Constant.HEALTH_HEALTH_BANNER_LIST);
                mFirstRequestData = false;
            } else {
                //当营销活动配置为null的时候，需要重新请求
                if (mConfigInfoBean.getMarketCampaignInfos()==null) {
                    requestMarket();
                }
                //当健康信息为null的时候，重新请求
                if (mHealthPlanBean==null) postLoadData(HEALTH_PLAN_DATA, Constant.HEALTH_INFO, null);
            }
        }
    }

    @Override
    protected void getLoadDataSucess(int key, JsonElement data) {
        // Each case handles the response of the request sent with the same key.
        switch (key) {
            case HEALTH_PLAN_DATA:
                //个人健康计划的信息
                mHealthPlanBean = MyApp.getGson().fromJson(data, HealthPlanBean.class);
                setData();
                break;
            case CHALLENGET_STATUS:
                // Cleared before parsing so a later tap can request status again.
                mIsRequestMarketCampaignStatus = false;
                mMarketCampaignStatusData = MyApp.getGson().fromJson(data, MarketCampaignStatusItemData[].class);
                //获取挑战状态，当需要跳转挑战界面，则在获取状态后跳转
                if (bean != null) {
                    toCampain(null);
                }
                break;
            case HEALTH_PLAN_BANNER:
                //健康计划的banner
                HealthPlanBannerItemBean[] beans = MyApp.getGson().fromJson(data, HealthPlanBannerItemBean[].class);
                mBannerAdapter.notifyDataChanged(beans);
                //通过这种方法在一开始ViewPager就显示viewpager的第一个页面
                mVpHealthBanner.setCurrentItem(beans.length * 20);
                mCdHealthBanner.notifyDataChanged();
                //每隔三秒viewpager会自动跳转到下一个页面
                mHanler.sendEmptyMessageDelayed(CHANGE_TO_NEXT_BANNER, 3000);
                break;
        }
    }

    /**
     * Called after health info arrives and after a restore; it does nothing until mHealthPlanBean
     * is set.
     */
    private void setData() {
        //非空判断
        if (mHealthPlanBean == null) return;

        mTvJoinTime.setText(String.valueOf(mHealthPlanBean.getJoinDays()));
        // An empty health name leaves the text view's current text in place.
        if (!TextUtils.isEmpty(mHealthPlanBean.getHeadthName()))
            mTvHealthGift.setText(mHealthPlanBean.getHeadthName());
        mTvHealthScore.setText(String.valueOf(mHealthPlanBean.getPoint()));
        mTvHealthLevel.setText(String.valueOf(mHealthPlanBean.getLevel()));
    }

    @Override
    protected void getLoadDateError(int key, Exception e) {
        // Only status failures are reported; other failed keys are ignored and retried on the next
        // show if still missing.
        switch (key) {
            case CHALLENGET_STATUS:
                mIsRequestMarketCampaignStatus = false;
                ToastUtils.showToast("活动配置信息获取失败");
                break;
        }

    }

    /**
     * 获取既有（健康）营销活动状态
     */
    public void requestMarketCampaignStatusData() {
        // The result comes back as CHALLENGET_STATUS in getLoadDataSucess or getLoadDateError.
        if (mIsRequestMarketCampaignStatus) return;
        mIsRequestMarketCampaignStatus = true;
        postLoadData(CHALLENGET_STATUS, Constant.CHALLENGE_STATUS, null);
    }

    /**
     * 营销活动点击的配置
     */
    private void requestMarket() {
        // A config missing any of its four parts is ignored and the previous one kept; otherwise
        // rows are rebuilt when the list is non-empty and status is requested every time.
        DbMgr.DbConfigInfoBean.getConfigInfoBean(1, new DbCallback<ConfigInfoBean>() {
            @Override
            public void onData(ConfigInfoBean configInfoBaze, boolean fromNet) {
                if (configInfoBaze == null || configInfoBaze.getIconInfos() == null
                        || configInfoBaze.getIconEnterType() == null || configInfoBaze.getMarketCampaignInfos() == null) {
                    return;
                }
                mConfigInfoBean = configInfoBaze;
                if (mConfigInfoBean.getMarketCampaignInfos().size() > 0)
                    setMarketCampaignView(mConfigInfoBean.getMarketCampaignInfos());
                requestMarketCampaignStatusData();
            }

            @Override
            public void onError(String reason) {
                ToastUtils.showToast("网络连接不可用, 营销活动配置获取失败! ");
            }
        });
    }

    /**
     * Rows are rebuilt from scratch each time config arrives, so old rows must go first.
     */
    private void setMarketCampaignView(List<MarketCampaignInfosBean> data) {
        if (null == mLlMarketCampaignHolder) return;
        int childCount = mLlMarketCampaignHolder.getChildCount();
        //由于数据可能改变，所以所有添加的子view需要删除，只留下底部的两个永久性的view
        if (childCount > 2) {
            for (int i = 0; i < childCount - 2; i++) {
                mLlMarketCampaignHolder.removeViewAt(0);
            }
        }
        // inJustDecodeBounds reads only the drawable's size, so each campaign icon is loaded at
        // the same width and height as that local icon.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.icon_health_guard, options);
        for (int i = 0; i < data.size(); i++) {
            View inflate = View.inflate(getActivity(), R.layout.games_find_item, null);
            AutoUtils.autoSize(inflate);
            ImageView iconView = (ImageView) inflate.findViewById(R.id.iv_item_icon);
            TextView titleView = (TextView) inflate.findViewById(R.id.tv_item_title);
            Glide.with(getActivity())
                    .load(data.get(i).getIcon_img())
                    .override(options.outWidth, options.outHeight)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(R.mipmap.icon_clinic)
                    .error(R.mipmap.icon_clinic)
                    .into(iconView);
            titleView.setText(data.get(i).getTitle());
            // The bean tag is what the default branch of onClick reads to open the campaign.
            inflate.setTag(data.get(i));
            inflate.setOnClickListener(this);
            // Inserting before the last two children places each row above the permanent views, in
            // list order.
            mLlMarketCampaignHolder.addView(inflate, mLlMarketCampaignHolder.getChildCount() - 2);
        }
    }

    /**
     * Only records the campaign; it is opened when the status response reaches getLoadDataSucess.
     */
    public void toCampAdv(MarketCampaignInfosBean marketCampaignInfosBean) {
        bean = marketCampaignInfosBean;
    }

    /**
     * With an argument, opens that campaign; with null, opens the pending bean looked up by id in
     * the current config. The status array must be set before this runs.
     */
    public void toCampain(MarketCampaignInfosBean marketCampaignInfosBean) {
        //非空判断
        if (mConfigInfoBean == null || mConfigInfoBean.getMarketCampaignInfos() == null) return;
        //参数为null时，根据待跳转的bean从配置中查找对应的活动
        if (marketCampaignInfosBean == null && bean != null) {
            for (int i = 0; i < mConfigInfoBean.getMarketCampaignInfos().size(); i++)
                if (mConfigInfoBean.getMarketCampaignInfos().get(i).getAdv_campaign_id() == this.bean.getAdv_campaign_id()) {
                    marketCampaignInfosBean = mConfigInfoBean.getMarketCampaignInfos().get(i);
                    break;
                }
            bean = null;//把bean恢复成为null
        }
        //判断bean是否为空,为空不执行跳转
          if (marketCampaignInfosBean == null) return;
        boolean flag = false;
        // The status of the entry with the same campaign id is copied in, the last match winning;
        // with no match the status becomes -1.
        for (int i = 0; i < mMarketCampaignStatusData.length; i++) {
            if (mMarketCampaignStatusData[i].getCampid() == marketCampaignInfosBean.getAdv_campaign_id()) {
                marketCampaignInfosBean.setStatus(mMarketCampaignStatusData[i].getCampStatus());
                flag = true;
            }
        }
        if (!flag) marketCampaignInfosBean.setStatus(-1);

        boolean checkMarketCampaign = false;
        List<StatusConfigItemBean> liststatusconfig;
        // IllegalStateException and JsonSyntaxException are caught. In that case no page is opened.
        try {
            // statusConfig is a JSON array of key/value items; if it does not parse, nothing
            // opens.
            liststatusconfig = Arrays.asList(MyApp.getGson().fromJson(marketCampaignInfosBean.getStatusConfig(), StatusConfigItemBean[].class));
        } catch (IllegalStateException | JsonSyntaxException e) {
            return;
        }
        String url;
        // The first item whose key matches the status, per Tools.checkMarketCampaign, decides the
        // target from its value's text before the first ';'. For example value
        // "innerpage;act.html" with status 2 and id 7 opens the H5 base URL plus
        // "act.html?token=…&joinActStatus=2&actID=7".
        for (int i = 0; i < liststatusconfig.size(); i++) {
            checkMarketCampaign = Tools.checkMarketCampaign(String.valueOf(marketCampaignInfosBean.getStatus()), liststatusconfig.get(i).getKey());
            if (checkMarketCampaign) {
                StatusConfigItemBean statusConfigItemBean = liststatusconfig.get(i);
                if ("innerpage".equals(statusConfigItemBean.getValue().substring(0, statusConfigItemBean.getValue().indexOf(";")))) {
                    url = MyApp.appConfig.getH5BaseUrl() +
                            statusConfigItemBean.getValue().substring(statusConfigItemBean.getValue().indexOf(";") + 1)
                            + "?token=" + CacheUtils.getString(getActivity(), "token") + "&joinActStatus=" + marketCampaignInfosBean.getStatus() + "&actID=" + marketCampaignInfosBean.getAdv_campaign_id();
                    Intent intent1 = new Intent(getActivity(), H5Activity.class);
                    intent1.putExtra("url", url);
                    startActivity(intent1);
                } else if ("webpage".equals(statusConfigItemBean.getValue().substring(0, statusConfigItemBean.getValue().indexOf(";")))) {
                    url = marketCampaignInfosBean.getUrl() + "?token=" + CacheUtils.getString(getActivity(), "token");
                    Intent intent1 = new Intent(getActivity(), H5Activity.class);
                    intent1.putExtra("url", url);
                    startActivity(intent1);
                } else {
                    // Any other type opens the native challenge detail screen for this campaign
                    // id.
                    startActivity(ChallengeDetailActivity.getIntentInstance(getActivity(), marketCampaignInfosBean.getAdv_campaign_id()));
                }
                //过滤到之后，退出循环
                break;
            }
        }
        // When no item matches, or the list is empty, the campaign URL opens as is, with the extra
        // "webgames" set.
        if (!checkMarketCampaign) {
            url = marketCampaignInfosBean.getUrl();
            Intent intent = new Intent(getActivity(), H5Activity.class);
            intent.putExtra("url", url);
            intent.putExtra("webgames", "gamesweb");
            startActivity(intent);
        }

    }

    @Override
    public void onClick(View v) {
        // Fixed ids open fixed pages; any other clicked view falls to the default branch, which
        // expects a MarketCampaignInfosBean tag.
        switch (v.getId()) {
            case R.id.iv_more:
            case R.id.tv_more:
                goH5Activity(MyApp.appConfig.getH5BaseUrl() + "Task.html");
                break;
            case R.id.tv_baby_grow_record:
                goH5Activity(MyApp.appConfig.getH5BaseUrl() + "babyrecord.html");
                break;
            case R.id.ll_class:
                goH5Activity("http://shop.app.example/1/home/1/WebSite/Index/");
                break;
            case R.id.ll_rumor:
                goH5Activity("http://shop.app.example/1/home/Article/ArticleList/50");
                break;
            case R.id.ll_inspect:
                goH5Activity(MyApp.appConfig.getH5BaseUrl() + "question1.html");
                break;
            case R.id.ll_archives:
                goH5Activity(MyApp.appConfig.getH5BaseUrl() + "document.html");
                break;
            case R.id.ll_join_time:
                goH5Activity(MyApp.appConfig.getH5BaseUrl() + "healthRecond.html");
                break;
            case R.id.ll_health_gift:
                goH5Activity(MyApp.appConfig.getH5BaseUrl() + "gift.html");
                break;
            case R.id.ll_health_leveal:
                goH5Activity(MyApp.appConfig.getH5BaseUrl() + "level.html");
                break;
            case R.id.ll_health_score:
                goH5Activity(MyApp.appConfig.getH5BaseUrl() + "integration.html");
                break;
            case R.id.tv_brush_pk:
                // Tourists get the join-plan popup instead of the PK page.
                if (CacheUtils.getString("isTourists").equals("YES")) {
                    Tools.showJoinHealthPlanPopWindow(getActivity());
                } else
                    goH5Activity(MyApp.appConfig.getH5BaseUrl() + "my_pk.html");
                break;
            case R.id.tv_guard:
                // Reads the config again and passes 1 to MouthGuardActivity when userType is
                // non-zero, otherwise 0; an error also passes 0.
                DbMgr.DbConfigInfoBean.getConfigInfoBean(1, new DbCallback<ConfigInfoBean>() {
                    @Override
                    public void onData(ConfigInfoBean configInfoBaze, boolean fromNet) {
                        if (configInfoBaze != null && configInfoBaze.getUserType() != 0) {
                            startActivity(MouthGuardActivity.getIntentIntance(getActivity(), 1));
                        } else {
                            startActivity(MouthGuardActivity.getIntentIntance(getActivity(), 0));
                        }
                    }

                    @Override
                    public void onError(String reason) {
                        startActivity(MouthGuardActivity.getIntentIntance(getActivity(), 0));

                    }
                });
                break;

            default://营销活动事件
                Object tag = v.getTag();
                // Tourists are stopped before any status check.
                if (tag == null || mConfigInfoBean == null) return;
                MarketCampaignInfosBean marketCampaignInfosBean = (MarketCampaignInfosBean) tag;
                if ("YES".equals(CacheUtils.getString("isTourists"))) {
                    Tools.showJoinHealthPlanPopWindow(getActivity());
                    return;
                }
                // Without status the tap is not remembered; once status arrives the user must tap
                // again.
                if (mMarketCampaignStatusData == null) {
                    ToastUtils.showToast("正在重新获取活动配置信息");
                    requestMarketCampaignStatusData();
                    return;
                } else {
                    // A campaign with an empty status config does nothing when tapped.
                    if (TextUtils.isEmpty(marketCampaignInfosBean.getStatusConfig())) break;
                    toCampain(marketCampaignInfosBean);
                }
                break;
        }
    }

    /**
     * Opens the given URL in H5Activity under the "url" extra, the same way toCampain does.
     */
    private void goH5Activity(String url) {
        Intent intent = new Intent(getActivity(), H5Activity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }


    @Override
    public void onDestroy() {
        // Cancels tagged requests, removes every pending handler message so the banner loop stops,
        // and forgets status.
        OkHttpUtils.getInstance().cancelTag(CAHALLENGE_STATUS);
        mHanler.removeCallbacksAndMessages(null);
        mMarketCampaignStatusData = null;
        super.onDestroy();
    }

    /**
     * Returning false leaves the back press for the host to handle.
     */
    @Override
    public boolean onBackPressed() {
        //不处理返回按钮逻辑
        return false;
    }


}

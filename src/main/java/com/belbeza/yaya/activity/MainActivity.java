/*
 * Hosts five tab fragments in one container and switches between them by hiding and showing, with
 * mPrePosition naming the visible tab and the tab highlight kept in step with it. On a fresh start
 * it adds the fragments, fetches cloud info that drives a floating view, and starts a chain of
 * startup prompts: update check, then reminder messages, then an offer to upload brushing records
 * that failed to save, with mAllDialogDismissed marking where the chain stops. Push broadcasts,
 * browser deep links and floating-view taps are strings of the form flag:content that dealWithData
 * routes to H5Activity or the health plan tab. A Handler uploads cached failed records one per
 * message so each upload finishes before the next starts.
 */
package com.belbeza.yaya.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.belbeza.yaya.BackHandledInterface;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.base.BackHandledFragment;
import com.belbeza.yaya.bean.CloudInfoBean;
import com.belbeza.yaya.bean.DeleteMsgByTypeRequestBean;
import com.belbeza.yaya.bean.JpushTypeParams;
import com.belbeza.yaya.bean.MarketCampaignInfosBean;
import com.belbeza.yaya.bean.ReimdUserMsgData;
import com.belbeza.yaya.bean.RequestSetIsReadMsgByMsgUrlBean;
import com.belbeza.yaya.bean.SaveFailBean;
import com.belbeza.yaya.bean.ScoreBean;
import com.belbeza.yaya.bean.UpdateApkBean;
import com.belbeza.yaya.dataapi.ApiCallback;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.dataapi.ApiUtil;
import com.belbeza.yaya.fragment.DownloadNewApkDialogFragment;
import com.belbeza.yaya.fragment.EntranceFragment;
import com.belbeza.yaya.fragment.FindFragment;
import com.belbeza.yaya.fragment.HealthPlanFragment;
import com.belbeza.yaya.fragment.LoadingDialogFragment;
import com.belbeza.yaya.fragment.NormalDialogFragment;
import com.belbeza.yaya.fragment.RecordsFragment;
import com.belbeza.yaya.fragment.RemindUserDialogFragment;
import com.belbeza.yaya.fragment.UpdateApkDialogFragment;
import com.belbeza.yaya.fragment.UsFragment;
import com.belbeza.yaya.h5.H5Activity;
import com.belbeza.yaya.utils.BitmapUtils;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.DateUtils;
import com.belbeza.yaya.utils.ParseUtils;
import com.belbeza.yaya.utils.PermissionsMgr;
import com.belbeza.yaya.utils.StatusBarUtil;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.belbeza.yaya.utils.appUtils;
import com.belbeza.yaya.view.CommonPopupWindow;
import com.belbeza.yaya.view.FloatView;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.GetRequest;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Main screen activity; it also receives back-press delegation from BackHandledFragment tabs and
 * taps on the floating view.
 */
public class MainActivity extends BaseAutoLayoutActivity implements BackHandledInterface, View.OnClickListener, FloatView.OnFloatViewClickListener {

    private ImageView mIvRecord;
    private ImageView mIvHealthPlan;
    private ImageView mIvEntrance;
    private ImageView mIvFind;
    private ImageView mIvUs;
    private TextView mTvRecord;
    private TextView mTvHealthPlan;
    private TextView mTvFind;
    private TextView mTvUs;
    private List<Fragment> listFragment;
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * exits.
     */
    private long mExitTime;
    /**
     * Throttle for the entrance rotate animation, reset to true 200 ms after each play so rapid
     * taps don't restart it.
     */
    private boolean showAnimation = true;
    /**
     * Index into listFragment of the visible tab: 0 record, 1 health, 2 entrance, 3 find, 4 us.
     * setFragment hides the fragment at this index before showing the next, and it is saved across
     * recreation under PRE_FRAGMENT_POSITION.
     */
    private int mPrePosition = 2;//默认开始显示的是入口的fragment
    private static final String PRE_FRAGMENT_POSITION = "pre_fragment_position";
    private BackHandledFragment mBackHandedFragment;
    /**
     * Static handle to the live instance, set in initData and cleared by the guest join button
     * before finishing.
     */
    public static MainActivity instance_main;

    private String visitor;

    /**
     * Request codes passed to postLoadData and dispatched again in getLoadDataSucess and
     * getLoadDateError.
     */
    private static final int GET_CLOUD_INFO = 40;
    private static final int GET_REMIND_INFO_FOR_USER = 41;
    /**
     * Content for the floating view; its url is split on the first ':' by onFloatViewClick, so the
     * view is only shown when url is non-empty.
     */
    private CloudInfoBean mCloudInfoBean;
    private static final String CLOUD_INFO = "cloude_info";
    private FloatView mFloatView;
    /**
     * Progress dialog shown during the upload chain, created once and reused by each message of
     * that chain.
     */
    private LoadingDialogFragment mSaveFailBrushDataDialog;
    /**
     * What-codes for mHandler: upload the first cached record, or drop the first record as too
     * old.
     */
    private static final int SAVE_FAIL_BRUSH_DATA = 1;
    private static final int DELETE_OFFTIME_SAVE_FAIL_BRUSH_DATA = 2;
    /**
     * Request code for onActivityResult; public so other screens can start their activity with it.
     */
    public static final int ADD_SMILE_PIC = 3;
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
    private static final String ALL_DIALOG_DISMISS = "all_dismiss";
    /**
     * Becomes true when the startup prompt chain ends, whether by finishing, a network error or
     * nothing left to show; saved across recreation and read through ismllDialogDismissed.
     */
    private boolean mAllDialogDismissed = false;
    //定义handler消息
    private Handler mHandler = new Handler() {
        // Uploads cached records one at a time. Each handled message treats only element 0 and
        // then posts a new message for the next, so the list shrinks step by step. Example:
        // records A and B within seven days and C older gives upload A, upload B, drop C, then the
        // empty list is saved and the dialog closed.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SAVE_FAIL_BRUSH_DATA:
                    // Shown only if not already added, so the repeated messages of one chain keep
                    // a single dialog on screen.
                    if (mSaveFailBrushDataDialog == null) {
                        mSaveFailBrushDataDialog = LoadingDialogFragment.getInstance(R.string.save_fail_brush_data);
                    }
                    if (!mSaveFailBrushDataDialog.isAdded()) {
                        mSaveFailBrushDataDialog.show(getSupportFragmentManager(), "");
                    }
                    final SaveFailBean saveFailBean = (SaveFailBean) msg.obj;
                    // Senders only post this message when the list is non-empty, so element 0
                    // exists here.
                    final ScoreBean scoreBean = saveFailBean.getData().get(0);
                    String json;
                    // Default Gson throws on NaN or infinite doubles, so a record flagged with NaN
                    // is written with a builder that allows those special values.
                    if (scoreBean.isHasNaN()) {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.serializeSpecialFloatingPointValues();
                        Gson gson = gsonBuilder.create();
                        json = gson.toJson(scoreBean);
                    } else {
                        json = MyApp.getGson().toJson(scoreBean);
                    }
                    // The session token from the cache is appended to the endpoint URL.
                    OkHttpUtils.post(Constant.POST_DATA_TO_SQL + CacheUtils.getString(MainActivity.this, "token")).
                            postJson(json).
                            execute(new StringCallback() {
                                @Override
                                public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                                    // The record is removed as soon as onResponse runs; the
                                    // response body s is not inspected.
                                    saveFailBean.getData().remove(scoreBean);
                                    if (saveFailBean.getData().size() > 0) {//还有未上传的刷牙数据
                                        // The next record's time decides whether it is uploaded or
                                        // dropped, by the same seven-day test used in
                                        // showSaveFailCommitMsg.
                                        if (DateUtils.IsBetweenSevenDay(saveFailBean.getData().get(0).get())) {//如果是离线7天之内的,则直接提交
                                            Message message = Message.obtain();
                                            message.what = SAVE_FAIL_BRUSH_DATA;
                                            message.obj = saveFailBean;
                                            // This posts to the enclosing Handler, so the next
                                            // record is handled on a later message rather than
                                            // inside this callback.
                                            sendMessage(message);
                                        } else {
                                            Message message = Message.obtain();
                                            message.what = DELETE_OFFTIME_SAVE_FAIL_BRUSH_DATA;
                                            message.obj = saveFailBean;
                                            sendMessage(message);
                                        }
                                    } else {
                                        if (mSaveFailBrushDataDialog != null && mSaveFailBrushDataDialog.isAdded()) {
                                            mSaveFailBrushDataDialog.dismiss();
                                        }
                                        // The list is empty here; saving it overwrites the cache
                                        // so the upload prompt does not return.
                                        mAllDialogDismissed = true;
                                        saveFailData(saveFailBean);
                                    }
                                }

                                @Override
                                public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                                    if (mSaveFailBrushDataDialog != null && mSaveFailBrushDataDialog.isAdded()) {
                                        mSaveFailBrushDataDialog.dismiss();
                                    }
                                    mAllDialogDismissed = true;
                                    saveFailData(saveFailBean);
                                }
                            });

                    break;
                // Drops the first record without uploading it, then continues with the same
                // dispatch as the upload path.
                case DELETE_OFFTIME_SAVE_FAIL_BRUSH_DATA:
                    final SaveFailBean saveFailBeanOls = (SaveFailBean) msg.obj;
                    saveFailBeanOls.getData().remove(0);
                    if (saveFailBeanOls.getData().size() > 0) {
                        if (DateUtils.IsBetweenSevenDay(saveFailBeanOls.getData().get(0).get())) {//如果是离线7天之内的,则直接提交
                            Message message = Message.obtain();
                            message.what = SAVE_FAIL_BRUSH_DATA;
                            message.obj = saveFailBeanOls;
                            sendMessage(message);
                        } else {
                            Message message = Message.obtain();
                            message.what = DELETE_OFFTIME_SAVE_FAIL_BRUSH_DATA;
                            message.obj = saveFailBeanOls;
                            sendMessage(message);
                        }
                    } else {
                        if (mSaveFailBrushDataDialog != null && mSaveFailBrushDataDialog.isAdded()) {
                            mSaveFailBrushDataDialog.dismiss();
                        }
                        mAllDialogDismissed = true;
                        saveFailData(saveFailBeanOls);
                    }
                    break;
            }
        }
    };

    /**
     * Writes the remaining records under "save_fail_data" plus the cached phone number, so each
     * account keeps its own list; the special-float Gson matches the one showSaveFailCommitMsg
     * reads with.
     */
    private void saveFailData(SaveFailBean saveFailBean) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeSpecialFloatingPointValues();
        Gson gson2 = gsonBuilder.create();
        String s = gson2.toJson(saveFailBean);
        CacheUtils.putString("save_fail_data" + CacheUtils.getString("phone_number"), s);
    }

    /**
     * Receives the cloud info image from Glide and shows it in the floating view placed at the
     * lower right.
     */
    private SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
            mFloatView = (FloatView) findViewById(R.id.float_view);
            // The layout may not contain the view; then the image is ignored.
            if (mFloatView == null) {
                return;
            }
            mFloatView.setVisibility(View.VISIBLE);
            mFloatView.setOnFloatViewClickListener(MainActivity.this);
            final View llHolder = findViewById(R.id.ll_change_holder);
            // Posted so the sizes below are read after layout; before that getHeight returns 0 for
            // both the tab holder and the floating view.
            mFloatView.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFloatView.getLayoutParams();
                    int screenHeight = Tools.getScreenHeight(MainActivity.this);
                    int statusBarHeight = Tools.getStatusBarHeight(MainActivity.this);
                    int screenWidth = Tools.getScreenWidth(MainActivity.this);
                    // Example: screen 1920, status bar 60, tab bar 150, floating view 200 and 150
                    // dp as 450 px give topMargin 1920-60-150-200-450 = 1060; leftMargin puts the
                    // view flush with the right edge.
                    layoutParams.topMargin = screenHeight - statusBarHeight - llHolder.getHeight() - mFloatView.getHeight() - Tools.dip2px(MainActivity.this, 150);
                    layoutParams.leftMargin = screenWidth - mFloatView.getWidth();
                    // On tablets the vertical bound passed to setParam also subtracts the status
                    // bar height; on phones it does not.
                    if (Tools.isTablet(MainActivity.this)) {//适配平板
                        mFloatView.setParam(layoutParams, Tools.getScreenWidth(MainActivity.this), screenHeight - llHolder.getHeight() * 2 - statusBarHeight, Tools.dip2px(MainActivity.this, 60), bitmap);
                    } else {
                        mFloatView.setParam(layoutParams, Tools.getScreenWidth(MainActivity.this), screenHeight - llHolder.getHeight() * 2, Tools.dip2px(MainActivity.this, 60), bitmap);
                    }
                }
            });

        }
    };

    @Override
    protected int setRootView() {
        return R.layout.activity_main;
    }

    @Override
    protected int hasCustumTitle() {
        return -1;
    }

    @Override
    protected void initView() {
        findViewById(R.id.ll_recored_holder).setOnClickListener(this);
        findViewById(R.id.ll_health_plan_holder).setOnClickListener(this);
        findViewById(R.id.fl_entrance_holder).setOnClickListener(this);
        findViewById(R.id.ll_find_holder).setOnClickListener(this);
        findViewById(R.id.ll_us_holder).setOnClickListener(this);
        mIvRecord = (ImageView) findViewById(R.id.iv_record);
        mIvHealthPlan = (ImageView) findViewById(R.id.iv_health_plan);
        mIvEntrance = (ImageView) findViewById(R.id.iv_entrance);
        mIvFind = (ImageView) findViewById(R.id.iv_find);
        mIvUs = (ImageView) findViewById(R.id.iv_us);
        mTvRecord = (TextView) findViewById(R.id.tv_record);
        mTvHealthPlan = (TextView) findViewById(R.id.tv_health_plan);
        mTvFind = (TextView) findViewById(R.id.tv_find);
        mTvUs = (TextView) findViewById(R.id.tv_us);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        listFragment = new ArrayList<>();
        visitor = CacheUtils.getString("visitor");
        instance_main = this;
        if (savedInstanceState != null) {
            mPrePosition = savedInstanceState.getInt(PRE_FRAGMENT_POSITION);
            initFind();
            //恢复已添加的fragment对象
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Tags are read in index order so each restored fragment lands at the index that
            // mPrePosition and the click cases expect.
            listFragment.add(fragmentManager.findFragmentByTag("record"));
            listFragment.add(fragmentManager.findFragmentByTag("health"));
            listFragment.add(fragmentManager.findFragmentByTag("entrance"));
            listFragment.add(fragmentManager.findFragmentByTag("find"));
            listFragment.add(fragmentManager.findFragmentByTag("us"));
            // Every tab except the saved one is hidden, then the saved one is shown, so exactly
            // one is visible.
            for (int i = 0; i < listFragment.size(); i++) {
                if (i != mPrePosition) {
                    fragmentManager.beginTransaction().hide(listFragment.get(i)).commitAllowingStateLoss();
                }
            }
            fragmentManager.beginTransaction().show(listFragment.get(mPrePosition)).commitAllowingStateLoss();
            // Restores the highlight of the saved tab; the entrance tab only has an image to
            // select.
            switch (mPrePosition) {
                case 0:
                    mIvRecord.setSelected(true);
                    mTvRecord.setSelected(true);
                    break;
                case 1:
                    mIvHealthPlan.setSelected(true);
                    mTvHealthPlan.setSelected(true);
                    break;
                case 2:
                    mIvEntrance.setSelected(true);
                    break;
                case 3:
                    mIvFind.setSelected(true);
                    mTvFind.setSelected(true);
                    break;
                case 4:
                    mIvUs.setSelected(true);
                    mTvUs.setSelected(true);
                    break;
            }

        } else {
            mIvEntrance.setSelected(true);
            initFind();
            // All five are added under the tags that the restore path looks up; the health plan
            // fragment comes from getInstance while the others are new objects.
            listFragment.add(new RecordsFragment());
            listFragment.add(HealthPlanFragment.getInstance());
            listFragment.add(new EntranceFragment());
            listFragment.add(new FindFragment());
            listFragment.add(new UsFragment());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.top_frameLayout, listFragment.get(0), "record")
                    .add(R.id.top_frameLayout, listFragment.get(1), "health")
                    .add(R.id.top_frameLayout, listFragment.get(2), "entrance")
                    .add(R.id.top_frameLayout, listFragment.get(3), "find")
                    .add(R.id.top_frameLayout, listFragment.get(4), "us")
                    .commitAllowingStateLoss();
            // The hidden set is fixed at 0, 1, 3 and 4, which matches mPrePosition being 2 on this
            // path.
            getSupportFragmentManager().beginTransaction().hide(listFragment.get(0)).hide(listFragment.get(1)).hide(listFragment.get(3)).hide(listFragment.get(4))
                    .show(listFragment.get(mPrePosition))
                    .commitAllowingStateLoss();
            // Fragment commits run later, so getView may still be null here; resetFragmentView
            // then only clears the root padding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                resetFragmentView(listFragment.get(0));
                resetFragmentView(listFragment.get(1));
                resetFragmentView(listFragment.get(2));
                resetFragmentView(listFragment.get(3));
                resetFragmentView(listFragment.get(4));
                StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.color_bg_title));
            }
            // Result arrives in getLoadDataSucess, which loads the floating view image.
            postLoadData(GET_CLOUD_INFO, Constant.CLOUD_INFO, null);
            PermissionsMgr.requestPermission(this, 111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, "");
            // The flag is set by showFirstPopWindow. If it is already set, the update check runs
            // after 1 s; otherwise the first-run guide triggers the check when its last tip is
            // closed. The version argument is versionName, "|1|" and the token.
            if (CacheUtils.getBoolean("firstLoginApp")) {//非首次进入app时检测应用更新
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoUpdateApk(appUtils.getVersionName(MainActivity.this) + "|1|" + CacheUtils.getString(MainActivity.this, "token"));
                    }
                }, 1000);
            }
            //内部页跳轉
            if (getIntent() != null) {
                // A browser link that opened the app; its text decides which screen it leads to.
                final String stringExtra = getIntent().getStringExtra("open_app_from_brower");
                if (!TextUtils.isEmpty(stringExtra)) {
                    if (stringExtra.contains("pkdetail")) {//外部浏览器打开PK详情,则h5页面打开app本地参与
                        Intent intentH5 = new Intent(this, H5Activity.class);
                        intentH5.putExtra("open_app_from_brower", stringExtra);
                        startActivity(intentH5);
                    }
                    if (stringExtra.contains("21plan")) {//外部浏览器打开21天健康挑战的活动,则打开app本地参与
                        if (listFragment != null && listFragment.size() == 5) {
                            // Delayed 1 s before touching the health plan fragment and switching
                            // to its tab.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HealthPlanFragment healthPlanFragment = (HealthPlanFragment) listFragment.get(1);
                                    onClick(findViewById(R.id.ll_health_plan_holder));
                                    // The campaign id is the text after the first '=', so an extra
                                    // ending in "id=42" gives 42.
                                    healthPlanFragment.toCampAdv(new MarketCampaignInfosBean(Integer.parseInt(stringExtra.substring(stringExtra.indexOf("=") + 1, stringExtra.length()))));
                                }
                            }, 1000);
                        }
                    }
                } else {
                    // Push extras on a cold start go through the same handler as live broadcasts,
                    // with isActivityOpen false.
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("jpush_extra"))) {//极光推送(app未启动)
                        dealJpushReciver(this, getIntent(), false);
                    }
                }
            }
        }
        // Broadcasts with this action come through LocalBroadcastManager, so only senders in this
        // process reach the receiver; onDestroy unregisters it.
        mJpushReciver = new JpushBroadReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction("com.yyband.jpush");
        LocalBroadcastManager.getInstance(this).registerReceiver(mJpushReciver, intentFilter);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (!CacheUtils.getBoolean("firstLoginApp")) {// oh,first login app
                showFirstPopWindow();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_recored_holder:
                if (mPrePosition == 0) {
                    return;
                }
                // The records fragment is rebuilt if it was created more than 10 s ago. Example:
                // created at 1,000,000 ms and tapped at 1,015,000 ms gives 1,005,000 > 1,000,000,
                // so it is replaced under the same "record" tag at index 0.
                if (System.currentTimeMillis() - 10000 > RecordsFragment.lastCreatedTime) {
                    Fragment remove = listFragment.remove(0);
                    listFragment.add(0, new RecordsFragment());
                    getSupportFragmentManager().beginTransaction().remove(remove).add(R.id.top_frameLayout, listFragment.get(0), "record").commitAllowingStateLoss();
                    resetFragmentView(listFragment.get(0));
                }
                mIvRecord.setSelected(true);
                mTvRecord.setSelected(true);
                changePreState();
                setFragment(0);
                break;
            case R.id.ll_health_plan_holder:
                if (mPrePosition == 1) {
                    return;
                }
                mIvHealthPlan.setSelected(true);
                mTvHealthPlan.setSelected(true);
                changePreState();
                setFragment(1);
                break;
            case R.id.fl_entrance_holder:
                // Tapping the entrance tab while it is showing only plays the rotate animation, at
                // most once per 200 ms.
                if (mPrePosition == 2) {
                    if (showAnimation) {
                        animation();
                        showAnimation = false;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showAnimation = true;
                            }
                        }, 200);
                    }
                    return;
                }
                mIvEntrance.setSelected(true);
                changePreState();
                setFragment(2);
                break;
            case R.id.ll_find_holder:
                if (mPrePosition == 3) {
                    return;
                }
                mIvFind.setSelected(true);
                mTvFind.setSelected(true);
                changePreState();
                setFragment(3);
                break;
            case R.id.ll_us_holder:
                if (mPrePosition == 4) {
                    return;
                }
                mIvUs.setSelected(true);
                mTvUs.setSelected(true);
                changePreState();
                setFragment(4);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the highlight of the tab at mPrePosition; it has to run before setFragment changes
     * that index.
     */
    private void changePreState() {
        switch (mPrePosition) {
            case 0:
                mIvRecord.setSelected(false);
                mTvRecord.setSelected(false);
                break;
            case 1:
                mIvHealthPlan.setSelected(false);
                mTvHealthPlan.setSelected(false);
                break;
            case 2:
                mIvEntrance.setSelected(false);
                break;
            case 3:
                mIvFind.setSelected(false);
                mTvFind.setSelected(false);
                break;
            case 4:
                mIvUs.setSelected(false);
                mTvUs.setSelected(false);
                break;
        }
    }


    /**
     * @param fragment 设置fragment的顶部padding
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void resetFragmentView(Fragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBarView = findViewById(android.R.id.content);
            if (statusBarView != null) {
                ViewGroup rootView = (ViewGroup) statusBarView;
                ViewGroup realyContenerRoot = (ViewGroup) rootView.getChildAt(0);
                if (realyContenerRoot.getPaddingTop() != 0) {
                    realyContenerRoot.setPadding(0, 0, 0, 0);
                }
            }
            if (fragment.getView() != null) {
                fragment.getView().setPadding(0, Tools.getStatusBarHeight(this), 0, 0);
            }
        }
    }

    /**
     * Checks for a new APK with the version string appended, cached under key "Main0". A non-zero
     * isNeedUpdate opens the update dialog. An empty body, a null parse result, a zero flag or a
     * parse exception each continue the prompt chain with requstRemindMsg.
     */
    public void autoUpdateApk(final String version) {
        GetRequest request = OkHttpUtils
                .get(Constant.AutoUpdate + version)
                .cacheKey("Main" + 0)
                .cacheMode(CacheMode.DEFAULT);
        request.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                // The reply can arrive after the activity is closing; showing dialogs then is
                // skipped.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (!TextUtils.isEmpty(s)) {
                    try {
                        UpdateApkBean dataBean;
                        dataBean = ParseUtils.parseJson_autoUpdateapk(s);
                        if (dataBean != null) {
                            if (dataBean.getIsNeedUpdate() != 0) {
                                showPopwindow(dataBean);
                            } else {
                                requstRemindMsg();
                            }
                        } else {
                            requstRemindMsg();
                        }
                    } catch (Exception e) {
                        // The raw body is reported to the crash reporter before the chain
                        // continues.
                        CrashReport.postCatchedException(new IllegalStateException(s));
                        requstRemindMsg();
                    }
                } else {
                    requstRemindMsg();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                ToastUtils.showToast("网络连接不可用, 更新apk失败! ");
                mAllDialogDismissed = true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (RecordsFragment.isBrushStateChanged()) {//修改了刷牙的状态
            changePreState();
            mTvRecord.setSelected(true);
            mIvRecord.setSelected(true);
            setFragment(0);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoGotIntegral();
            }
        }, 6000);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        int openIndex = intent.getIntExtra("open_main", -1);
        switch (openIndex) {
            case 1:
                String id = intent.getStringExtra("h5_to_challenge_id");//来自h5页面的挑战id
                if (!TextUtils.isEmpty(id)) {
                    try {
                        startActivity(ChallengeDetailActivity.getIntentInstance(this, Integer.parseInt(id)));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                // Already on the find tab, so only the list is reloaded.
                if (mPrePosition == 3) {//发表智能分享的
                    if (listFragment != null && listFragment.size() > 4) {
                        FindFragment fragment = (FindFragment) listFragment.get(3);
                        fragment.reloadSmileList();
                    }
                    return;
                }
                mIvFind.setSelected(true);
                mTvFind.setSelected(true);
                changePreState();
                setFragment(3);
                if (listFragment != null && listFragment.size() > 4) {
                    FindFragment fragment = (FindFragment) listFragment.get(3);
                    fragment.reloadSmileList();
                }
                break;
        }
    }


    /**
     * In guest mode it shows the join button. Tapping it clears the token, opens login and
     * finishes this activity.
     */
    public void initFind() {
        if (CacheUtils.getString("isTourists").equals("YES")) {
            findViewById(R.id.tv_join_health).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_join_health).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, MessageLoginActivity.class));
                    if (MainActivity.instance_main != null) {
                        MainActivity.instance_main.finish();
                        MainActivity.instance_main = null;
                    }
                    CacheUtils.putString(MainActivity.this, "token", "");
                    overridePendingTransition(0, R.anim.pophidden_anim);
                    finish();
                }
            });
        }
    }

    /**
     * Fill-after keeps the icon at the animation's end rotation.
     */
    private void animation() {
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.widget_rotate);
        loadAnimation.setFillAfter(true);
        mIvEntrance.startAnimation(loadAnimation);
    }

    @Override
    protected boolean monitorNetChange() {
        return false;
    }

    @Override
    protected void getLoadDataSucess(int requestCode, JsonElement json) {
        switch (requestCode) {
            case GET_CLOUD_INFO:
                mCloudInfoBean = MyApp.getGson().fromJson(json, CloudInfoBean.class);
                loadCloudInfoBitmap();
                break;
            case GET_REMIND_INFO_FOR_USER:
                ReimdUserMsgData reimdUserMsgDataBean = MyApp.getGson().fromJson(json, ReimdUserMsgData.class);
                showReimndDialog(reimdUserMsgDataBean);
                break;
        }
    }

    @Override
    protected void getLoadDateError(int requestCode, Exception e) {
        // Reminders are only requested when user_type is 0, so a failed request moves on to the
        // upload prompt for that type.
        if (requestCode == GET_REMIND_INFO_FOR_USER) {
            if (CacheUtils.getInt("user_type") == 0) {
                showSaveFailCommitMsg();
            }
        }
    }

    /**
     * Skips loading when url is empty, because onFloatViewClick needs a url to split; the image
     * itself comes from img.
     */
    private void loadCloudInfoBitmap() {
        if (TextUtils.isEmpty(mCloudInfoBean.getUrl())) {
            return;
        }
        Glide.with(this).load(mCloudInfoBean.getImg()).asBitmap().into(target);
    }

    /**
     * Hides the current tab, shows the target and records it as current. Called with the current
     * index, it hides and then shows the same fragment, which stays visible.
     */
    public void setFragment(Integer position) {
        getSupportFragmentManager().beginTransaction().hide(listFragment.get(mPrePosition)).show(listFragment.get(position)).commitAllowingStateLoss();
        mPrePosition = position;
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PRE_FRAGMENT_POSITION, mPrePosition);
        outState.putBoolean(ALL_DIALOG_DISMISS, mAllDialogDismissed);
        if (mCloudInfoBean != null) {
            outState.putParcelable(CLOUD_INFO, mCloudInfoBean);
        }
        if (mFloatView != null) {
            mFloatView.onSaveInstance(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCloudInfoBean = savedInstanceState.getParcelable(CLOUD_INFO);
        mAllDialogDismissed = savedInstanceState.getBoolean(ALL_DIALOG_DISMISS);
        if (mCloudInfoBean != null && mFloatView == null) {
            mFloatView = (FloatView) findViewById(R.id.float_view);
        }
        if (mFloatView != null) {
            mFloatView.onRestoreInstance(savedInstanceState);
        }
        if (mCloudInfoBean != null) {
            loadCloudInfoBitmap();
        }
    }

    /**
     * 监听返回事件
     */
    @Override
    public void onBackPressed() {
        // A registered fragment that consumes back stops here; otherwise the back stack is popped,
        // or the activity handles back when the stack is empty.
        if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBackHandedFragment != null && mBackHandedFragment.onBackPressed()) {
                return true;
            }
            long curTimeMillis = System.currentTimeMillis();
            if ((curTimeMillis - mExitTime) > 2000) {
                ToastUtils.showToast("再按一次退出程序");
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
                overridePendingTransition(0, R.anim.pophidden_anim);
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancel continues the prompt chain; OK opens the download dialog only when a download URL is
     * present.
     */
    public void showPopwindow(final UpdateApkBean dataBean) {
        UpdateApkDialogFragment updateApkDialogFragment = UpdateApkDialogFragment.getInstance(dataBean);
        updateApkDialogFragment.show(getSupportFragmentManager());
        updateApkDialogFragment.setOnCancleClickListener(new UpdateApkDialogFragment.OnCancleClickListener() {
            @Override
            public void onCancleClicked() {
                requstRemindMsg();
            }
        });
        updateApkDialogFragment.setOnUpdataOkClickListener(new UpdateApkDialogFragment.OnUpdataOkClickListener() {
            @Override
            public void onUpdataOkClicked() {
                if (!TextUtils.isEmpty(dataBean.getDownLoadUrl())) {
                    showUpdateAppPopWindow(dataBean);
                }
            }
        });
    }

    /**
     * Sets the first-run flag before showing anything, so the guide appears once even if it is
     * left unfinished. The OK button steps through three more tips; the fourth press closes the
     * popup and starts the update check.
     */
    private void showFirstPopWindow() {
        CacheUtils.putBoolean("firstLoginApp", true);
        View view = View.inflate(this, R.layout.fragment_guide_dialog, null);
        AutoUtils.autoSize(view);
        new CommonPopupWindow
                .Builder(this)
                .setView(view)
                .setBackGroundLevel(1f)
                .setOutsideTouchable(false)
                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(final PopupWindow pop, View view, int layoutResId) {
                        final ImageView image = (ImageView) view.findViewById(R.id.iv_tip_image);
                        View btnOk = view.findViewById(R.id.btn_ok);
                        final int[] mTipsRes = {R.drawable.tip_two, R.drawable.tip_three, R.drawable.tip_four};
                        btnOk.setOnClickListener(new View.OnClickListener() { //点击继续查看
                            int position = 0;

                            @Override
                            public void onClick(View v) {
                                // Example: presses one to three show tip_two, tip_three and
                                // tip_four as position goes 0 to 2; at position 3 the popup
                                // closes.
                                if (position >= 3) {
                                    pop.dismiss();
                                    autoUpdateApk(appUtils.getVersionName(MainActivity.this) + "|1|" + CacheUtils.getString(MainActivity.this, "token"));
                                } else {
                                    image.setImageBitmap(BitmapUtils.getBitmapFromRes(MainActivity.this, mTipsRes[position]));
                                    position++;
                                }
                            }
                        });
                    }
                })
                .create()
                .showAtLocation(view, Gravity.CENTER, 0, 0);


    }

    /**
     * 显示APP更新组件
     */
    private void showUpdateAppPopWindow(UpdateApkBean dataBean) {
        DownloadNewApkDialogFragment dialogFragment = DownloadNewApkDialogFragment.getInstance(dataBean);
        dialogFragment.show(getSupportFragmentManager());
        dialogFragment.setOnCancleDownloadClickLisnter(new DownloadNewApkDialogFragment.OnCancleDownloadClickLisnter() {
            @Override
            public void onCancleDownloadClicked() {
                requstRemindMsg();
            }
        });
    }

    /**
     * Next step of the prompt chain. Guests stop here with mAllDialogDismissed unchanged. A
     * non-zero user_type skips straight to the upload prompt. Otherwise it requests reminders
     * newer than the stored last_msg_time, with a fixed timestamp when none is stored.
     */
    private void requstRemindMsg() {
        if ("YES".equals(CacheUtils.getString("isTourists"))) {//游客模式不请求网络
            return;
        }
        if (CacheUtils.getInt("user_type") != 0) {
            showSaveFailCommitMsg();
            return;
        }
        String time = CacheUtils.getString("last_msg_time");
        if (TextUtils.isEmpty(time)) {
            time = "2017-01-01T00:00:45.2166555+08:00";
        }
        postLoadData(GET_REMIND_INFO_FOR_USER, Constant.REMIND_INFO_FOR_USER, MyApp.getGson().toJson(new DeleteMsgByTypeRequestBean(time)));
    }

    /**
     * Last step of the chain. Offline, an empty cache or an empty list each set
     * mAllDialogDismissed. If the first cached record falls within seven days the user is asked
     * before uploading; otherwise the drop chain starts without asking.
     */
    private void showSaveFailCommitMsg() {//提示有刷牙数据没有上传成功
        if (Tools.isNetworkConnected(this)) {//有网络的情况提醒提交数据
            final String data = CacheUtils.getString("save_fail_data" + CacheUtils.getString("phone_number"));
            if (!TextUtils.isEmpty(data)) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.serializeSpecialFloatingPointValues();
                final Gson cache_gson = gsonBuilder.create();
                // Read with the same special-float settings saveFailData writes with, so stored
                // NaN values parse back.
                final SaveFailBean saveFailBean = cache_gson.fromJson(data, SaveFailBean.class);
                if (saveFailBean.getData().size() > 0) {//有未上传的刷牙数据
                    if (DateUtils.IsBetweenSevenDay(saveFailBean.getData().get(0).get())) {//如果是离线7天之内的,则提示上传
                        // Only the positive button starts the upload; declining leaves the cache
                        // unchanged for the next launch.
                        NormalDialogFragment normalDialogFragment = NormalDialogFragment.getInstance("您有刷牙记录未上传，是否上传？", "立即上传", "下次再说");
                        normalDialogFragment.setOnPositiveClickListener(new NormalDialogFragment.OnPositiveClickListener() {
                            @Override
                            public void onPositiveClickListen() {
                                Message message = Message.obtain();
                                message.what = SAVE_FAIL_BRUSH_DATA;
                                message.obj = saveFailBean;
                                mHandler.sendMessage(message);
                            }
                        });
                        normalDialogFragment.show(getSupportFragmentManager(), "");
                    } else {
                        Message message = Message.obtain();
                        message.what = DELETE_OFFTIME_SAVE_FAIL_BRUSH_DATA;
                        message.obj = saveFailBean;
                        mHandler.sendMessage(message);
                    }
                } else {
                    mAllDialogDismissed = true;
                }
            } else {
                mAllDialogDismissed = true;
            }
        } else {
            mAllDialogDismissed = true;
        }
    }

    /**
     * Stores the reply time as last_msg_time so the next request returns only newer messages. The
     * positive reminder list is shown first and the negative list after it closes; when neither
     * list has entries, the upload prompt follows. Once a negative-list dialog is shown, this
     * method does not go on to the upload prompt.
     */
    private void showReimndDialog(final ReimdUserMsgData reimdUserMsgDataBean) {
        CacheUtils.putString("last_msg_time", reimdUserMsgDataBean.getDt());
        if (reimdUserMsgDataBean.getGoodRemindInfo().size() > 0) {
            RemindUserDialogFragment goodRemindUserDialog = RemindUserDialogFragment.getInstance(reimdUserMsgDataBean.getGoodRemindInfo(), true);
            goodRemindUserDialog.show(getSupportFragmentManager(), "");
            goodRemindUserDialog.setOnCloseClickListener(new RemindUserDialogFragment.OnCloseClickListener() {
                @Override
                public void onCloseClickListener() {
                    if (reimdUserMsgDataBean.getBadRemindInfo().size() > 0) {
                        RemindUserDialogFragment badRemindUserDialog = RemindUserDialogFragment.getInstance(reimdUserMsgDataBean.getBadRemindInfo(), false);
                        badRemindUserDialog.show(getSupportFragmentManager(), "");
                    } else {
                        showSaveFailCommitMsg();
                    }
                }
            });
        } else {
            if (reimdUserMsgDataBean.getBadRemindInfo().size() > 0) {
                RemindUserDialogFragment badRemindUserDialog = RemindUserDialogFragment.getInstance(reimdUserMsgDataBean.getBadRemindInfo(), false);
                badRemindUserDialog.show(getSupportFragmentManager(), "");
            } else {
                showSaveFailCommitMsg();
            }
        }
    }

    /**
     * Lets other screens switch to the find tab with the same steps as tapping it.
     */
    public void toFindFragment() {
        if (mPrePosition == 3) {
            return;
        }
        mIvFind.setSelected(true);
        mTvFind.setSelected(true);
        changePreState();
        setFragment(3);
    }


    /**
     * Tells callers whether the startup prompt chain has ended.
     */
    public boolean ismllDialogDismissed() {
        return mAllDialogDismissed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADD_SMILE_PIC:
                    if (listFragment != null && listFragment.size() > 4) {
                        FindFragment fragment = (FindFragment) listFragment.get(3);
                        fragment.reloadSmileList();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        try {
            if (mJpushReciver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mJpushReciver);
            }
        } catch (IllegalArgumentException e) {

        }
        super.onDestroy();
    }

    @Override
    public void onFloatViewClick() {
        String url = mCloudInfoBean.getUrl();
        String flag = url.substring(0, url.indexOf(":"));
        String content = url.substring(url.indexOf(":") + 1);
        dealWithData(this, true, flag, content);
    }

    /**
     * Forwards in-process push broadcasts to dealJpushReciver with isActivityOpen true.
     */
    class JpushBroadReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            dealJpushReciver(context, intent, true);
        }
    }

    private JpushBroadReciver mJpushReciver;

    /**
     * Parses the push JSON, ignores it when type_param is empty, reports the message as read using
     * request code -100, then splits type_param at the first ':' into flag and content for
     * dealWithData.
     */
    private void dealJpushReciver(final Context context, Intent intent, final boolean isActivityOpen) {
        JpushTypeParams typeParams = MyApp.getGson().fromJson(intent.getStringExtra("jpush_extra"), JpushTypeParams.class);
        if (TextUtils.isEmpty(typeParams.getType_param())) {
            return;
        }
        postLoadData(-100, Constant.SET_IS_READ_MSG_BY_MSG_URL, MyApp.getGson().toJson(new RequestSetIsReadMsgByMsgUrlBean(typeParams.getType_param())));
        //type_param 格式为 类型:内容
        final String content = typeParams.getType_param().substring(typeParams.getType_param().indexOf(":") + 1);
        String flag = typeParams.getType_param().substring(0, typeParams.getType_param().indexOf(":"));
        dealWithData(context, isActivityOpen, flag, content);
    }

    /**
     * Routes a flag:content pair. "innerpage" passes content to H5Activity as a deep-link extra,
     * "webpage" passes it as a URL, and "nativepage" opens a health plan campaign whose id follows
     * '#'; any other flag does nothing.
     */
    private void dealWithData(final Context context, final boolean isActivityOpen, String flag, final String content) {
        switch (flag) {
            case "innerpage"://内部页面
                Intent intentH5 = new Intent(context, H5Activity.class);
                intentH5.putExtra("open_app_from_brower", content);
                startActivity(intentH5);
                break;
            case "webpage"://H5页面
                Intent intentH5Page = new Intent(context, H5Activity.class);
                intentH5Page.putExtra("url", content);
                startActivity(intentH5Page);
                break;
            case "nativepage"://对应app页面
                // While challenge detail is in front the push is ignored.
                if (Tools.isForeground(MainActivity.this, ChallengeDetailActivity.class.getName())) {//当前处于打卡详情界面
                    return;
                }
                if (Tools.isForeground(MainActivity.this, MainActivity.class.getName())) {//当前处于首页面
                    if (mPrePosition == 3) {//首页面处于发现页，则切换成当前打卡详情界面
                        if (listFragment != null && listFragment.size() == 5) {
                            HealthPlanFragment healthPlanFragment = (HealthPlanFragment) listFragment.get(1);
                            // Example: content "plan#12" gives campaign id 12, the text after the
                            // first '#'.
                            healthPlanFragment.toCampAdv(new MarketCampaignInfosBean(Integer.parseInt(content.substring(content.indexOf("#") + 1))));
                            healthPlanFragment.requestMarketCampaignStatusData();
                        }
                    } else {//首页面处于其他页，则先切换，后切换成当前打卡详情界面
                        if (listFragment != null && listFragment.size() == 5) {
                            // On any tab other than find, the action waits 1 s, refreshes campaign
                            // status only when the activity was already open, then switches to the
                            // health plan tab.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HealthPlanFragment healthPlanFragment = (HealthPlanFragment) listFragment.get(1);
                                    healthPlanFragment.toCampAdv(new MarketCampaignInfosBean(Integer.parseInt(content.substring(content.indexOf("#") + 1))));
                                    if (isActivityOpen) {
                                        healthPlanFragment.requestMarketCampaignStatusData();
                                    }
                                    onClick(findViewById(R.id.ll_health_plan_holder));
                                }
                            }, 1000);
                        }
                    }

                } else {//无首页面，则先切换到首页
                    Intent intent = new Intent(context, MainActivity.class);
                    // With SINGLE_TOP and CLEAR_TOP an existing MainActivity in the task is
                    // brought forward and receives onNewIntent; the campaign is then opened on
                    // this instance's fragments straight away.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    HealthPlanFragment healthPlanFragment = (HealthPlanFragment) listFragment.get(1);
                    healthPlanFragment.toCampAdv(new MarketCampaignInfosBean(Integer.parseInt(content.substring(content.indexOf("#") + 1))));
                    if (isActivityOpen) {
                        healthPlanFragment.requestMarketCampaignStatusData();
                    }
                    onClick(findViewById(R.id.ll_health_plan_holder));
                }
                break;
        }

    }


    /**
     * Requests sign-in points; a positive amount is shown in a popup posted through mHandler, and
     * errors are ignored.
     */
    private void autoGotIntegral() {
        ApiUtil.requestApi(ApiRequest.DO_SIGNIN, null, new ApiCallback<Double>() {
            @Override
            public void onSuccess(final Double data) {
                if (data != null && data > 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showGotIntegral(data);
                        }
                    });
                }
            }

            @Override
            public void onError(String errorCode, String message) {

            }
        });
    }

    private void showGotIntegral(double data) {
        View view = View.inflate(this, R.layout.pop_got_integral, null);
        AutoUtils.autoSize(view);
        TextView tvScore = (TextView) view.findViewById(R.id.tv_score);
        // MessageFormat formats the double with the default NumberFormat, so 5.0 shows as "5" and
        // 1234.5 as "1,234.5"; Html.fromHtml renders the number in red.
        tvScore.setText(Html.fromHtml(MessageFormat.format("恭喜获得 <font color='#FF0000'>{0}</font> 健康积分！", data)));
        new CommonPopupWindow
                .Builder(this)
                .setView(view)
                .setOutsideTouchable(false)
                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(final PopupWindow pop, View view, int layoutResId) {
                        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pop.dismiss();
                            }
                        });
                    }
                })
                .create()
                .showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}

/*
 * Base activity that wraps each subclass page in a shared frame, shows or hides a no-network
 * banner as connectivity changes, and runs tagged HTTP requests whose JSON replies go to success
 * and error hooks that subclasses override. onCreate builds the frame from setRootView and
 * hasCustumTitle, then calls initView before initData, so subclasses find their views before
 * loading data. Requests append the cached token to the URL and parse the body as BaseBean. Only a
 * code of "200" reaches getLoadDataSucess, and every other outcome reaches getLoadDateError. The
 * tag of the latest request is kept in one field so onDestroy can cancel it.
 */
package com.belbeza.yaya.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.bean.BaseBean;
import com.belbeza.yaya.fragment.LoadingDialogFragment;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Tools;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhy.autolayout.AutoLayoutActivity;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 所有需要适配的界面都继承Base
 * 基于AutoLayoutActivity实现
 */
public abstract class BaseAutoLayoutActivity extends AutoLayoutActivity implements View.OnClickListener {
    //请求数据第一次加载
    protected static final int FIRST_LOAD = 0;
    //请求数据加载更多
    protected static final int LOAD_MORE = 1;
    //刷新当前数据
    protected static final int REFRESH_DATA = 3;
    //setRootView返回此值时不加载基础布局
    private static final int NO_ROOT_VIEW = -1;
    //点击重新请求数据的View
    private FrameLayout mFlRequestDataView;
    //网络变化接收器 根据网络状态显示或隐藏无网络提示
    private BroadcastReceiver mRecivier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The current connection is checked through Tools rather than read from the intent, so
            // every connectivity broadcast resyncs the banner with the real state.
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                if (Tools.isNetworkConnected(BaseAutoLayoutActivity.this)) {
                    findViewById(R.id.fl_no_network).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.fl_no_network).setVisibility(View.VISIBLE);
                }
            }
        }
    };
    //联网请求的弹框
    private LoadingDialogFragment mLoadingDialog;
    //加载的时候 分配的tag用于取消请求
    private String mLoadDataTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //根布局的LinearLayout 和 TitleBar 都需要再 基类中加载
        if (NO_ROOT_VIEW != setRootView()) {
            setContentView(R.layout.activity_base_auto_layout);
            LinearLayout rootView = (LinearLayout) this.findViewById(R.id.ll_root);
            // With the default title (0), the page layout is inserted at index 2 of ll_root, so
            // the base layout must already hold at least two children ahead of it.
            if (0 == hasCustumTitle()) {
                //没有自定义title 直接添加
                rootView.addView(LayoutInflater.from(this).inflate(setRootView(), rootView, false), 2);
            } else if (NO_ROOT_VIEW == hasCustumTitle()) {
                //返回-1 添加布局并隐藏标题栏
                rootView.addView(LayoutInflater.from(this).inflate(setRootView(), rootView, false), 2);
                // For -1, the default title views stay in the tree, but their holder is hidden
                // rather than removed.
                this.findViewById(R.id.ll_title_holder).setVisibility(View.GONE);
            } else {
                //移除默认标题布局
                rootView.removeViewAt(0);
                //子类自定义的标题布局
                rootView.addView(LayoutInflater.from(this).inflate(hasCustumTitle(), rootView, false), 0);
                //自定义的根布局
                rootView.addView(LayoutInflater.from(this).inflate(setRootView(), rootView, false), 2);
            }
            // fl_refresh is the retry area; its clicks go through onClick to firstRequestFail.
            mFlRequestDataView = (FrameLayout) this.findViewById(R.id.fl_refresh);
            mFlRequestDataView.setOnClickListener(this);
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_bg_activity)));
        // The status bar color can only be set from Lollipop (API 21) on, so older devices keep
        // the default.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)getWindow().setStatusBarColor(getResources().getColor(R.color.color_bg_title));
        // This order is required: initView runs first so that initData and any request hooks can
        // use the views it has found.
        initView();
        initData(savedInstanceState);
    }

    //需要时注册网络变化接收器
    @Override
    protected void onResume() {
        super.onResume();
        if (monitorNetChange()) {
            // The receiver is registered on every resume and unregistered on every pause, so the
            // banner only updates while the page is in front.
            registerReceiver(mRecivier, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    /**
     * 是否监听网络变化
     * @return
     */
    protected boolean monitorNetChange() {
        // The value must be the same in onResume and onPause; otherwise unregisterReceiver would
        // run for a receiver that was never registered and would throw.
        return true;
    }

    //注销网络监听
    @Override
    protected void onPause() {
        super.onPause();
        if (monitorNetChange()) {
            if (mRecivier != null) unregisterReceiver(mRecivier);
        }
    }

    @Override
    public void onClick(View v) {
        //点击刷新 请求数据
        switch (v.getId()) {
            case R.id.fl_refresh:
                // The default firstRequestFail is empty, so retry taps do nothing unless a
                // subclass overrides it.
                firstRequestFail();
                break;
        }
    }

    /**
     * 第一次数据加载失败点击重新加载 方法交给子类实现
     */
    protected void firstRequestFail() {

    }

    /**
     * 返回需要的布局
     *
     * @return
     */
    protected abstract int setRootView();

    /**
     * 初始化View 要在initData之前
     */
    protected abstract void initView();

    /**
     * 初始化数据
     *
     * @param savedInstanceState
     */
    protected abstract void initData(Bundle savedInstanceState);


    /**
     * 是否需要自定义TitleBar
     *
     * @return 0表示不需要 -1表示隐藏标题栏 其他值为自定义title布局
     */
    protected int hasCustumTitle() {
        // The default of 0 keeps the base title bar.
        return 0;
    }

    /**
     * 获取请求数据View
     * @return
     */
    protected FrameLayout getFlRequestDataView() {
        return mFlRequestDataView;
    }

    /**
     * 显示加载数据Dialog
     */
    protected void showLoadingDialog() {
        // The dialog is created once and reused; the isAdded check stops a second show while it is
        // already attached.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialogFragment.getInstance(R.string.activity_hospital_loading_data);
        }
        if (!mLoadingDialog.isAdded())
            mLoadingDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * 隐藏加载数据Dialog
     */
    protected void dissMissLoadingDialog() {
        // This does nothing if the dialog was never shown or is already gone, so the hooks can
        // call it without checking.
        if (mLoadingDialog != null && mLoadingDialog.isAdded())
            mLoadingDialog.dismiss();
    }

    /**
     * 请求默认加了token
     *
     * @param id
     * @param url
     */
    public void postLoadData(final int id, String url, String params) {
        // Each new request overwrites the previous tag, so only the latest request can be
        // cancelled in onDestroy.
        mLoadDataTag = Tools.getStringFromCalendar();
        // Only FIRST_LOAD shows the dialog; LOAD_MORE and REFRESH_DATA run silently and only pass
        // their id through to the hooks.
        if (id == FIRST_LOAD) {
            //第一次加载需要显示Dialog 其他情况不显示 只是标记id
            showLoadingDialog();
        }
        // The token is appended to url as is, so url must already end with whatever precedes the
        // token; params is sent as the JSON body.
        OkHttpUtils.post(url + CacheUtils.getString(this, "token")).postJson( params).tag(mLoadDataTag).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                // Replies that arrive after the activity is finishing or destroyed are dropped so
                // that no hook touches dead views, and the tag is only cleared after this check.
                if (isFinishing() || isDestroyed()) return;
                mLoadDataTag = null;
                try {
                    BaseBean baseBean = MyApp.getGson().fromJson(s, BaseBean.class);
                    // The code is compared as a string, so a reply with code "500" becomes a
                    // RuntimeException whose message carries that code.
                    if ("200".equals(baseBean.getCode())) {
                        getLoadDataSucess(id, baseBean.getData());
                    } else {
                        getLoadDateError(id, new RuntimeException("error code is " + baseBean.getCode()));
                    }
                } catch (RuntimeException e) {
                    // This catches malformed JSON, a null bean from an empty body, and any
                    // RuntimeException thrown inside a subclass's getLoadDataSucess; each is
                    // rewrapped with url, params and the raw body and reported to Bugly.
                    RuntimeException runtimeException = new RuntimeException("接口  " + url + "  参数为" + params + "  错误数据为:" + s);
                    getLoadDateError(id, runtimeException);
                    CrashReport.postCatchedException(runtimeException);
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                if (isFinishing() || isDestroyed()) return;
                mLoadDataTag = null;
                // Network and HTTP failures reach the same hook as bad codes, so subclasses must
                // tell them apart by the exception.
                getLoadDateError(id, e);
            }
        });
    }

    /**
     * 联网请求数据
     *
     * @param id  第几次加载或刷新等
     * @param url 请求的Url地址
     */
    public void getLoadData(final int id, String url) {
        // Unlike postLoadData, this GET never shows the loading dialog, even for FIRST_LOAD; the
        // hooks' dismiss call then finds nothing added.
        mLoadDataTag = Tools.getStringFromCalendar();
        OkHttpUtils.get(url + CacheUtils.getString(this, "token")).tag(mLoadDataTag).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                if (isFinishing() || isDestroyed()) return;
                mLoadDataTag = null;
                try {
                    BaseBean baseBean = MyApp.getGson().fromJson(s, BaseBean.class);
                    if ("200".equals(baseBean.getCode())) {
                        getLoadDataSucess(id, baseBean.getData());
                    } else {
                        getLoadDateError(id, new RuntimeException("error code is " + baseBean.getCode()));
                    }
                } catch (RuntimeException e) {
                    // Here parse failures are passed on unchanged, with no url or params in the
                    // message and no crash report.
                    getLoadDateError(id, e);
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                if (isFinishing() || isDestroyed()) return;
                mLoadDataTag = null;
                getLoadDateError(id, e);
            }
        });
    }

    /**
     * 获取数据异常
     *
     * @param id 加载第几次的状态
     *  @param e 异常
     */
    protected void getLoadDateError(int id, Exception e) {
        //第一次加载时 关闭加载Dialog
        if (id == FIRST_LOAD) {
            // Subclasses that override this should call super, or the first-load dialog stays
            // open.
            dissMissLoadingDialog();
        }
    }

    /**
     * 获取字符串网络数据成功
     *
     * @param id       加载第几次的状态
     * @param jsonData json数据
     */
    protected void getLoadDataSucess(int id, JsonElement jsonData) {
        //第一次加载时 完成相应操作
        if (id == FIRST_LOAD) {
            // As with the error hook, an override without super leaves the dialog showing after a
            // first load.
            dissMissLoadingDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // The tag is null once a reply or an error has been handled, so only a request still in
        // flight is cancelled.
        if (mLoadDataTag != null)
            OkHttpUtils.getInstance().cancelTag(mLoadDataTag);
        super.onDestroy();
    }

    public static void updataVersion(){

    }

    public static void showUpdateDeviceDialog(){

    }

}

/*
 * Base fragment that sends HTTP requests and routes each outcome to two overridable hooks, with
 * shared helpers for a loading dialog, click wiring and page analytics. postLoadData and
 * getLoadData append the stored token to the URL, tag the request with a timestamp string kept in
 * mLoadDataTag, and parse the reply body as a BaseBean. A code of "200" sends the data element to
 * getLoadDataSucess. A parse failure, a null bean, any other code or a transport error goes to
 * getLoadDateError, with the caller's witchLoad value passed back. onDestroy cancels the request
 * whose tag is still stored, and each callback returns early once the activity is gone.
 */
package com.belbeza.yaya.fragment;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.bean.BaseBean;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Tools;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class BaseFragment extends Fragment {


    private LoadingDialogFragment mLoadingDialog;
    /**
     * Tag of the most recent request; each new call overwrites it, so onDestroy can cancel only
     * the latest one, and the callbacks reset it to null once a reply or error arrives.
     */
    private String mLoadDataTag;

    /**
     * Values callers pass as witchLoad; this class never inspects them and hands them back
     * unchanged to the hooks, so a subclass can tell a first load, a load-more and a refresh
     * apart.
     */
    protected static final int FIRST_LOAD = 0;
    protected static final int LOAD_MORE = 1;
    protected static final int REFRESH_DATA = 3;

    /**
     * 加载数据 post提交
     *
     * @param witchLoad 是哪一次请求数据
     * @param url       请求的url
     * @param json      body参数
     */

    public void postLoadData(final int witchLoad, String url, String json) {
        // The timestamp string acts as the per-request tag that onDestroy hands to cancelTag.
        mLoadDataTag = Tools.getStringFromCalendar();
        OkHttpUtils
                .post(url + CacheUtils.getString(getActivity(), "token"))
                .postJson(json)
                .tag(mLoadDataTag)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        // Drops the reply when the host activity is missing or destroyed, so the
                        // hooks do not run against a screen that no longer exists.
                        if (getActivity() == null || getActivity().isDestroyed()) {
                            return;
                        }
                        // The request has finished, so there is nothing left for onDestroy to
                        // cancel.
                        mLoadDataTag = null;
                        BaseBean baseBean;
                        try {
                            baseBean = MyApp.getGson().fromJson(s, BaseBean.class);
                        } catch (JsonParseException e) {
                            getLoadDateError(witchLoad, e);
                            return;
                        }
                        // Gson returns null rather than throwing for an empty body, so that case
                        // is turned into an error here.
                        if (baseBean == null) {
                            getLoadDateError(witchLoad, new RuntimeException("empty response"));
                            return;
                        }
                        // Success is decided by the body's code field, compared as a string, not
                        // by the HTTP status; e.g. a body with code "500" reaches the error hook
                        // even though the transfer itself worked.
                        if ("200".equals(baseBean.getCode())) {
                            getLoadDataSucess(witchLoad, baseBean.getData());
                        } else {
                            getLoadDateError(witchLoad, new RuntimeException("error code is " + baseBean.getCode()));
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        if (getActivity() == null || getActivity().isDestroyed()) {
                            return;
                        }
                        mLoadDataTag = null;
                        getLoadDateError(witchLoad, e);
                    }
                });
    }

    /**
     * 加载数据 get提交
     *
     * @param witchLoad 是哪一次请求数据
     * @param url       请求的url
     */

    public void getLoadData(final int witchLoad, String url) {
        // Same flow as postLoadData, but sent as a GET with no body; the reply handling below is
        // identical.
        mLoadDataTag = Tools.getStringFromCalendar();
        OkHttpUtils
                .get(url + CacheUtils.getString(getActivity(), "token"))
                .tag(mLoadDataTag)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        if (getActivity() == null || getActivity().isDestroyed()) {
                            return;
                        }
                        mLoadDataTag = null;
                        BaseBean baseBean;
                        try {
                            baseBean = MyApp.getGson().fromJson(s, BaseBean.class);
                        } catch (JsonParseException e) {
                            getLoadDateError(witchLoad, e);
                            return;
                        }
                        if (baseBean == null) {
                            getLoadDateError(witchLoad, new RuntimeException("empty response"));
                            return;
                        }
                        if ("200".equals(baseBean.getCode())) {
                            getLoadDataSucess(witchLoad, baseBean.getData());
                        } else {
                            getLoadDateError(witchLoad, new RuntimeException("error code is " + baseBean.getCode()));
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        if (getActivity() == null || getActivity().isDestroyed()) {
                            return;
                        }
                        mLoadDataTag = null;
                        getLoadDateError(witchLoad, e);
                    }
                });
    }

    /**
     * Empty by default; subclasses override it to consume the data element of a reply whose code
     * is "200".
     */
    protected void getLoadDataSucess(int witchLoad, JsonElement data) {
    }

    /**
     * Receives the JsonParseException, a RuntimeException naming the empty response or the failing
     * code, or the transport exception from onError.
     */
    protected void getLoadDateError(int witchLoad, Exception exception) {
    }

    /**
     * Creates the dialog once and reuses it; the isAdded check stops a second show while it is
     * already on screen.
     */
    protected void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialogFragment.getInstance(R.string.activity_hospital_loading_data);
        }
        if (!mLoadingDialog.isAdded()) {
            mLoadingDialog.show(getFragmentManager(), "");
        }
    }

    protected void dissMissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isAdded()) {
            mLoadingDialog.dismiss();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面，以类名作为页面名称
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    public void setOnClickListener(View.OnClickListener onClickListener, @IdRes int... viewIds) {
        // Does nothing until onCreateView has returned a view, since the ids are looked up inside
        // it.
        if (getView() == null) {
            return;
        }
        for (int i = 0; i < viewIds.length; i++) {
            getView().findViewById(viewIds[i]).setOnClickListener(onClickListener);
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener, View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setOnClickListener(onClickListener);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels only the tagged request still in flight; a null tag means no reply is pending.
        if (mLoadDataTag != null) {
            OkHttpUtils.getInstance().cancelTag(mLoadDataTag);
        }
        super.onDestroy();
    }
}

/*
 * Sends a JSON POST for a caller and hands the parsed reply back through two listener interfaces.
 * getAdapterLoadData serializes the body with the app's shared Gson, appends the cached token to
 * the url, and tags the request with a timestamp string so onDestory can cancel it. The reply is
 * read as a BaseBean: code "200" goes to the success listener with its data field. Any other code
 * or a network failure goes to the error listener, and both are dropped once the activity is gone.
 * The caller's type, position and object come back unchanged, so one listener can tell requests
 * apart.
 */
package com.belbeza.yaya.utils;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.bean.BaseBean;
import com.belbeza.yaya.fragment.LoadingDialogFragment;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class OkUtils {

    private FragmentActivity mActivity;
    private OkUtils.OnGetLoadDataSucess onGetLoadDataSucess;
    private OkUtils.OnGetLoadDataError onGetLoadDataError;

    public OkUtils(FragmentActivity mActivity, OkUtils.OnGetLoadDataSucess onGetLoadDataSucess, OkUtils.OnGetLoadDataError onGetLoadDataError) {
        this.mActivity = mActivity;
        this.onGetLoadDataSucess = onGetLoadDataSucess;
        this.onGetLoadDataError = onGetLoadDataError;
    }

    private LoadingDialogFragment mLoadingDialog;
    private String mLoadDataTag;

    /**
     * Only the latest tag is kept, so a second call before the first reply leaves onDestory able
     * to cancel only the second. The token is concatenated onto url with no separator, so url must
     * already end where the token belongs.
     */
    public void getAdapterLoadData(int type,String url, Object data, int position, Object o) {
        mLoadDataTag = Tools.getStringFromCalendar();

        PostRequest postRequest = (PostRequest)OkHttpUtils.post(url+ CacheUtils.getString(mActivity,"token"))
                .postJson(MyApp.getGson().toJson(data));
        postRequest.tag(mLoadDataTag);

        postRequest.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                // Once the activity is gone or finishing, the reply is dropped before the tag is
                // cleared, and no listener runs.
                if(mActivity ==null || mActivity.isDestroyed() || mActivity.isFinishing())return;
                // Clearing the tag marks the request as finished, so onDestory has nothing to
                // cancel.
                mLoadDataTag = null;
                BaseBean baseBean = MyApp.getGson().fromJson(s, BaseBean.class);
                // A "200" code with no success listener falls to the else branch and reaches the
                // error listener instead.
                if ("200".equals(baseBean.getCode())&&onGetLoadDataSucess!=null) {
                    onGetLoadDataSucess.onGetLoadDataSucess(type,baseBean.getData(), position, o);
                } else {
                    if(onGetLoadDataError!=null){
                        onGetLoadDataError.onGetLoadDataError(type,new RuntimeException("error code is "+ baseBean.getCode()));
                    }
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                if(mActivity ==null || mActivity.isDestroyed() || mActivity.isFinishing())return;
                mLoadDataTag = null;
                if(onGetLoadDataError!=null){
                    onGetLoadDataError.onGetLoadDataError(type,e);
                }
            }
        });
    }

    /**
     * After this, mActivity is null, so any reply that still arrives stops at the guard in the
     * callbacks.
     */
    public void onDestory(){
        if(mLoadDataTag!=null){
            OkHttpUtils.getInstance().cancelTag(mLoadDataTag);
        }
        if(mActivity!=null)mActivity = null;
        if(onGetLoadDataSucess !=null) onGetLoadDataSucess = null;
        if(onGetLoadDataError!=null)onGetLoadDataError = null;
    }

    public interface OnGetLoadDataSucess {
        void onGetLoadDataSucess(int childAdapterPosition,JsonElement data, int position, Object o);
    }

    public interface OnGetLoadDataError {
        void onGetLoadDataError(int childAdapterPosition,Exception e);
    }

    /**
     * Creates the dialog once and shows it only when it is not already added; mActivity must be
     * set, so this must not be called after onDestory.
     */
    protected void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialogFragment.getInstance(R.string.activity_hospital_loading_data);
        }
        if(!mLoadingDialog.isAdded())mLoadingDialog.show(mActivity.getSupportFragmentManager(), "");
    }

    protected void dissMissLoadingDialog() {
        if (mLoadingDialog!=null&&mLoadingDialog.isAdded())mLoadingDialog.dismiss();
    }
}

/*
 * Settings screen that shows the app version and sends taps to About, the service agreement, a
 * version check and logout. The version check calls the base class's getLoadData with request code
 * GET_VERSION. Its result comes back in getLoadDataSucess or getLoadDateError, which compare the
 * server and local versions and may open the update dialog; that dialog's OK button opens the
 * download dialog. Logout deletes the saved config, clears the token and family id, closes the
 * main screen and opens message login. Tourist sessions hide the logout entry.
 */
package com.belbeza.yaya.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.bean.UpdateApkBean;
import com.belbeza.yaya.dataapi.DbMgr;
import com.belbeza.yaya.fragment.DownloadNewApkDialogFragment;
import com.belbeza.yaya.fragment.NormalDialogFragment;
import com.belbeza.yaya.fragment.RecordsFragment;
import com.belbeza.yaya.fragment.UpdateApkDialogFragment;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.belbeza.yaya.utils.appUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;

public class SettingActivity extends BaseAutoLayoutActivity implements View.OnClickListener {

    private RelativeLayout rl_us_set_version;
    private TextView tv_us_set_version;
    private TextView tv_us_set_about;
    private TextView tv_us_set_quit;
    /**
     * Request code passed to getLoadData; the success and error callbacks act only on results
     * tagged with this value.
     */
    private final static int GET_VERSION = 4;
    private TextView tv_set_ser;

    @Override
    protected int setRootView() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        this.findViewById(R.id.iv_title_icon_left).setOnClickListener(this);
        this.findViewById(R.id.iv_title_icon_right).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText("设置");
        // The stream is closed in the finally block even if decoding throws.
        InputStream logoIn = getResources().openRawResource(R.raw.bg_logo);
        try {
            ((ImageView) findViewById(R.id.iv_logo)).setImageBitmap(BitmapFactory.decodeStream(logoIn));
        } finally {
            Tools.closeCloseable(logoIn);
        }
        rl_us_set_version = (RelativeLayout) this.findViewById(R.id.rl_us_set_version);
        tv_us_set_version = (TextView) this.findViewById(R.id.tv_us_set_version);
        tv_us_set_about = (TextView) this.findViewById(R.id.tv_us_set_about);
        tv_us_set_quit = (TextView) this.findViewById(R.id.tv_us_set_quit);
        rl_us_set_version.setOnClickListener(this);
        tv_us_set_about.setOnClickListener(this);
        tv_us_set_quit.setOnClickListener(this);
        // Must run after tv_us_set_version has been looked up above, because setVersionCode writes
        // into it.
        setVersionCode();

        tv_set_ser = (TextView) this.findViewById(R.id.tv_set_ser);
        tv_set_ser.setText("服务使用协议");
        tv_set_ser.setOnClickListener(this);

        // 如果是游客模式
        if (CacheUtils.getString("isTourists").equals("YES")) {
            tv_us_set_quit.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected boolean monitorNetChange() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same simple class name, so the analytics page
        // span covers the time this screen is in the foreground.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_icon_left:
                finish();
                break;
            case R.id.rl_us_set_version:// 　获取并更新版本信息
                this.getLoadData(GET_VERSION, Constant.GET_NEW_VERSION);
                break;
            case R.id.tv_us_set_about://关于
                Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_set_ser://用户服务协议
                Intent intent1 = new Intent(this, AgreementActivity.class);
                startActivity(intent1);
                break;
            case R.id.tv_us_set_quit: //退出popwindow
                showIsQuitPopWindow();
                break;

        }
    }

    @Override
    protected void getLoadDataSucess(int requestCode, JsonElement response) {
        if (requestCode == GET_VERSION) {
            UpdateApkBean bean = MyApp.getGson().fromJson(response, UpdateApkBean.class);
            String versionName = bean.getVersionNum();
            String versionName_local = appUtils.getVersionName(this);
            //拆分版本号
            String[] versionNameSplit = versionName.split("\\.");
            String[] versionNameSplit_local = versionName_local.split("\\.");
            // Packs major, minor and patch into one int. For example, server "2.10.3" gives
            // 2*100000 + 10*1000 + 3 = 210003 and local "2.9.15" gives 209015.
            int bigVersion = Integer.parseInt(versionNameSplit[0]) * 100000 + Integer.parseInt(versionNameSplit[1]) * 1000 + Integer.parseInt(versionNameSplit[2]);
            int bigVersion_local = Integer.parseInt(versionNameSplit_local[0]) * 100000 + Integer.parseInt(versionNameSplit_local[1]) * 1000 + Integer.parseInt(versionNameSplit_local[2]);
            // Only a strictly higher server value opens the update dialog. An equal or lower value
            // shows the up-to-date toast.
            if (bigVersion > bigVersion_local) {
                showPopwindow(bean);
            } else {
                ToastUtils.showToast("当前是最新版本!");
            }
        }
    }

    @Override
    protected void getLoadDateError(int requestCode, Exception e) {
        if (requestCode == GET_VERSION) {
            ToastUtils.showToast("网络连接不可用, 获取当前最新版本失败! ");
        }
    }

    /**
     *     设置版本信息
     */
    private void setVersionCode() {
        String versionname = appUtils.getVersionName(this);
        // Any base URL containing this host gets the full "current version" text with the intranet
        // label; all other URLs show only "V" plus the version name.
        if (Constant.baseUrl.indexOf("company.example") >= 0) {
            tv_us_set_version.setText("当前版本: V" + versionname + "(内网版)");
        } else {
            tv_us_set_version.setText("V" + versionname);
        }
    }

    /**
     * 展示退出popwindow
     */

    private void showIsQuitPopWindow() {
        NormalDialogFragment normalDialogFragment = NormalDialogFragment.getInstance("确定要离开芽芽帮吗?", "确定", "点错了");
        normalDialogFragment.setOnPositiveClickListener(new NormalDialogFragment.OnPositiveClickListener() {
            @Override
            public void onPositiveClickListen() {
                // If deleting the config file or clearing the in-memory config throws, the flag is
                // stored as false and logout still continues below.
                try {
                    OkHttpUtils.getContext().deleteFile("app_config_info_bean.json");//删除本地配置文件
                    DbMgr.DbConfigInfoBean.clearConfigInfoBean();//清除内存中的配置信息
                } catch (Exception e) {
                    CacheUtils.putBoolean("delete_confinge", false);
                    e.printStackTrace();
                }
                Intent intent = new Intent(OkHttpUtils.getContext(), MessageLoginActivity.class);
                startActivity(intent);
                // Finishes and drops the static main-screen reference so the login flow starts
                // without it. It also flags RecordsFragment that user data changed.
                if (MainActivity.instance_main != null){
                    MainActivity.instance_main.finish();
                    MainActivity.instance_main = null;
                    RecordsFragment.userDataChanged = true;
                }
                // An empty token and fid -100 are the values SplashActivity checks on the next
                // launch; the empty token sends it to WelcomeActivity first.
                CacheUtils.putString(SettingActivity.this, "token", "");
                CacheUtils.putInteger("fid", -100);
                // Called after startActivity and before finish so this screen leaves with the
                // pophidden exit animation.
                overridePendingTransition(0, R.anim.pophidden_anim);
                finish();
            }
        });
        normalDialogFragment.show(getSupportFragmentManager(), "");
    }
    public void showPopwindow(UpdateApkBean dataBean) {//更新弹出窗口
        UpdateApkDialogFragment dialog = UpdateApkDialogFragment.getInstance(dataBean);
        // The listener is set after show, but it is only called when the user taps OK, so it is in
        // place by then.
        dialog.show(getSupportFragmentManager());
        //点击按钮回调
        dialog.setOnUpdataOkClickListener(new UpdateApkDialogFragment.OnUpdataOkClickListener() {
            @Override
            public void onUpdataOkClicked() {
                // With a null or empty download URL, OK only closes the prompt and nothing is
                // downloaded.
                if (TextUtils.isEmpty(dataBean.getDownLoadUrl())) {
                    return;
                }
                DownloadNewApkDialogFragment.getInstance(dataBean).show(getSupportFragmentManager());
            }
        });
    }
}

/*
 * Shows the family's profile (head image, name, medal icon, phone, registration date, level) and
 * brushing statistics, and lets the user change the head image and the name. onResume drives the
 * requests: each time it reloads the profile and the statistics and also sends any pending change.
 * A pending image is the local path in urlpath, set by onActivityResult after the photo screen
 * returns. A pending name is the copy in content, set when the popup's OK is tapped. Each update
 * clears its field and reloads the profile only on success, so a failed change stays pending and
 * is sent again on the next onResume.
 */
package com.belbeza.yaya.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.belbeza.yaya.R;
import com.belbeza.yaya.dataapi.ApiCallback;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.dataapi.ApiUtil;
import com.belbeza.yaya.dataapi.beans.FamilyInfoBean;
import com.belbeza.yaya.dataapi.beans.ScoreBrushInfoBean;
import com.belbeza.yaya.utils.BitmapUtils;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.lzy.okhttputils.model.HttpParams;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.io.InputStream;

/**
 * @function: 家庭信息
 */
public class FamilyInfoActivity extends BaseAutoLayoutActivity implements View.OnClickListener {
    private ImageView iv_family_title_image;
    private TextView tv_family_guidance_instrument;
    private ImageView iv_family_tiele;
    /**
     * Local path of a picked or cropped picture not yet uploaded; null means there is nothing to
     * upload.
     */
    private String urlpath;
    private TextView tv_family_table_score;
    private TextView tv_family_table_time;
    private TextView tv_family_table_day;
    private LinearLayout ll_family_name;
    private TextView tv_family_name;
    private LinearLayout ll_family_guidance_instrument;
    private TextView tv_family_phone_num;
    private TextView tv_family_registration_time;
    private TextView tv_family_health_level;
    /**
     * Family name waiting to be sent; null or blank means there is no pending rename.
     */
    private Editable content;

    @Override
    protected int setRootView() {
        return R.layout.activity_family_info;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        //主页面
        iv_family_title_image = (ImageView) findViewById(R.id.iv_family_title_image);
        tv_family_table_score = (TextView) findViewById(R.id.tv_family_table_score);
        tv_family_table_time = (TextView) findViewById(R.id.tv_family_table_time);
        tv_family_table_day = (TextView) findViewById(R.id.tv_family_table_day);
        ll_family_name = (LinearLayout) findViewById(R.id.ll_family_name);
        tv_family_name = (TextView) findViewById(R.id.tv_family_name);
        iv_family_tiele = (ImageView) findViewById(R.id.iv_family_tiele);
        ll_family_guidance_instrument = (LinearLayout) findViewById(R.id.ll_family_guidance_instrument);
        tv_family_guidance_instrument = (TextView) findViewById(R.id.tv_family_guidance_instrument);

        tv_family_phone_num = (TextView) findViewById(R.id.tv_family_phone_num);
        tv_family_registration_time = (TextView) findViewById(R.id.tv_family_registration_time);
        tv_family_health_level = (TextView) findViewById(R.id.tv_family_health_level);

        //头部
        findViewById(R.id.iv_title_icon_left).setOnClickListener(this);
        //设置背景
        FrameLayout fl = (FrameLayout) findViewById(R.id.fl_head_holder);
        Resources resources = getResources();
        // The raw image is decoded once into a bitmap for the header background, and the stream is
        // closed right after decoding.
        InputStream inputStream = resources.openRawResource(R.raw.us_title_bg);
        Bitmap bmp = BitmapFactory.decodeStream(inputStream);
        Tools.closeCloseable(inputStream);
        Drawable bg = new BitmapDrawable(bmp);
        fl.setBackground(bg);
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText("家庭信息");
        //家庭管理
        ImageView iv_us_user = (ImageView) findViewById(R.id.iv_title_icon_right);
        // Right title icon, which opens the family member screen when tapped.
        Bitmap bitmapFromRes = BitmapUtils.getBitmapFromRes(this, R.mipmap.icon_us);
        iv_us_user.setImageBitmap(bitmapFromRes);
        iv_us_user.setOnClickListener(this);

        //点击事件
        iv_family_title_image.setOnClickListener(this);
        ll_family_name.setOnClickListener(this);
        ll_family_guidance_instrument.setOnClickListener(this);
    }

    @Override
    protected boolean monitorNetChange() {
        return false;
    }

    /**
     * 集成umeng接口
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        //请求数据
        //1) 家庭基本信息
        requestFamilyInfo();
        //2) 点击头像更改
        if (urlpath != null) {
            // After the photo screen returns, onActivityResult runs before onResume, so urlpath is
            // already set when this check runs.
            updateFamilyHeadImage();
        }

        //3) 点击家庭名称更改
        if (content != null && !content.toString().trim().equals("")) {
            // A name whose earlier update failed is still held in content and is sent again here.
            updateFamilyName();
        }

        //4) 请求家庭刷牙统计
        requestScoreBrushInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_icon_left://点击返回
                finish();
                break;
            case R.id.iv_title_icon_right://点击家庭成员
                startActivity(new Intent(this,FamilyMemberActivity.class));
                break;
            case R.id.iv_family_title_image://点击头像
                Tools.hideSoftKeyBoard(this);
                // Request code 1003 is the only one onActivityResult handles.
                startActivityForResult(TakePhotoActivity.getIntentInstance(this,true,3),1003);
                overridePendingTransition(R.anim.push_bottom_in, 0);
                break;
            case R.id.ll_family_name:
                showIsQuitPopWindow();
                break;
            case R.id.ll_family_guidance_instrument://您的引导仪是？
                ToastUtils.showToast("功能暂未开放, 敬请期待~");
                break;
        }
    }

    //更新家庭头像并刷新
    private void updateFamilyHeadImage() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("file", new File(urlpath));
        ApiUtil.requestApi(ApiRequest.UPDATE_FAMILY_HEAD_IMG, httpParams, new ApiCallback<String>() {
            @Override
            public void onSuccess(String data) {
                ToastUtils.showToast("头像更新成功!");
                // Cleared before reloading so the next onResume does not upload the same picture
                // again.
                urlpath = null;
                requestFamilyInfo();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // urlpath is left set, so the upload is tried again on the next onResume.
                ToastUtils.showToast("网络连接不可用, 家庭头像更改失败! ");
            }
        });
    }

    //更新家庭名称并刷新
    private void updateFamilyName() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("Data", content.toString());
        ApiUtil.requestApi(ApiRequest.UPDATE_FAMILY_NAME, httpParams, new ApiCallback<String>() {
            @Override
            public void onSuccess(String data) {
                //更改了名称
                content = null;
                // The profile is fetched again so the name shown comes from the server.
                requestFamilyInfo();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                ToastUtils.showToast("网络连接不可用, 家庭名更改失败! ");
            }
        });
    }

    //请求家庭信息
    private void requestFamilyInfo() {
        // The profile request carries no parameters.
        ApiUtil.requestApi(ApiRequest.FAMILY_INFO, null, new ApiCallback<FamilyInfoBean>() {
            @Override
            public void onSuccess(FamilyInfoBean familyInfoBeen) {
                if (familyInfoBeen != null) {
                    String headImgUrl = familyInfoBeen.getHeadImgUrl();//头像地址
                    String familyName = familyInfoBeen.getFamilyName();//家庭名称
                    String title_img = familyInfoBeen.getTitle_img();//勋章图标
                    String phone = familyInfoBeen.getPhone();//手机号码
                    String createDt = familyInfoBeen.getCreateDt();//注册时间
                    int level = familyInfoBeen.getLevel();//健康档位

                    //图片处理
                    Glide.with(FamilyInfoActivity.this).load(headImgUrl)
                            .placeholder(R.mipmap.icon_normal_imag)
                            .error(R.mipmap.icon_normal_imag)//加载错误的图片
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .transform(new BitmapTransformation(FamilyInfoActivity.this) {
                                @Override
                                protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

                                    // Each loaded head image is cut into a circle before Glide
                                    // shows it in iv_family_title_image.
                                    return BitmapUtils.getCircleBitmap(toTransform);
                                }

                                @Override
                                public String getId() {
                                    // getId is the key Glide uses for this transformation when it
                                    // caches the transformed result.
                                    return "";
                                }

                            })
                            .into(iv_family_title_image);

                    tv_family_name.setText(familyName);

                    //图片处理
                    Glide.with(FamilyInfoActivity.this).load(title_img)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(iv_family_tiele);

                    tv_family_phone_num.setText(phone);
                    tv_family_registration_time.setText(createDt);
                    // The level is shown with a "Lv." prefix, so level 3 appears as "Lv.3".
                    tv_family_health_level.setText(String.valueOf("Lv." + level));
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                ToastUtils.showToast("网络连接不可用, 家庭信息获取失败! ");
            }
        });
    }

    //请求家庭刷牙统计
    private void requestScoreBrushInfo() {
        HttpParams headers = new HttpParams();
        // isFamily is sent as the string "1".
        headers.put("isFamily", String.valueOf(1));

        ApiUtil.requestApi(ApiRequest.SCORE_BRUSH_INFO, headers, new ApiCallback<ScoreBrushInfoBean.DataBean[]>() {
            @Override
            public void onSuccess(ScoreBrushInfoBean.DataBean[] data) {
                // Only the first element is read; an empty array fills all three fields with "0".
                if (data.length != 0) {
                    int score = data[0].getScore();
                    int spend = data[0].getSpend();
                    int runday = data[0].getRunday();

                    int hour;//时
                    int minute;//分

                    // spend is treated as seconds: 3725 gives 3725 / 3600 = 1 hour and (3725 %
                    // 3600) / 60 = 125 / 60 = 2 minutes, and the leftover 5 seconds are dropped.
                    hour = spend / 3600;
                    minute = (spend % 3600) / 60;

                    tv_family_table_score.setText(String.valueOf(score));
                    tv_family_table_time.setText(hour + "时" + minute + "分");
                    tv_family_table_day.setText(String.valueOf(runday));
                } else {
                    tv_family_table_score.setText("0");
                    // In the empty case the time field shows a plain "0" without the hour and
                    // minute units.
                    tv_family_table_time.setText("0");
                    tv_family_table_day.setText("0");
                }

            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                ToastUtils.showToast("网络连接不可用, 家庭刷牙统计获取失败! ");
            }
        });
    }

    /**
     * 点击家庭名时的弹窗
     */
    private void showIsQuitPopWindow() {
        View view = View.inflate(this, R.layout.faimly_name_popwindow, null);

        // Scales the inflated popup's sizes through the autolayout library before it is shown.
        AutoUtils.autoSize(view);

        // The popup fills the screen and is focusable so its EditText can take input;
        // ADJUST_RESIZE lets it resize when the soft keyboard opens.
        final PopupWindow mPw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPw.setFocusable(true);
        mPw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPw.setContentView(view);

        //区域遮罩, 此遮罩不影响外围视图
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Fades the whole activity window to 0.4 alpha while the popup is open; the dismiss
        // listener sets it back to 1.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);

        final EditText et_faimly_name = (EditText) view.findViewById(R.id.et_faimly_name);
        TextView tv_faimly_cancle = (TextView) view.findViewById(R.id.tv_faimly_cancle);
        TextView tv_faimly_ok = (TextView) view.findViewById(R.id.tv_faimly_ok);
        final TextView tv_family_tips = (TextView) view.findViewById(R.id.tv_family_tips);

        // The typed name is copied into content only when OK is tapped, so a cancelled edit is
        // not kept.

        tv_faimly_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input or text made only of spaces shows the tip, as in onResume.
                Editable name = et_faimly_name.getText();
                if (name == null || TextUtils.isEmpty(name.toString().trim())) {
                    tv_family_tips.setVisibility(View.VISIBLE);
                } else {
                    // A new Editable is built from the text, so content no longer tracks the
                    // popup's field after it closes.
                    content = Editable.Factory.getInstance().newEditable(name);
                    // The name is sent at once; content stays set until that request succeeds, so
                    // a failed rename is retried by onResume.
                    updateFamilyName();
                    mPw.dismiss();
                }
            }
        });
        tv_faimly_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPw.dismiss();
            }
        });

        //显示pw
        mPw.showAsDropDown(view);
        // Set after showing, yet it still runs on every later dismiss (OK, cancel or otherwise)
        // and restores the window alpha.
        mPw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //释放区域遮罩
                lp.alpha = 1F;
                getWindow().setAttributes(lp);
            }
        });
    }

    //拍照返回处理图片
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave urlpath as it was.
        if (resultCode != Activity.RESULT_OK) return;//返回的结果不为OK
        switch (requestCode) {
            case 1003:
                if (data != null) {
                    setPicToView(data);
                }else{
                    // An OK result with no Intent leaves no picture to upload.
                    urlpath = null;
                }
                break;
        }
    }

    //截取返回的图片
    private void setPicToView(Intent picdata) {

        // A content Uri is turned into a file path; without one, the path comes from the string
        // extra the photo screen sets after a camera capture and crop.
        Uri data = picdata.getData();
        //获取实际路径
        if (data != null) {
            urlpath = BitmapUtils.getRealFilePath(this, data);
        } else {
            urlpath = picdata.getStringExtra("take_camera_photo_crop_paht");
        }
    }
}

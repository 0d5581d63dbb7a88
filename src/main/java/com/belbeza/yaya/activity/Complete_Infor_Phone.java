/*
 * Collects a new member's profile after phone registration: avatar, nickname, birthday, sex and
 * handedness. Tapping a row opens a dialog, date picker or photo screen, and the choice is written
 * back into a label or field. Submitting sends the label texts, the two numeric choices and the
 * cached phone number and code to a create-family request. On success the returned id and token
 * are cached, and when an avatar path is held, a second request uploads that file under the
 * returned id. urlpath is set only by the photo result in onActivityResult, so the photo step must
 * finish before submit for the image to be sent.
 */
package com.belbeza.yaya.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;

import com.bumptech.glide.Glide;
import com.belbeza.yaya.R;
import com.belbeza.yaya.dataapi.ApiCallback;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.dataapi.ApiUtil;
import com.belbeza.yaya.dataapi.beans.CreateFamilyBean;
import com.belbeza.yaya.utils.BitmapUtils;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.DateUtils;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.belbeza.yaya.view.CircleImg;
import com.lzy.okhttputils.model.HttpParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Date;

/*手机注册完填写个人资料*/
public class Complete_Infor_Phone extends Activity implements View.OnClickListener {
    private LinearLayout ll_title_left;
    private ImageView iv_title_left2;
    private TextView tv_title_name;
    private CircleImg iv_complete_image;
    private LinearLayout ll_complete_image;
    private LinearLayout ll_complete_nickname;
    private LinearLayout ll_complete_birthday;
    private LinearLayout ll_complete_sex;
    private LinearLayout ll_complete_hand;
    private Button btn_complete;
    public TextView tv_nickname;
    public TextView tv_birth;
    public TextView tv_gender;
    public TextView tv_hand;
    /**
     * Sent as the "sex" parameter; stays 1 unless the sex dialog's second item is tapped.
     */
    private int sex = 1;// 1为男 2为女
    /**
     * Sent as "handedness"; stays 1 unless the hand dialog's second item is tapped.
     */
    private int handness = 1;// 1 为左手 2 为右手
    /**
     * Stays null until a photo result arrives; submitInfo uses null to skip the avatar upload and
     * finish at once.
     */
    private String urlpath;// 图片本地路径
    /**
     * Set from the create-family response and read by uploadImage, so the upload can only run
     * after that response.
     */
    private int fdId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_infor_phone);

        // initView must come after setContentView, since every findViewById lookup needs the
        // inflated layout.
        initView();
    }

    /**
     * 初始化加载控件
     */
    private void initView() {
        ll_title_left = (LinearLayout) this.findViewById(R.id.ll_title_left);
        iv_title_left2 = (ImageView) this.findViewById(R.id.iv_title_left2);
        tv_title_name = (TextView) this.findViewById(R.id.tv_title_name);
        iv_title_left2.setImageResource(R.mipmap.icon_back);
        tv_title_name.setText("添加成员");
        ll_title_left.setOnClickListener(this);

        iv_complete_image = (CircleImg) this.findViewById(R.id.iv_complete_image);
        ll_complete_image = (LinearLayout) this.findViewById(R.id.ll_complete_image);
        ll_complete_nickname = (LinearLayout) this.findViewById(R.id.ll_complete_nickname);
        ll_complete_birthday = (LinearLayout) this.findViewById(R.id.ll_complete_birthday);
        ll_complete_sex = (LinearLayout) this.findViewById(R.id.ll_complete_sex);
        ll_complete_hand = (LinearLayout) this.findViewById(R.id.ll_complete_hand);
        btn_complete = (Button) this.findViewById(R.id.btn_complete);
        tv_nickname = (TextView) this.findViewById(R.id.tv_nickName);
        tv_birth = (TextView) this.findViewById(R.id.tv_birth);
        tv_gender = (TextView) this.findViewById(R.id.tv_gender);
        tv_hand = (TextView) this.findViewById(R.id.tv_hand);

        // Both the avatar image and its row listen, and onClick routes both ids into the same
        // case.
        iv_complete_image.setOnClickListener(this);
        ll_complete_image.setOnClickListener(this);
        ll_complete_nickname.setOnClickListener(this);
        ll_complete_birthday.setOnClickListener(this);
        ll_complete_sex.setOnClickListener(this);
        ll_complete_hand.setOnClickListener(this);
        btn_complete.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so each visible stretch of this page is reported as one
        // page view.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());     //统计页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_left:
                finish();
                break;

            case R.id.iv_complete_image://更换头像
            case R.id.ll_complete_image:
                Tools.hideSoftKeyBoard(this);
                // Request code 1003 is the one onActivityResult checks to route the photo result
                // into setPicToView.
                startActivityForResult(TakePhotoActivity.getIntentInstance(Complete_Infor_Phone.this, true, 3),
                        1003);//启自定义照片对话框
                overridePendingTransition(R.anim.push_bottom_in, 0);
                break;

            case R.id.ll_complete_nickname://昵称

                // A new EditText is built on each tap and kept final so the positive-button
                // callback can read it; cancel leaves the previous nickname unchanged.
                final EditText ed_nickname = new EditText(this);
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("请输入昵称")
                        .setView(ed_nickname)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Trimming means input of only spaces sets an empty nickname,
                                // which submitInfo then treats as not filled in.
                                tv_nickname.setText(ed_nickname.getText().toString().trim());
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;

            case R.id.ll_complete_birthday://生日
                // 弹窗日期选择器
                DatePicker picker = new DatePicker(Complete_Infor_Phone.this, 0);
                picker.setRangeStart(1940, 1, 1);// 设置起始日期
                // The substrings rely on the formatted string starting with a year-month-day
                // layout: characters 0-3 give the year, 5-6 the month, 8-9 the day, so the picker
                // cannot go past today.
                String date = DateUtils.dateToStr(new Date());
                String year = date.substring(0, 4);
                String month = date.substring(5, 7);
                String day = date.substring(8, 10);

                picker.setRangeEnd(Integer.valueOf(year), Integer.valueOf(month),
                        Integer.valueOf(day.trim()));// 设置结束时间
                // The preselected day has to lie within the start and end range set above.
                picker.setSelectedItem(2008, 6, 6);// 设置当前选中
                picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        // 显示选中日期
                        tv_birth.setText(year + "-" + month + "-" + day);
                    }
                });
                picker.show();// 弹出以dialog形式展现的选择器
                break;

            case R.id.ll_complete_sex://性别

                // Item 0 shows as checked, but sex and the label change only when an item is
                // tapped; cancel keeps sex at its current value and the label as it was.
                new AlertDialog.Builder(this).setSingleChoiceItems(new String[]{"男", "女"}, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            tv_gender.setText("男");
                            sex = 1;
                        }
                        if (which == 1) {
                            tv_gender.setText("女");
                            sex = 2;
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();
                break;

            case R.id.ll_complete_hand://惯用手
                new AlertDialog.Builder(this).setSingleChoiceItems(new String[]{"左手", "右手"}, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            tv_hand.setText("左手");
                            handness = 1;
                        }
                        if (which == 1) {
                            tv_hand.setText("右手");
                            handness = 2;
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();
                break;

            case R.id.btn_complete://访问接口获取fdid 并将头像上传
                submitInfo();
                break;

            default:
                break;
        }
    }

    private void submitInfo() {
        // Each of the four labels must hold some text before a request is sent; one toast covers
        // every empty case.
        if (tv_nickname.getText().toString().length() == 0
                || tv_birth.getText().toString().length() == 0
                || tv_gender.getText().toString().length() == 0
                || tv_hand.getText().toString().length() == 0) {
            ToastUtils.showToast("昵称未填写~");

        } else {
            // Phone number and code are read from values cached under these keys before this
            // screen opens.
            String phone_number = CacheUtils.getString(Complete_Infor_Phone.this, "phone_number");
            String code = CacheUtils.getString(Complete_Infor_Phone.this, "code");
            String nickname = tv_nickname.getText().toString();
            String birth = tv_birth.getText().toString();

            HttpParams params = new HttpParams();
            params.put("phone", phone_number);
            params.put("pwd", phone_number);
            params.put("name", nickname);
            params.put("brithday", birth);
            params.put("sex", String.valueOf(sex));
            params.put("handedness", String.valueOf(handness));
            params.put("code", code);

            ApiUtil.requestApi(ApiRequest.CREATE_FAMILY_BEAN_API_REQUEST, params, new ApiCallback<CreateFamilyBean>() {
                @Override
                public void onSuccess(CreateFamilyBean result) {
                    // The id and token are cached before any upload starts, so they stay stored
                    // even if the avatar upload later fails.
                    fdId = result.getFdId();
                    String token = result.getUserToken();
                    CacheUtils.putInteger(Complete_Infor_Phone.this, "fdId", fdId);
                    CacheUtils.putString(Complete_Infor_Phone.this, "token", token);
                    // Disabling the button after success stops a second create request for the
                    // same phone.
                    btn_complete.setEnabled(false);
                    btn_complete.setBackgroundColor(Color.parseColor("#1cc2b4"));

                    // With an avatar path, finish waits for uploadImage's success; without one the
                    // screen finishes at once. In both cases the success toast and the
                    // MainActivity start below run immediately, not after the upload.
                    if (urlpath != null) {
                        ToastUtils.showToast("头像上传中...");
                        uploadImage();// 上传图片
                    } else {
                        finish();
                    }

                    ToastUtils.showToast("注册成功!");

                    startActivity(new Intent(Complete_Infor_Phone.this, MainActivity.class));
                }

                @Override
                public void onError(String code, String msg) {
                    ToastUtils.showToast("注册失败，请稍后重试！");
                }
            });

        }
    }

    private void uploadImage() {
        HttpParams params = new HttpParams();
        // fdId must already hold the id from the create response; it is sent as a string under
        // "fdid".
        params.put("fdid", String.valueOf(fdId));
        // urlpath is the local path stored by setPicToView, attached under "file".
        params.put("file", new File(urlpath));
        ApiUtil.requestApi(ApiRequest.UPDATE_FAMAILY_DETIAL_HEADING_FILE, params, new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                finish();
            }

            @Override
            public void onError(String code, String msg) {
                // On failure the screen stays open, since finish runs only in onSuccess.
                ToastUtils.showToast("网络连接不可用, 头像上传失败! ");
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the photo request's result is handled; a null intent, as when the photo screen
        // returns nothing, leaves the current avatar and urlpath as they were.
        if (requestCode == 1003) {
            if (data != null) {
                setPicToView(data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setPicToView(Intent picdata) {
        // A content Uri is resolved to a file path; otherwise the path comes from the named string
        // extra, which is null if that extra is absent. Glide then shows the chosen image in the
        // round avatar view.
        if (picdata.getData() != null) {
            urlpath = BitmapUtils.getRealFilePath(this, picdata.getData());
        } else {
            urlpath = picdata.getStringExtra("take_camera_photo_crop_paht");
        }
        Glide.with(this).load(urlpath).into(iv_complete_image);
    }

}

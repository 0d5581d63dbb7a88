/*
 * Collects a new family member's name, birthday, sex, handedness and an optional avatar, then
 * sends them to the server by one of two paths. On save, the form is checked and the cached
 * isUnionId value picks the path. Empty or "NO" adds a member to the current family; any other
 * value registers a new family using the intent's unionid and the cached phone and code. If
 * onActivityResult supplied a photo path, either success goes on to upload the avatar. The chain
 * ends by finishing, sometimes after opening MainActivity, and one loading dialog instance is
 * shown before the request and dismissed at each end.
 */
package com.belbeza.yaya.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.belbeza.yaya.R;
import com.belbeza.yaya.dataapi.ApiCallback;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.dataapi.ApiUtil;
import com.belbeza.yaya.dataapi.beans.AddNewFaimilyMember_Bean;
import com.belbeza.yaya.dataapi.beans.CreateFamilyBean;
import com.belbeza.yaya.fragment.EntranceFragment;
import com.belbeza.yaya.fragment.LoadingDialogFragment;
import com.belbeza.yaya.fragment.RecordsFragment;
import com.belbeza.yaya.utils.BitmapUtils;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.DateUtils;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.lzy.okhttputils.model.HttpParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

public class AddFamilyMemberActivity extends BaseAutoLayoutActivity implements View.OnClickListener {

    private ImageView iv_family_title_image;
    private EditText et_add_family_name;
    private TextView tv_add_family_birthday;
    private RadioButton rb_add_family_boy;
    private RadioButton rb_add_family_girl;
    private RadioButton rb_add_family_left;
    private RadioButton rb_add_family_right;
    /**
     * Local file path of the chosen avatar. It stays null until a photo result arrives, and while
     * it is null every success path skips the upload.
     */
    private String urlpath;
    private TextView tv_title_right;
    /**
     * Cached flag read once in initData. On save it chooses between adding a member and
     * registering a family, and after an add it decides whether MainActivity is opened.
     */
    private String isUnionId;
    private String phone_number;
    private String code;
    private String mUnionId;
    /**
     * Created once with the activity and reused. The isAdded checks around show and dismiss keep
     * it from being shown twice or dismissed while not showing.
     */
    private LoadingDialogFragment mSubmitInfoDialog = LoadingDialogFragment.getInstance(R.string.up_data);

    @Override
    protected void initView() {
        findViewById(R.id.iv_title_icon_left).setOnClickListener(this);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        tv_title_right.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_title_icon_right).setVisibility(View.GONE);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("添加成员");
        tv_title_right.setText("保存");
        tv_title_right.setOnClickListener(this);
        View backView = findViewById(R.id.fl_title_holder);
        InputStream bgStream = getResources().openRawResource(R.raw.add_member_title_bg);
        // The stream is closed in finally, so it is released even if decoding or setBackground
        // throws.
        try {
            backView.setBackground(new BitmapDrawable(BitmapFactory.decodeStream(bgStream)));
        } finally {
            Tools.closeCloseable(bgStream);
        }
        iv_family_title_image = (ImageView) findViewById(R.id.iv_family_title_image);
        et_add_family_name = (EditText) findViewById(R.id.et_add_family_name);
        tv_add_family_birthday = (TextView) findViewById(R.id.tv_add_family_birthday);
        iv_family_title_image.setOnClickListener(this);
        tv_add_family_birthday.setOnClickListener(this);
        et_add_family_name.setOnClickListener(this);

        rb_add_family_boy = (RadioButton) findViewById(R.id.rb_add_family_boy);
        rb_add_family_girl = (RadioButton) findViewById(R.id.rb_add_family_girl);
        rb_add_family_left = (RadioButton) findViewById(R.id.rb_add_family_left);
        rb_add_family_right = (RadioButton) findViewById(R.id.rb_add_family_right);
        // These defaults give each radio pair a starting value. The save handler maps boy to sex 1
        // and right to handedness 2.
        rb_add_family_boy.setChecked(true);
        rb_add_family_right.setChecked(true);
        Tools.showSoftInputFromWindow(AddFamilyMemberActivity.this, et_add_family_name);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // unionid comes from the launching intent and the other three values from the cache. All
        // four are read once here and used only when save is clicked.
        mUnionId = getIntent().getStringExtra("unionid");
        isUnionId = CacheUtils.getString("isUnionId");
        phone_number = CacheUtils.getString("phone_number");
        code = CacheUtils.getString("code");
    }

    @Override
    protected int setRootView() {
        return R.layout.activity_add_family_member;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_icon_left:
                // The title-bar back icon and the hardware back key both go through toFinish.
                toFinish();
                break;
            case R.id.iv_family_title_image:
                Tools.hideSoftKeyBoard(this);
                // Before the photo screen opens, the keyboard is hidden and the name field made
                // non-focusable; clicking the name field later shows the keyboard again.
                et_add_family_name.setFocusable(false);
                et_add_family_name.setFocusableInTouchMode(false);
                Intent photoIntent = TakePhotoActivity.getIntentInstance(this,
                        true, 3);
                // onActivityResult checks for this request code, 1003, before reading the picked
                // photo.
                startActivityForResult(photoIntent, 1003);
                overridePendingTransition(R.anim.push_bottom_in, 0);
                break;
            case R.id.et_add_family_name:
                Tools.showSoftInputFromWindow(AddFamilyMemberActivity.this, et_add_family_name);
                break;
            case R.id.tv_add_family_birthday:  // 日期选择器
                et_add_family_name.setFocusable(false);
                et_add_family_name.setFocusableInTouchMode(false);
                Tools.hideSoftKeyBoard(this);
                DatePicker picker = new DatePicker(this, 0);
                // The selectable range runs from 1 Jan 1940 to today, with today's year, month and
                // day cut from the formatted date string below.
                picker.setRangeStart(1940, 1, 1);//开始日期
                // This relies on dateToStr putting the year at index 0-3, the month at 5-6 and the
                // day at 8-9. Any other layout makes Integer.valueOf throw NumberFormatException.
                String date2Str = DateUtils.dateToStr(new Date());
                String substring = date2Str.substring(0, 4);
                String substring1 = date2Str.substring(5, 7);
                String substring2 = date2Str.substring(8, 10);
                picker.setRangeEnd(Integer.valueOf(substring), Integer.valueOf(substring1), Integer.valueOf(substring2.trim()));//结束日期
                // The picker opens at 2008-06-06. The picked value is written into the birthday
                // text as year-month-day, and that text is what save submits.
                picker.setSelectedItem(2008, 6, 6);
                picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        tv_add_family_birthday.setText(year + "-" + month + "-" + day);
                    }
                });
                picker.show();
                break;
            case R.id.tv_title_right:    // 保存
                // The bean is used here only to turn the radio states into numbers: sex 1 for boy
                // and 2 for girl, handedness 1 for left and 2 for right.
                AddNewFaimilyMember_Bean faimilyMember_Bean = new AddNewFaimilyMember_Bean();
                if (rb_add_family_boy.isChecked()) {
                    faimilyMember_Bean.setSex(1);
                }
                if (rb_add_family_girl.isChecked()) {
                    faimilyMember_Bean.setSex(2);
                }
                if (rb_add_family_left.isChecked()) {
                    faimilyMember_Bean.setHandedness(1);
                }
                if (rb_add_family_right.isChecked()) {
                    faimilyMember_Bean.setHandedness(2);
                }
                String inputName = et_add_family_name.getText().toString().trim();
                String familyBirthday = tv_add_family_birthday.getText().toString().trim();
                String sex = String.valueOf(faimilyMember_Bean.getSex());
                String handedness = String.valueOf(faimilyMember_Bean.getHandedness());
                // Name and birthday must both be non-blank after trimming; otherwise a toast is
                // shown and nothing is sent.
                if (!et_add_family_name.getText().toString().trim().equals("") &&
                        !tv_add_family_birthday.getText().toString().trim().equals("")) {
                    // 都填完了
                    tv_title_right.setClickable(false);
                    if (mSubmitInfoDialog != null && !mSubmitInfoDialog.isAdded()) {
                        // 如果dialog不为空, 并且没有显示加载的dialog
                        mSubmitInfoDialog.show(
                                getSupportFragmentManager(), "");
                    }
                    // Save was made unclickable above, which blocks a second submit while the
                    // request runs; each onError handler makes it clickable again. For example, an
                    // isUnionId of empty or "NO" calls submitAddFamilyMember, and any other value
                    // calls submitCompeteMember.
                    if (TextUtils.isEmpty(isUnionId)) {
                        submitAddFamilyMember(inputName, familyBirthday, sex, handedness);
                    } else {
                        if ("NO".equals(isUnionId)) {
                            submitAddFamilyMember(inputName, familyBirthday, sex, handedness);
                        } else {
                            submitCompeteMember(mUnionId, phone_number, code, inputName, familyBirthday, sex, handedness);
                        }
                    }
                } else {
                    ToastUtils.showToast("信息没有填完整呀~");
                }
                break;
        }
    }

    private void toFinish() {
        // When the cached fid equals -100, leaving this screen also blanks the cached token before
        // finishing; any other fid leaves the token untouched.
        if (-100 == CacheUtils.getInt("fid")) {
            CacheUtils.putString("token", "");
        }
        finish();
    }

    /**
     * Guarded by isAdded, so it can be called from several callbacks, or when the dialog never
     * showed, without error.
     */
    private void disMissSubmitInfoDialog() {
        if (mSubmitInfoDialog != null && mSubmitInfoDialog.isAdded()) {
            mSubmitInfoDialog.dismiss();
        }
    }

    /**
     * 提交成员信息
     */
    private void submitAddFamilyMember(String inputName, String familyBirthday, String sex, String handedness) {
        HttpParams params = new HttpParams();
        params.put("name", inputName);
        params.put("birthday", familyBirthday);
        params.put("sex", sex); //性别 1表示男 2表示女
        params.put("handedness", handedness);//利手 1表示左 2表示右
        ApiUtil.requestApi(ApiRequest.ADD_FAMILY_MEMBER, params, new ApiCallback<String>() {
            @Override
            public void onSuccess(String addFamilyMember) {
                // Both fragments' static flags are set so they can tell that user data changed,
                // and RESULT_OK tells the caller a member was added.
                RecordsFragment.userDataChanged = true;
                EntranceFragment.userDataChanged = true;
                setResult(RESULT_OK);
                // On this path isUnionId is always either empty or "NO". If empty, upload the
                // avatar with true (so MainActivity is not opened) or simply finish. If "NO",
                // upload with false so MainActivity opens afterwards, or show success and open
                // MainActivity directly.
                if (TextUtils.isEmpty(isUnionId)) {
                    if (urlpath != null) {
                        ToastUtils.showToast("头像上传中...");
                        // The server's response string is passed on as the member id for the
                        // avatar upload.
                        updateHeadImg(addFamilyMember, true);
                    } else {
                        disMissSubmitInfoDialog();
                        finish();
                    }
                } else {
                    if (urlpath != null) {
                        ToastUtils.showToast("头像上传中...");
                        updateHeadImg(addFamilyMember, false);
                    } else {
                        disMissSubmitInfoDialog();
                        ToastUtils.showToast("添加成员成功!");
                        startActivity(new Intent(AddFamilyMemberActivity.this, MainActivity.class));
                        finish();
                    }
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // Making save clickable again lets the user retry, and the activity stays open
                // with its inputs intact.
                tv_title_right.setClickable(true);
                disMissSubmitInfoDialog();
                ToastUtils.showToast("网络连接不可用, 成员添加失败! ");
            }
        });
    }

    /**
     * Registers a new family from the unionid and the cached phone and code, sending the member's
     * details in the same request.
     */
    private void submitCompeteMember(String unionId, String phoneNumber, String code,
                                     String inputName, String familyBirthday, String sex, String
                                             handedness) {
        HttpParams params = new HttpParams();
        params.put("unionid", unionId);
        params.put("phone", phoneNumber);
        params.put("pwd", phoneNumber);
        params.put("code", code);
        params.put("name", inputName);  //成员名称
        params.put("brithday", familyBirthday);  //成员生日日期
        params.put("sex", String.valueOf(sex));  //成员性别
        params.put("handedness",
                String.valueOf(handedness));   //利手
        ApiUtil.requestApi(ApiRequest.CREATE_FAMILY_BEAN_API_REQUEST,
                params, new ApiCallback<CreateFamilyBean>() {
            @Override
            public void onSuccess(CreateFamilyBean bean) {
                int user = bean.getFdId();
                String userToken = bean.getUserToken();
                // The new fdId and user token are cached before the avatar upload, and the same
                // fdId becomes the upload's fdid.
                CacheUtils.putInteger(AddFamilyMemberActivity.this, "fid", user);
                CacheUtils.putString(AddFamilyMemberActivity.this, "token", userToken);
                if (urlpath != null) {
                    ToastUtils.showToast("头像上传中...");
                    updateHeadImg(String.valueOf(user), false);
                } else {
                    disMissSubmitInfoDialog();
                    ToastUtils.showToast("注册成功!");
                    startActivity(new Intent(AddFamilyMemberActivity.this, MainActivity.class));
                    finish();
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                tv_title_right.setClickable(true);
                disMissSubmitInfoDialog();
                ToastUtils.showToast("注册失败，请稍后重试！");
            }
        });
    }

    /**
     * 上传头像
     *
     * @param fdId                  成员id
     * @param submitAddFamilyMember 为true时上传完成后不跳转主页
     */
    private void updateHeadImg(String fdId, final boolean submitAddFamilyMember) {
        HttpParams params = new HttpParams();
        params.put("fdid", fdId);
        // urlpath is non-null here, because each caller checks it before calling.
        params.put("headimg", new File(urlpath));
        ApiUtil.requestApi(ApiRequest.UPDATE_FAMILY_DETAIL_HEADIMG,
                params, new ApiCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Success and failure both dismiss the dialog and finish; when the upload fails
                // the member already exists, so only the avatar is lost.
                disMissSubmitInfoDialog();
                if (!submitAddFamilyMember) {
                    ToastUtils.showToast("注册成功!");
                    startActivity(new Intent(AddFamilyMemberActivity.this, MainActivity.class));
                }
                finish();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                disMissSubmitInfoDialog();
                ToastUtils.showToast("网络连接不可用, 头像更改失败! ");
                // On failure the flag works the same way: false still opens MainActivity so the
                // user carries on into the app.
                if (!submitAddFamilyMember) {
                    startActivity(new Intent(AddFamilyMemberActivity.this, MainActivity.class));
                }
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, and results without data, leave urlpath and the avatar view
        // unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 1003) {
            setPicToView(data);
        }
    }

    private void setPicToView(Intent picdata) {
        // A content URI is resolved to a file path. Without one, the crop-path string extra is
        // used instead, and that is null when the extra is absent.
        if (picdata.getData() != null) {
            urlpath = BitmapUtils.getRealFilePath(this, picdata.getData());
        } else {
            urlpath = picdata.getStringExtra("take_camera_photo_crop_paht");
        }
        // The file is loaded and the transformation crops each bitmap to a circle, ignoring the
        // requested output size.
        Glide.with(AddFamilyMemberActivity.this).load(urlpath)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .transform(new BitmapTransformation(AddFamilyMemberActivity.this) {
                    @Override
                    protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
                                               int outWidth,
                                               int outHeight) {
                        return BitmapUtils.getCircleBitmap(toTransform);
                    }

                    @Override
                    public String getId() {
                        return "";
                    }
                }).into(iv_family_title_image);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through toFinish, so the token rule there also
        // applies to hardware back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.toFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

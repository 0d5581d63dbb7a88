/*
 * Shows the family's members in a Gallery carousel and lets the user edit the selected member's
 * name, gender, handedness, birthday and avatar, or add and delete members. intMemeber fetches the
 * whole member list into mData, then posts message 7 to the handler, which rebuilds the gallery
 * adapter and restores the selection. The gallery's selection listener fills the detail fields and
 * stats for the member at selectedPostition. Avatar, detail and delete requests send the selected
 * member's fdid and reload the list through intMemeber on success, so the screen always redraws
 * from server data. selectedPostition is the shared index into mData that every request depends
 * on.
 */
package com.belbeza.yaya.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belbeza.yaya.R;
import com.belbeza.yaya.bean.GalleryModel;
import com.belbeza.yaya.dataapi.ApiCallback;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.dataapi.ApiUtil;
import com.belbeza.yaya.dataapi.beans.GetFamilyDetailsByFIdBean;
import com.belbeza.yaya.fragment.EntranceFragment;
import com.belbeza.yaya.fragment.NormalDialogFragment;
import com.belbeza.yaya.fragment.RecordsFragment;
import com.belbeza.yaya.utils.BitmapUtils;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.DateUtils;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.lzy.okhttputils.model.HttpParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 家庭成员信息
 */
public class FamilyMemberActivity extends BaseAutoLayoutActivity implements View.OnClickListener {

    /**
     * Request code for TakePhotoActivity; onActivityResult matches it through the literal case 3.
     */
    private static final int REQUEST_IMAGE = 3;
    private PictureAdapter adapter;
    /**
     * Server member list, null until the first successful fetch; positions line up with the
     * gallery positions and with list.
     */
    private ArrayList<GetFamilyDetailsByFIdBean> mData;
    /**
     * Built from mData on each refresh, index for index; the selection listener reads the nickname
     * from here.
     */
    private List<GalleryModel> list;
    /**
     * Index into mData of the selected member. It is set by the gallery listener, moved to the
     * last entry by intMemeber(true) and reset to 0 after a delete; the update and delete requests
     * read it.
     */
    private int selectedPostition;
    /**
     * File path of the picked or cropped avatar, set in setPicToView just before updateHeadImg
     * uploads it.
     */
    private String urlpath;
    /**
     * Views of the choice popup; showPopwindow reassigns all of them on every call.
     */
    private TextView tv_top;
    private TextView tv_bottom;
    private LinearLayout ll_top;
    private LinearLayout ll_bottom;
    private LinearLayout ll_cancell;
    private ImageButton ib_top;
    private ImageButton ib_bottom;
    private View view;
    private TextView tv_gender;
    private TextView tv_handness;
    private TextView tv_nickName;
    private TextView tv_birthday;
    private Gallery gallery;
    private TextView btn_dele_memeber;
    private TextView tv_family_table_score;
    private TextView tv_family_table_time;
    private TextView tv_family_table_day;

    /**
     * Created while the activity is constructed, so it runs on that thread's looper; it also runs
     * the popup's delayed update tasks.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            //处理内部消息， 见intMemeber()的调用
            if (msg.what == 7) {
                // The delete button shows only when more than one member exists, so the last
                // member cannot be removed from this screen.
                if (mData.size() > 1) {
                    btn_dele_memeber.setVisibility(View.VISIBLE);
                } else {
                    btn_dele_memeber.setVisibility(View.GONE);
                }
                // String concatenation turns a null headimg into the text "null" for the
                // GalleryModel.
                list = new ArrayList<>();
                for (int i = 0; i < mData.size(); i++) {
                    list.add(new GalleryModel(mData.get(i).getHeadimg() + "", mData.get(i).getName()));
                }
                // A fresh adapter on every refresh; setSelection restores selectedPostition, which
                // is the last entry after an add and 0 after a delete.
                adapter = new PictureAdapter();
                gallery.setAdapter(adapter);
                gallery.setSelection(selectedPostition);
                gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        int score;
                        int score_time;
                        int runday;
                        if (mData.size() != 0) {

                            // Shows stats from each entry whose fdid equals that of the selected
                            // position; with duplicate fdids the last match wins.
                            for (int i = 0; i < mData.size(); i++) {
                                if (mData.get(i).getFdid() == mData.get(position).getFdid()) {
                                    score = mData.get(i).getScore();
                                    score_time = mData.get(i).getSpend();
                                    runday = mData.get(i).getRunday();

                                    // Spend is in seconds; 5000 gives 5000/3600 = 1 hour and (5000
                                    // % 3600)/60 = 1400/60 = 23 minutes, and leftover seconds are
                                    // dropped.
                                    int h = score_time / 3600;
                                    int m = (score_time % 3600) / 60;
                                    tv_family_table_score.setText(String.valueOf(score));
                                    tv_family_table_time.setText(h + "时" + m + "分");
                                    tv_family_table_day.setText(String.valueOf(runday));
                                }
                            }
                        }

                        // The adapter draws this position larger; selectedPostition is what later
                        // requests act on.
                        adapter.setSelectItem(position);
                        selectedPostition = position;
                        if (mData.size() <= 1) {
                            btn_dele_memeber.setVisibility(View.GONE);
                        } else {
                            btn_dele_memeber.setVisibility(View.VISIBLE);
                        }
                        tv_nickName.setText(list.get(position).getText());
                        tv_birthday.setText(mData.get(position).getBirthday());
                        // Sex 1 shows male and any other value female; Handedness 2 shows right
                        // and anything else left, matching the codes the popup sends.
                        if (mData.get(position).getSex() == 1) {
                            tv_gender.setText("男");
                        } else {
                            tv_gender.setText("女");
                        }
                        if (mData.get(position).getHandedness() == 2) {
                            tv_handness.setText("右手");
                        } else {
                            tv_handness.setText("左手");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected int setRootView() {
        return R.layout.activity_family_member;
    }

    @Override
    protected int hasCustumTitle() {
        return -1;
    }

    @Override
    protected boolean monitorNetChange() {
        return false;
    }


    @Override
    protected void initView() {
        // Binds the detail fields and sends the edit, back, add and delete clicks to onClick.
        tv_family_table_score = (TextView) findViewById(R.id.tv_family_table_score);
        tv_family_table_time = (TextView) findViewById(R.id.tv_family_table_time);
        tv_family_table_day = (TextView) findViewById(R.id.tv_family_table_day);
        findViewById(R.id.tv_change_icon).setOnClickListener(this);
        findViewById(R.id.tv_chang_nickname).setOnClickListener(this);
        findViewById(R.id.tv_chang_gender).setOnClickListener(this);
        findViewById(R.id.tv_change_handness).setOnClickListener(this);
        findViewById(R.id.tv_chang_birthday).setOnClickListener(this);
        tv_nickName = (TextView) findViewById(R.id.tv_nickName);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        tv_handness = (TextView) findViewById(R.id.tv_handness);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_add).setOnClickListener(this);

        // The header background is decoded from a raw resource, and finally closes the stream even
        // if decoding throws.
        InputStream bgStream = getResources().openRawResource(R.raw.us_title_bg);
        try {
            findViewById(R.id.fl_holder).setBackground(new BitmapDrawable(BitmapFactory.decodeStream(bgStream)));
        } finally {
            Tools.closeCloseable(bgStream);
        }
        btn_dele_memeber = (TextView) findViewById(R.id.btn_dele_memeber);
        gallery = (Gallery) findViewById(R.id.gallery);
        btn_dele_memeber.setOnClickListener(FamilyMemberActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // First load without forcing a selection, so the gallery opens on selectedPostition, which
        // starts at 0.
        intMemeber(false);
    }

    /**
     * Requests all members with no parameters. When addNewMember is true, selection moves to the
     * last returned entry before the handler rebuilds the gallery.
     */
    private void intMemeber(final boolean addNewMember) {
        ApiUtil.requestApi(ApiRequest.GET_FAMILY_DETAILS_BY_F_ID, null, new ApiCallback<GetFamilyDetailsByFIdBean[]>() {
            @Override
            public void onSuccess(GetFamilyDetailsByFIdBean[] result) {

                // Reuses and clears the list so that repeated reloads don't pile up duplicates.
                if (mData == null) {
                    mData = new ArrayList<>();
                } else {
                    mData.clear();
                }
                for (int i = 0; i < result.length; i++) {
                    mData.add(result[i]);
                }
                if (addNewMember) {
                    selectedPostition = mData.size() - 1;
                }
                Message mes = new Message();
                mes.what = 7;
                // handler is null after onDestroy, so a response arriving late posts nothing.
                if (handler != null) {
                    handler.sendMessage(mes);
                }
            }

            @Override
            public void onError(String code, String message) {
                // On failure mData is left as it was and only a toast is shown.
                ToastUtils.showToast("网络连接不可用, 家庭成员获取失败! ");
            }
        });
    }

    /**
     * 更新成员资料
     */
    private void updateInFor(String key, String value) {
        // Sends one column/value pair (key is a column such as "Sex" or "Name") for the selected
        // member, with fdid 0 when no members are loaded. On success the whole list is reloaded.
        int fdid = 0;
        if (mData != null && mData.size() != 0) {
            fdid = mData.get(selectedPostition).getFdid();
        }
        HttpParams params = new HttpParams();
        params.put("fdid", String.valueOf(fdid));
        params.put("cols", key);
        params.put("vals", value);
        ApiUtil.requestApi(ApiRequest.UPDATE_FD, params, new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                intMemeber(false);
            }

            @Override
            public void onError(String code, String message) {
                ToastUtils.showToast("网络连接不可用, 更新家庭成员信息失败! ");
            }
        });
    }

    /**
     * 更新成员头像
     */
    private void updateHeadImg(int postition) {
        // Uploads the file at urlpath as the "headimg" parameter for the member at postition, then
        // reloads the list on success.
        if (mData == null) {
            return;
        }
        int fdid = mData.get(postition).getFdid();
        HttpParams params = new HttpParams();
        params.put("fdid", String.valueOf(fdid));
        params.put("headimg", new File(urlpath));
        ApiUtil.requestApi(ApiRequest.UPDATE_FAMILY_DETAIL_HEADIMG, params, new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ToastUtils.showToast("更新头像成功！");
                intMemeber(false);
            }

            @Override
            public void onError(String code, String message) {
                ToastUtils.showToast("网络连接不可用, 头像更改失败! ");
            }
        });
    }


    /**
     * 删除家庭成员
     */
    private void removeFamilyMember() {
        // Deletes the selected member, sending its fdid under the key "fdId".
        if (mData == null) {
            return;
        }
        int fdid = mData.get(selectedPostition).getFdid();
        HttpParams params = new HttpParams();
        params.put("fdId", String.valueOf(fdid));
        ApiUtil.requestApi(ApiRequest.REMOVE_FAMILY_DETAIL, params, new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Flags both fragments so they reload user data. Selection goes back to 0 because
                // the old index may now be past the end of the shorter list.
                RecordsFragment.userDataChanged = true;
                EntranceFragment.userDataChanged = true;
                ToastUtils.showToast("成员已删除! ");
                selectedPostition = 0;
                intMemeber(false);
            }

            @Override
            public void onError(String code, String message) {
                ToastUtils.showToast("网络连接不可用, 成员删除失败! ");
            }
        });
    }


    /**
     * Feeds the gallery straight from mData and draws the item at selectItem larger than the rest.
     */
    class PictureAdapter extends BaseAdapter {

        private int selectItem;

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        public void setSelectItem(int selectItem) {
            // Redraws only when the position actually changes, so repeated selection callbacks for
            // the same item do nothing.
            if (this.selectItem != selectItem) {
                this.selectItem = selectItem;
                notifyDataSetChanged();
            }
        }

        @Override
        public GalleryModel getItem(int position) {
            // Items are not exposed through getItem; getView reads mData directly.
            GalleryModel item = null;
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // View-holder pattern: a recycled view already carries its Holder as its tag, so no
            // lookups are repeated.
            if (convertView == null) {//得到的view为空,初始化convertView
                convertView = View.inflate(FamilyMemberActivity.this, R.layout.gallery_item, null);
                holder = new Holder();
                holder.mImageView = (ImageView) convertView.findViewById(R.id.imageview);
                holder.mTextView = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {//直接从convertView中得到holder
                holder = (Holder) convertView.getTag();
            }


            // With no data the view is returned unfilled.
            if (mData == null || mData.size() == 0) {
                return convertView;
            }

            String url = mData.get(position).getHeadimg();
            String text = mData.get(position).getName();
            // An empty headimg shows the default icon; a value containing "http" is loaded
            // remotely by Glide, and anything else is decoded as a local file path.
            if (mData.get(position).getHeadimg().equals("")) {
                holder.mImageView.setImageResource(R.mipmap.icon_kid);
            } else {
                if (url.contains("http")) {
                    Glide.with(FamilyMemberActivity.this)
                            .load(url)               //网络加载
                            .placeholder(R.mipmap.icon_kid)                        //加载中的占位图片
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)        //缓存转换后的图片
                            .error(R.mipmap.icon_kid)                            //加载失败时的占位图片
                            .into(holder.mImageView);
                } else {
                    // Decodes synchronously on the UI thread, and the result is null when the file
                    // is missing.
                    Bitmap bitmap = getLoacalBitmap(url.trim());
                    holder.mImageView.setImageBitmap(bitmap);
                }
            }
            holder.mTextView.setText(text);
            // Selected items are 200x180 px and the others 150x150; text size is the same in both
            // cases, and only focusability differs.
            if (selectItem == position) {
                holder.mImageView.setLayoutParams(new LinearLayout.LayoutParams(200, 180));
                holder.mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.mTextView.setTextSize(14.0f);
                holder.mTextView.setFocusable(true);
            } else {
                holder.mImageView.setLayoutParams(new LinearLayout.LayoutParams(150, 150));
                holder.mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.mTextView.setTextSize(14.0f);
                holder.mTextView.setFocusable(false);
            }
            return convertView;
        }

        class Holder {
            ImageView mImageView;
            TextView mTextView;
        }
    }

    /**
     * One two-choice bottom popup used for both gender and handedness. target identifies which
     * field is edited by reference identity and receives the chosen label, and the tick marks the
     * current value.
     */
    private void showPopwindow(final TextView target) {
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.popwindowlayout, null);
        tv_top = (TextView) view.findViewById(R.id.tv_top);
        tv_bottom = (TextView) view.findViewById(R.id.tv_bottom);
        ll_top = (LinearLayout) view.findViewById(R.id.ll_top);
        ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
        ll_cancell = (LinearLayout) view.findViewById(R.id.ll_cancell);
        ib_top = (ImageButton) view.findViewById(R.id.ib_top);
        ib_bottom = (ImageButton) view.findViewById(R.id.ib_bottom);
        if (target == tv_handness) {
            tv_top.setText("左手");
            tv_bottom.setText("右手");
            if (tv_handness.getText().equals("左手")) {
                ib_top.setVisibility(View.VISIBLE);
                ib_bottom.setVisibility(View.INVISIBLE);
            }
            if (tv_handness.getText().equals("右手")) {
                ib_top.setVisibility(View.INVISIBLE);
                ib_bottom.setVisibility(View.VISIBLE);
            }
        } else if (target == tv_gender) {
            tv_top.setText("男");
            tv_bottom.setText("女");
            if (tv_gender.getText().equals("男")) {
                ib_top.setVisibility(View.VISIBLE);
                ib_bottom.setVisibility(View.INVISIBLE);
            } else if (tv_gender.getText().equals("女")) {
                ib_top.setVisibility(View.INVISIBLE);
                ib_bottom.setVisibility(View.VISIBLE);
            }
        }

        // Full-screen and focusable, so touches and the back key go to the popup while it is
        // shown.
        final PopupWindow popupWindow = new PopupWindow(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);

        ll_top.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The tick and field text change at once; the server update and the dismiss run 50
                // ms later through handler.
                ib_top.setVisibility(View.VISIBLE);
                ib_bottom.setVisibility(View.INVISIBLE);
                target.setText(tv_top.getText().toString());

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (target == tv_gender) {
                            // Male is sent as "1" and female as "2"; right hand as "2" and left as
                            // "1", the same codes the handler decodes.
                            updateInFor("Sex", tv_top.getText().toString().equals("男") ? "1" : "2");
                        }
                        if (target == tv_handness) {
                            updateInFor("Handedness", tv_top.getText().toString().equals("右手") ? "2" : "1");
                        }
                        popupWindow.dismiss();
                    }
                }, 50);


            }
        });
        ll_bottom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ib_top.setVisibility(View.INVISIBLE);
                ib_bottom.setVisibility(View.VISIBLE);
                target.setText(tv_bottom.getText().toString());

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (target == tv_gender) {
                            // Same mapping as the top option, applied to the bottom label.
                            updateInFor("Sex", tv_bottom.getText().toString().equals("男") ? "1" : "2");
                        }
                        if (target == tv_handness) {
                            updateInFor("Handedness", tv_bottom.getText().toString().equals("右手") ? "2" : "1");
                        }
                        popupWindow.dismiss();
                    }
                }, 50);

            }
        });

        ll_cancell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancel only closes the popup; nothing is sent.
                popupWindow.dismiss();
            }
        });

        // 半透明黑色背景，显示PopupWindow
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // A window-animation style resource applied when the popup appears and closes.
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

        // The anchor view only provides the window token; Gravity.BOTTOM places the popup at the
        // bottom of the screen.
        popupWindow.showAtLocation((View) findViewById(R.id.tv_change_icon), Gravity.BOTTOM, 0, 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3 is the photo picker, 99 is the rename screen (which answers with result code 99), and
        // 100 is the add-member screen.
        switch (requestCode) {
            case 3:
                // Runs for any result code; setPicToView returns early when no data Intent came
                // back.
                setPicToView(data);
                break;
            case 99:
                if (resultCode == 99) {
                    String key = null;
                    if (mData != null && mData.size() != 0) {
                        // The new nickname is read only when members are loaded; it is shown at
                        // once and then sent as the Name column.
                        key = data.getStringExtra("new_nickname");
                    }
                    tv_nickName.setText(key);
                    updateInFor("Name", key);
                }
                break;
            case 100:
                if (resultCode == RESULT_OK) {
                    // Reloads with selection moved to the last entry returned by the server.
                    intMemeber(true);
                }
                break;
            default:
                break;
        }

    }

    private void setPicToView(Intent data) {
        // Needs an adapter, so nothing happens before the first list load.
        if (data == null || adapter == null) {
            return;
        }
        // A content URI is resolved to a file path; otherwise the camera-crop path is read from
        // the extra.
        if (data.getData() != null) {
            urlpath = BitmapUtils.getRealFilePath(this, data.getData());
        } else {
            urlpath = data.getStringExtra("take_camera_photo_crop_paht");
        }
        adapter.notifyDataSetChanged();
        // Uploads for whichever member is selected when the picker returns.
        if (mData != null && mData.size() > 0) {
            if (mData.get(selectedPostition) != null) {
                updateHeadImg(selectedPostition);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * 加载本地图片
     */
    public static Bitmap getLoacalBitmap(String url) {
        // Decodes a local file into a Bitmap and returns null when the file does not exist;
        // finally closes the stream on both paths.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(url);
            return BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            Tools.closeCloseable(fis);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click, including back, flags both fragments to reload user data.
        RecordsFragment.userDataChanged = true;
        EntranceFragment.userDataChanged = true;
        switch (v.getId()) {
            case R.id.tv_change_icon:
                startActivityForResult(TakePhotoActivity.getIntentInstance(this, true, 5), REQUEST_IMAGE);
                break;
            case R.id.tv_chang_nickname:
                Intent intent = new Intent(this, ChangNameActivity.class);
                intent.putExtra("key", tv_nickName.getText().toString());
                // Request code 99 matches the rename case in onActivityResult.
                startActivityForResult(intent, 99);
                break;
            case R.id.tv_chang_gender:
                showPopwindow(tv_gender);
                break;
            case R.id.tv_change_handness:
                showPopwindow(tv_handness);
                break;
            case R.id.tv_chang_birthday:
                // The picker allows dates from 1940-01-01 up to today, opening on 2008-06-06.
                DatePicker picker = new DatePicker(this, 0);
                picker.setRangeStart(1940, 1, 1);

                //获取当前系统的时间。
                String currentTime = DateUtils.dateToStr(new Date());

                //截取当期的年份
                int start_year = Integer.valueOf(currentTime.substring(0, 4));
                //截取当期的月份
                int start_month = Integer.valueOf(currentTime.substring(5, 7));
                //截取当期的天
                int start_day = Integer.valueOf(currentTime.substring(8, 10).trim());
                picker.setRangeEnd(start_year, start_month, start_day);//设置日期范围到当前日期
                picker.setSelectedItem(2008, 6, 6);
                picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        // The picked parts are joined with "-", shown at once and sent as the
                        // Birthday column.
                        tv_birthday.setText(year + "-" + month + "-" + day);
                        updateInFor("Birthday", year + "-" + month + "-" + day);
                    }
                });
                picker.show();
                break;
            case R.id.btn_dele_memeber:
                // The delete request is sent only from the dialog's positive button.
                NormalDialogFragment fragment = NormalDialogFragment.getInstance("确认删除成员吗？", "确定", "取消");
                fragment.setOnPositiveClickListener(new NormalDialogFragment.OnPositiveClickListener() {
                    @Override
                    public void onPositiveClickListen() {
                        removeFamilyMember();
                    }
                });
                fragment.show(getSupportFragmentManager(), "");
                break;
            case R.id.iv_add:
                // At most five members: the add screen opens only while fewer than five are
                // loaded.
                if (mData != null && mData.size() >= 5) {
                    ToastUtils.showToast("最多添加5个成员！");
                    return;
                }
                CacheUtils.putString("isUnionId", "");
                // Request code 100; a RESULT_OK reply reloads the list and selects the new last
                // member.
                startActivityForResult(new Intent(this, AddFamilyMemberActivity.class), 100);
                break;
            case R.id.iv_back:
                // Result code 99 tells the caller this screen was closed.
                setResult(99, new Intent());
                finish();
                break;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the same 99 result as the back icon and finishes; the event still goes on to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(99, new Intent());
            this.finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops any queued refresh message and any pending popup update task. Nulling handler
            // stops late intMemeber callbacks from posting to a destroyed screen.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }


}

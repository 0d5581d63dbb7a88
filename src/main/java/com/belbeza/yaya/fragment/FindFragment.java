/*
 * Shows the user's saved smile photos in a two-column grid, loaded from the server eight at a
 * time, with shortcuts to a web store, a clinic list and the camera. requestSmileList is the only
 * loader: it works out the page from how many items mDatas holds, replaces a partial last page,
 * and switches between the grid and the empty "add" panel. onHiddenChanged makes the first load
 * and onResume reloads after that. A long press opens a menu to set an item as the home image,
 * share it or delete it. Sharing loads the full photo, builds a combined image on a worker thread,
 * saves it as a PNG and posts back through mHanler to open the share screen, with
 * mCombineImageDialog and mHanler acting as the signals that the result is still wanted.
 */
package com.belbeza.yaya.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.JsonElement;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.EditSmileActivity;
import com.belbeza.yaya.activity.HospitalListActivity;
import com.belbeza.yaya.activity.MainActivity;
import com.belbeza.yaya.activity.SmileImageDetailActivity;
import com.belbeza.yaya.activity.TakePhotoActivity;
import com.belbeza.yaya.base.BackHandledFragment;
import com.belbeza.yaya.dataapi.ApiCallback;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.dataapi.ApiUtil;
import com.belbeza.yaya.dataapi.beans.SmileListBean;
import com.belbeza.yaya.h5.H5Activity;
import com.belbeza.yaya.utils.BitmapUtils;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.FileUtils;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.belbeza.yaya.view.CommonPopupWindow;
import com.belbeza.yaya.view.pullrefresh.PullToRefreshBase;
import com.belbeza.yaya.view.pullrefresh.PullToRefreshGridView;
import com.lzy.okhttputils.model.HttpParams;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class FindFragment extends BackHandledFragment implements View.OnClickListener, LoadingDialogFragment.OnLoadingDialogDismissListener {

    private View view;
    /**
     * Set when a pull-up load starts and cleared when that request succeeds or fails, so repeated
     * pulls never send overlapping page requests.
     */
    private boolean isPullloading = false;
    private TextView tv_find_store;
    private TextView tv_find_clinic;
    private TextView tv_find_camera;
    private TextView tv_title_name;
    /**
     * Stays true until the fragment is first shown. onResume only reloads once it is false, so the
     * first load always comes from onHiddenChanged, or from onResume when the fragment was
     * restored from saved state.
     */
    private boolean mFirstRequestData = true;
    private PullToRefreshGridView mRefreshGridView;
    /**
     * Holds items in server order. Its size drives both the page index and the adapter count, so
     * it may hold only whole pages of eight plus at most one trailing partial page.
     */
    private ArrayList<SmileListBean> mDatas = new ArrayList<>();
    private MyAdapter myAdapter = new MyAdapter();
    private LinearLayout ll_find_add;
    private ImageView iv_find_add;
    /**
     * Read once in onCreate. The value "YES" sends every click handled in onClick to the join
     * popup instead of its action.
     */
    private String isTourists;

    /**
     * Request code passed to postLoadData after a successful share and matched again in the load
     * success and error callbacks.
     */
    private static final int SHARE_SMILE = 5;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTourists = CacheUtils.getString("isTourists");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_find, container, false);
        // initView looks up every child through the view field, so it must run after the inflate
        // assigns it.
        initView();
        return view;
    }

    private void initView() {
        tv_title_name = (TextView) view.findViewById(R.id.tv_title_name);
        tv_title_name.setText("发现");

        tv_find_store = (TextView) view.findViewById(R.id.tv_find_store);
        tv_find_clinic = (TextView) view.findViewById(R.id.tv_find_clinic);
        tv_find_camera = (TextView) view.findViewById(R.id.tv_find_camera);
        tv_find_store.setOnClickListener(this);
        tv_find_clinic.setOnClickListener(this);
        tv_find_camera.setOnClickListener(this);
        mRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.refresh_grid_view);
        // Only pull-up paging is on. Pull-down does nothing and scroll-triggered loading is off,
        // so a new page loads only when the user drags past the end of the grid.
        mRefreshGridView.setPullLoadEnabled(true);// 上拉
        mRefreshGridView.setScrollLoadEnabled(false);
        mRefreshGridView.setPullRefreshEnabled(false);// 下拉
        // The refresh wrapper hosts a real GridView, and columns, spacing, the adapter and the
        // item listeners are set on that inner view.
        GridView actualListView = mRefreshGridView.getRefreshableView();

        ll_find_add = (LinearLayout) view.findViewById(R.id.ll_find_add);
        iv_find_add = (ImageView) view.findViewById(R.id.iv_find_add);
        iv_find_add.setOnClickListener(this);

        //设置列数和间距
        actualListView.setNumColumns(2);
        actualListView.setVerticalScrollBarEnabled(false);
        actualListView.setHorizontalSpacing(30);
        actualListView.setVerticalSpacing(30);
        actualListView.setAdapter(myAdapter);
        // Long press opens the action menu and returns true, so the press is not also delivered as
        // an item click.
        actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showIsIndexPopWindow(position);
                return true;
            }
        });
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the whole list and the tapped index to the detail screen, then cancels
                // the transition animation so it opens without one.
                SmileImageDetailActivity.startSmileImageDetailActivity(getActivity(), mDatas, position);
                getActivity().overridePendingTransition(0, 0);
            }
        });
        mRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Ignores a new pull while a page request is in flight. Both callbacks of
                // requestSmileList reset the flag and close the indicator.
                if (isPullloading)
                    return;
                isPullloading = true;
                requestSmileList();
            }
        });
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Loads only the first time the fragment becomes visible, then flips the flag so later
        // show and hide changes never reload.
        if (!hidden && mFirstRequestData) {
            requestSmileList();
            mFirstRequestData = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the first show nothing is requested here, so a fragment that is still hidden does
        // not fetch data.
        if (!mFirstRequestData) {
            requestSmileList();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored instance skips the first-show load, and onResume does the fetching instead.
        if (savedInstanceState != null) {
            mFirstRequestData = false;
        }
    }

    @Override
    protected void getLoadDataSucess(int dataResult, JsonElement element) {
        // Only the share report uses this path. All other result codes are ignored here and in the
        // error callback below.
        if (dataResult == SHARE_SMILE) {
            ToastUtils.showToast("微笑分享成功");
        }

    }

    @Override
    protected void getLoadDateError(int dataResult, Exception errorMeg) {
        if (dataResult == SHARE_SMILE) {
            ToastUtils.showToast("微笑分享失败");
        }
    }

    @Override
    public void onClick(View v) {
        // Guest users are stopped before the switch, so none of the four buttons acts for them.
        if (isTourists.equals("YES")){
            Tools.showJoinHealthPlanPopWindow(getActivity());
            return;
        }

        Intent intent;
        switch (v.getId()) {
            case R.id.tv_find_store:
                // The store opens in the in-app web screen, with extras giving the web app id and
                // turning on sharing.
                intent = new Intent(getActivity(), H5Activity.class);
                intent.putExtra("url", "https://store.example/shop/index");
                intent.putExtra("webappid", "market");
                intent.putExtra("zoneshare", true);
                startActivity(intent);
                break;
            case R.id.tv_find_clinic:
                getActivity().startActivity(HospitalListActivity.getIntentIntance(getActivity(), 0));
                break;
            case R.id.tv_find_camera:
                // The camera text and the add button start the same capture screen with request
                // code 1003, which onActivityResult handles.
                startActivityForResult(TakePhotoActivity.getIntentInstance(getActivity(), false, 3), 1003);
                getActivity().overridePendingTransition(R.anim.push_bottom_in, 0);
                break;
            case R.id.iv_find_add:
                startActivityForResult(TakePhotoActivity.getIntentInstance(getActivity(),false,3),1003);
                getActivity().overridePendingTransition(R.anim.push_bottom_in,0);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path = null;
        switch (requestCode) {
            case 1003://表示拍照完成
                // Nothing happens on a cancelled result or a null intent. Otherwise the photo path
                // comes from the returned Uri when present, or else from the string extra the
                // capture screen sets.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        if (data.getData() != null) {
                            path = BitmapUtils.getRealFilePath(getActivity(), data.getData());
                        } else {
                            path = data.getStringExtra("take_camera_photo_crop_paht");
                        }
                        startPhotoZoom(BitmapUtils.getBitmapFormUri(getContext(), path));
                    }
                }
                break;

        }
    }


    public void startPhotoZoom(String path) {

        // The request is started on the activity with code 3, so its result goes to the activity
        // and not to this fragment's onActivityResult.
        Intent intent = new Intent(getActivity(), EditSmileActivity.class);
        intent.putExtra("uriPath", path);
        FragmentActivity activity = getActivity();
        MainActivity mainActivity = (MainActivity) getActivity();
        activity.startActivityForResult(intent, 3);
    }


    /**
     * Adapter backed directly by mDatas. Every item id is 0, and row views are reused through the
     * Holder stored in each view's tag.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(getActivity(), R.layout.photo_find_item, null);
                holder.iv_photo_find_smile = (ImageView) convertView.findViewById(R.id.iv_photo_find_smile);
                holder.tv_photo_find_smile = (TextView) convertView.findViewById(R.id.tv_photo_find_smile);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // The long-press guide shows only once: the flag is saved before the popup appears,
            // the first time row 0 is bound. post waits until the image has been laid out, so its
            // width and height are set.
            boolean isShowLongPressSmileShareGuide = CacheUtils.getBoolean("show_long_press_smile_share_guide");
            if (!isShowLongPressSmileShareGuide && position == 0) {
                CacheUtils.putBoolean("show_long_press_smile_share_guide", true);
                holder.iv_photo_find_smile.post(new Runnable() {
                    @Override
                    public void run() {
                        int[] location = new int[2];
                        mRefreshGridView.getLocationInWindow(location);
                        // Places the guide a third of the image width in from the grid's left and
                        // two-thirds of its height down, plus 15dp on tablets. Example: grid at
                        // (0, 300) with a 480x270 image on a phone gives (160, 480).
                        location[0] = location[0] + holder.iv_photo_find_smile.getWidth() / 3;
                        if (Tools.isTablet(getActivity()))
                            location[1] = location[1] + holder.iv_photo_find_smile.getHeight() * 2 / 3 + Tools.dip2px(getActivity(), 15.0f);
                        else
                            location[1] = location[1] + holder.iv_photo_find_smile.getHeight() * 2 / 3;
                        showGuideLongPressSmileShare(location);
                    }
                });
            }

            // A position beyond the data shows the add artwork and hides the date label instead of
            // loading a photo.
            if (mDatas == null || position >= mDatas.size()) {
                holder.iv_photo_find_smile.setImageResource(R.mipmap.bg_add);
                holder.tv_photo_find_smile.setVisibility(View.GONE);
            } else {
                //使用Glide加载图片
                Glide.with(getActivity()).load(mDatas.get(position).getUrl())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)//只保存原图，不保存转换过的图片
                        .transform(new BitmapTransformation(getActivity()) {

                            // createSmileBitmap fits each photo to a fixed box: 160x90dp on phones
                            // and 272x153dp on tablets, both 16:9. Because only the source is
                            // disk-cached, this transform runs again each time an image is loaded.
                            @Override
                            protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                                if (Tools.isTablet(getContext()))
                                    return BitmapUtils.createSmileBitmap(toTransform, Tools.dip2px(getActivity(), 272), Tools.dip2px(getActivity(), 153));
                                else
                                    return BitmapUtils.createSmileBitmap(toTransform, Tools.dip2px(getActivity(), 160), Tools.dip2px(getActivity(), 90));
                            }

                            @Override
                            public String getId() {
                                return "";
                            }
                        })
                        .placeholder(R.mipmap.icon_smile_default)//加载中显示的默认图
                        .error(R.mipmap.icon_smile_default)
                        .dontAnimate()
                        .into(holder.iv_photo_find_smile);
                holder.tv_photo_find_smile.setVisibility(View.VISIBLE);
                // The label under each photo shows the item's display creation date.
                holder.tv_photo_find_smile.setText(mDatas.get(position).getCreateDtDisplay());
            }
            return convertView;
        }

    }

    /**
     * Holds the two child views of a recycled row so getView does not look them up again.
     */
    public static class Holder {
        ImageView iv_photo_find_smile;
        TextView tv_photo_find_smile;
    }


    /**
     * 请求微笑列表
     */
    private void requestSmileList() {
        HttpParams params = new HttpParams();
        // The page number comes from the list size at eight items per page. From 0 to 7 items it
        // asks for page 1 and from 8 to 15 for page 2. For example, 13 items gives 13 / 8 + 1 = 2,
        // which fetches page 2 again to fill it.
        params.put("PageIndex", String.valueOf(mDatas.size() / 8 + 1));
        params.put("PageSize", String.valueOf(8));
        ApiUtil.requestApi(ApiRequest.SMILE_LIST, params, new ApiCallback<SmileListBean[]>() {

            @Override
            public void onSuccess(SmileListBean[] data) {
                SmileListBean[] smileListBeen = data;
                // A short page means the end of the list. A full page whose last item equals the
                // current last item also turns paging off, because the server returned what is
                // already shown. That comparison depends on SmileListBean's equals.
                if (smileListBeen.length < 8) {
                    mRefreshGridView.setPullLoadEnabled(false);
                } else {
                    if (mDatas.size() > 0 && smileListBeen[smileListBeen.length - 1].equals(mDatas.get(mDatas.size() - 1))) {
                        mRefreshGridView.setPullLoadEnabled(false);
                    } else {
                        mRefreshGridView.setPullLoadEnabled(true);
                    }
                }
                // An empty response leaves mDatas and the grid untouched.
                if (smileListBeen.length > 0) {
                    // Drops the partial trailing page first, because the request fetched that same
                    // page again. With 13 items, 13 % 8 = 5 items are removed, leaving 8, and page
                    // 2 is then appended. At an exact multiple of eight nothing is removed.
                    int length = mDatas.size() % 8;
                    for (int i = 0; i < length; i++) {
                        mDatas.remove(mDatas.size() - 1);
                    }
                    for (int i = 0; i < smileListBeen.length; i++) {
                        mDatas.add(smileListBeen[i]);
                    }
                    myAdapter.notifyDataSetChanged();
                }
                // Shows the grid when any items exist, otherwise hides it and shows the add panel.
                if (mDatas.size() != 0) {
                    mRefreshGridView.setVisibility(View.VISIBLE);
                    ll_find_add.setVisibility(View.GONE);
                } else {
                    mRefreshGridView.setVisibility(View.GONE);
                    ll_find_add.setVisibility(View.VISIBLE);
                }
                // Closes the pull indicator only when this request came from a pull. Loads started
                // by the lifecycle or by a delete leave it alone.
                if (isPullloading) {
                    isPullloading = false;
                    mRefreshGridView.onPullUpRefreshComplete();
                }
            }

            @Override
            public void onError(String code, String msg) {
                // On failure mDatas keeps its previous contents, so the next request asks for the
                // same page again.
                if (isPullloading) {
                    isPullloading = false;
                    mRefreshGridView.onPullUpRefreshComplete();
                }
                ToastUtils.showToast("网络连接不可用, 微笑列表获取失败! ");
            }
        });
    }


    /**
     * Every menu action uses the position captured at the long press. Delete first asks for
     * confirmation, and tapping the outer layout just closes the menu.
     */
    private void showIsIndexPopWindow(final int position) {
        View view = View.inflate(getActivity(), R.layout.index_dialog, null);
        CommonPopupWindow popWindow = new CommonPopupWindow.Builder(getActivity())
                .setView(view)
                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(final PopupWindow mPopupWindow, View view, int layoutResId) {
                        view.findViewById(R.id.tv_pw_index).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestSmileIsIndex(position);
                                mPopupWindow.dismiss();
                            }
                        });
                        view.findViewById(R.id.tv_pw_share).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPopupWindow.dismiss();
                                shareSmilePic(position);
                            }
                        });
                        view.findViewById(R.id.tv_pw_del).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showIsDelPopWindow(position);
                                mPopupWindow.dismiss();
                            }
                        });
                        view.findViewById(R.id.ll_index_dialog).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPopupWindow.dismiss();
                            }
                        });
                    }
                })
                .create();
        popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Loading dialog shown while the share image is built. It also works as a cancel flag: once
     * the user dismisses it the field becomes null, and the worker then stops before opening the
     * share screen.
     */
    private LoadingDialogFragment mCombineImageDialog;

    private void shareSmilePic(final int position) {
        // Reuses the existing dialog if one is still held. A new one is made only after a dismiss
        // has cleared the field.
        if (mCombineImageDialog == null)
            mCombineImageDialog = LoadingDialogFragment.getInstance(R.string.activity_challenge_detail_combine_pic);
        mCombineImageDialog.setOnLoadingDialogDismissListener(this);
        mCombineImageDialog.show(getChildFragmentManager(), "");
        ShareSimleTarget target = new ShareSimleTarget(position);
        // Loads the full-size photo as a bitmap. ShareSimleTarget then composes and saves the
        // share image, or reports the failure.
        Glide.with(getActivity()).load(mDatas.get(position).getUrl()).asBitmap().into(target);
    }

    @Override
    public boolean onLoadingDialogDismissListener() {
        // Clearing the reference is what tells a pending share job to stop before it opens the
        // share screen.
        mCombineImageDialog = null;
        return true;
    }

    public void reloadSmileList() {
        // Clearing first makes the page index start again at 1, so the list is rebuilt from the
        // first page.
        mDatas.clear();
        myAdapter.notifyDataSetChanged();
        requestSmileList();
    }

    /**
     * Glide target that receives the full photo for sharing. It reads the caption when it is
     * created, so later list reloads do not change what is shared.
     */
    public class ShareSimleTarget extends SimpleTarget<Bitmap> {

        private int mPosition;
        private String mContent;

        public ShareSimleTarget(int position) {
            mPosition = position;
            mContent = mDatas.get(position).getContent();
        }

        @Override
        public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            // Drops the bitmap if the fragment is no longer attached, since getActivity would
            // return null.
            if (!isAdded()) {
                return;
            }
            final Context context = getActivity();
            // Decoding, drawing and saving run off the main thread. Only dismissing the dialog and
            // opening the share screen are posted back.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream ins = context.getResources().openRawResource(R.raw.share);
                    final Bitmap bottomBmp = BitmapFactory.decodeStream(ins);
                    Tools.closeCloseable(ins);

                    TextView tv = null;
                    Bitmap topBmp = null;
                    // A caption view is made only for non-empty content. It is laid out at the
                    // footer's width so that its height fits the wrapped text.
                    if (!TextUtils.isEmpty(mContent)) {
                        tv = new TextView(context);
                        tv.setTextSize(15);
                        tv.setTextColor(Color.BLACK);
                        tv.setText(mContent);
                        tv.setPadding(20, 20, 20, 20);
                        BitmapUtils.layoutView(tv, bottomBmp.getWidth());
                    }

                    int topBmpH = 0;
                    if (tv != null) {
                        topBmp = BitmapUtils.loadBitmapFromView(tv);
                        topBmpH = topBmp.getHeight();
                    }
                    // Scales the photo's height so it fills the footer's width at its own aspect
                    // ratio. Example: a 1600x900 photo over a 720-wide footer gives 900 * 720 /
                    // 1600 = 405.
                    int middleHight = resource.getHeight() * bottomBmp.getWidth() / resource.getWidth();//宽高比等比例

                    // Stacks the photo on top, the caption in the middle and the footer at the
                    // bottom. With no caption topBmpH is 0 and the footer sits directly under the
                    // photo.
                    Bitmap result = Bitmap.createBitmap(bottomBmp.getWidth(), bottomBmp.getHeight() + topBmpH + middleHight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);
                    canvas.drawColor(Color.WHITE);//背景

                    Paint paint = new Paint();
                    paint.setDither(true);
                    paint.setAntiAlias(true);

                    canvas.drawBitmap(bottomBmp, 0, topBmpH + middleHight, paint);//底图

                    //文字
                    if (topBmp != null) {
                        canvas.drawBitmap(topBmp, 0, middleHight, paint);
                    }

                    //上面是自己的照片
                    Rect src = new Rect(0, 0, resource.getWidth(), resource.getHeight());
                    // The whole photo is scaled into the top band, which is the footer's width by
                    // middleHight.
                    Rect dir = new Rect(0, 0, bottomBmp.getWidth(), middleHight);
                    canvas.drawBitmap(resource, src, dir, paint);

                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/belbeza/";
                    File fileDir = new File(path);
                    // Creates the DCIM subfolder on first use so that saving the file has a
                    // directory to write into.
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                    // The file name comes from the current time, so each share writes a new PNG
                    // under DCIM/belbeza instead of overwriting the last one.
                    File file = new File(fileDir, Tools.getStringFromCalendar() + ".png");
                    FileUtils.SavaImage(context, result, file);
                    // The handler is copied locally because onDestroy sets the field to null. If
                    // the fragment is gone or the dialog was dismissed, the saved file stays on
                    // disk but no share screen opens.
                    final Handler handler = mHanler;
                    if (mCombineImageDialog == null || handler == null)
                        return;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main thread, because destruction or a dismiss
                            // can happen between posting and running.
                            if (mHanler == null || mCombineImageDialog == null)
                                return;
                            if (mCombineImageDialog.isAdded())
                                mCombineImageDialog.dismiss();
                            // The dialog is dismissed only while still attached, and the share
                            // screen then opens on the saved file.
                            showShare(file.getAbsolutePath());
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            if (mCombineImageDialog != null && mCombineImageDialog.isAdded()) {
                mCombineImageDialog.dismiss();
                mCombineImageDialog = null;
                ToastUtils.showToast("网络连接不可用, 获取微笑图片失败");
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    //                                      微笑图片长按分享
    /////////////////////////////////////////////////////////////////////////////////////////
    private void showShare(String imagePath) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setImagePath(imagePath);//确保SDcard下面存在此张图片
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() { // 设置自定义的ShareContentCustomizeCallback
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                //分享类型设为图片
                paramsToShare.setShareType(2);
            }
        });
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Tools.shareSuccess();
                postLoadData(SHARE_SMILE, Constant.SHARE_SMILE, null);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtils.showToast("微笑分享失败");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtils.showToast("微笑分享取消");
            }
        });
        // 启动分享GUI
        oks.show(getContext());
    }

    /**
     * 设置微笑为首页显示图片
     *
     * @param position
     */
    private void requestSmileIsIndex(final int position) {
        // Sends the item's server id. Success only shows a toast and does not change the list.
        int id = mDatas.get(position).getId();
        final HttpParams params = new HttpParams();
        params.put("id", id + "");
        ApiUtil.requestApi(ApiRequest.SMILE_ISINDEX, params, new ApiCallback<String>() {

            @Override
            public void onSuccess(String data) {
                ToastUtils.showToast("设置成功");
            }

            @Override
            public void onError(String code, String msg) {
                ToastUtils.showToast("网络连接不可用, 首页微笑设置失败! ");
            }
        });
    }

    private void showIsDelPopWindow(final int position) {
        // The delete request is sent only when the positive button is pressed.
        NormalDialogFragment dialog = NormalDialogFragment.getInstance("确定要删除吗?", "删除", "点错了");
        dialog.setOnPositiveClickListener(new NormalDialogFragment.OnPositiveClickListener() {
            @Override
            public void onPositiveClickListen() {
                dleSmile(position);
            }
        });
        dialog.show(getChildFragmentManager(), "");
    }

    /**
     * 删除微笑图片
     *
     * @param position
     */
    private void dleSmile(final int position) {
        // Skips the request if the list has shrunk since the menu opened and the position no
        // longer exists.
        if (mDatas.size() <= position)
            return;
        int id = mDatas.get(position).getId();
        final HttpParams params = new HttpParams();
        params.put("id", id + "");
        ApiUtil.requestApi(ApiRequest.DLE_SMINLE, params, new ApiCallback<String>() {

            @Override
            public void onSuccess(String data) {
                ToastUtils.showToast("微笑已删除");
                // Deleting the last item just empties the list and shows the add panel without a
                // request. Otherwise the list is cleared and reloaded from page 1, because a
                // deletion shifts every later page on the server.
                if (mDatas.size() == 1) {
                    mDatas.clear();
                    mRefreshGridView.setVisibility(View.GONE);
                    ll_find_add.setVisibility(View.VISIBLE);
                } else {
                    mDatas.clear();
                    requestSmileList();
                }
            }

            @Override
            public void onError(String code, String msg) {
                ToastUtils.showToast("网络连接不可用, 请稍后重试! ");
            }
        });
    }

    /**
     * Created on the main thread when the fragment is built. The share worker posts its final UI
     * step through it, and a null value means the fragment was destroyed.
     */
    private Handler mHanler = new Handler();

    @Override
    public void onDestroy() {
        // Removes pending posts and sets the handler to null, so the share worker's checks skip
        // all UI work after destruction.
        mHanler.removeCallbacksAndMessages(null);
        mHanler = null;
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back-press handling to the host.
        return false;
    }

    /**
     * Shows a full-screen popup whose guide image is offset by the given window position through
     * its margins. Any tap on the root closes it, and the window alpha is reset to fully opaque.
     */
    private void showGuideLongPressSmileShare(int[] location) {
        View view = View.inflate(getActivity(), R.layout.fragment_guide_longpress_smile_share, null);
        final PopupWindow pw = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        pw.setContentView(view);
        view.findViewById(R.id.fl_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        ImageView iv_guide = (ImageView) view.findViewById(R.id.iv_guide);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iv_guide.getLayoutParams();
        layoutParams.setMargins(location[0], location[1], 0, 0);
        iv_guide.setLayoutParams(layoutParams);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 1f;
        getActivity().getWindow().setAttributes(lp);
        pw.showAsDropDown(view);
    }

}

/*
 * Shows one smile picture with its description and position label, and builds and shares a
 * composed image of it. Arguments set by getInstance are read in onCreate, and saved state takes
 * priority over them. initData then loads the picture and sizes the description panel after
 * layout. Taps on the picture or text slide the title bar and description out of view or back in,
 * and mDesIsOpen tracks which of the two states they are in. Sharing fetches the full bitmap, then
 * stacks picture, text and a bundled footer on a worker thread and saves the result as a PNG. It
 * then opens the share panel and reports a completed share to the server.
 */
package com.belbeza.yaya.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.SmileImageDetailActivity;
import com.belbeza.yaya.bean.BaseBean;
import com.belbeza.yaya.dataapi.beans.SmileListBean;
import com.belbeza.yaya.utils.BitmapUtils;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.FileUtils;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 微笑图片展示详情
 */

public class SmileImageDetailFragment extends Fragment implements LoadingDialogFragment.OnLoadingDialogDismissListener{

    /**
     * Item shown here; it is restored from arguments or saved state in onCreate and is needed by
     * initData and the share composition.
     */
    private SmileListBean mSmileListBean;
    private static final String DES_IS_OPEN = "des_is_open";
    private ImageView mIvBack;
    private ImageView mIvImage;
    private TextView mTvDes;
    private ScrollView mSvDes;
    private TextView mTvCurrentPositon;
    private FrameLayout mFlHolderBack; // 顶部的title的容器
    /**
     * Starts true, and is overwritten only by saved state or when a description animation ends;
     * every toggle and initDesOpenState read it.
     */
    private boolean mDesIsOpen =true;// 图片的描述是否打开
    private ObjectAnimator mDesAnimator; // 控制图文的动画
    private ObjectAnimator mTitleAnimator; // 控制顶部的动画
    /**
     * Cap on the description panel height in pixels, set to 150dp in onCreate.
     */
    private int mDesMaxHeight;// 描述内容显示的最大高度
    /**
     * Loading dialog shown while the share image is built; null means the user dismissed it, which
     * aborts the rest of the share.
     */
    private LoadingDialogFragment mCombineImageDialog; // 显示加载等待框
    private String mCurrentPosition;// 当前图片的位置
    /**
     * The back arrow finishes through the host, so the host activity must be a
     * SmileImageDetailActivity; the share icon starts sharing, and every other registered view
     * (the picture and the description text) toggles the panels.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_back:
                    ((SmileImageDetailActivity)getActivity()).toFinish();
                    break;
                case R.id.iv_title_icon_right:
                    shareSmilePic();
                    break;
                default://点击其他的文字区域，图文切换
                    changeDesShowOrHide();
                    break;
            }
        }
    };

    /**
     * Dropping the reference makes the next share create a fresh dialog and tells the composition
     * thread not to open the share panel.
     */
    @Override
    public boolean onLoadingDialogDismissListener() {
        mCombineImageDialog = null;
        return true;
    }

    /**
     * 切换图片描述的展示和隐藏
     */
    private void changeDesShowOrHide() {

        // Cancelling a running animator also fires its onAnimationEnd listener, so the flag is
        // flipped to the cancelled animation's target before it is read below. A tap mid-slide
        // therefore reverses direction from the current translation instead of jumping.
        cancleAnimator();
        // 图片的描述展示
        if (mDesIsOpen){
            // 收起图文
            mDesAnimator = ObjectAnimator.ofFloat(mSvDes,"translationY",mSvDes.getTranslationY(),mTvDes.getHeight());
            // Collapsing slides the scroll panel down by the full text height, which can exceed
            // the panel height when the panel was capped at mDesMaxHeight.
            mDesAnimator.setDuration(300);

            // 收起title
            mTitleAnimator = ObjectAnimator.ofFloat(mFlHolderBack,"translationY",mFlHolderBack.getTranslationY(), -mFlHolderBack.getHeight());
            mTitleAnimator.setDuration(300);

            // 监听动画
            mDesAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The flag flips only on end, so during the 300 ms slide it still names the
                    // state being left.
                    mDesIsOpen = !mDesIsOpen;
                }
            });
            //开始动画
            mDesAnimator.start();
            // Both animators run for the same 300 ms, so title and description move together.
            mTitleAnimator.start();
        }else{
            //展开图文描述
            mDesAnimator = ObjectAnimator.ofFloat(mSvDes,"translationY",mSvDes.getTranslationY(),0);
            mDesAnimator.setDuration(300);

            // 展开title

            mTitleAnimator = ObjectAnimator.ofFloat(mFlHolderBack,"translationY",mFlHolderBack.getTranslationY(),0);
            mTitleAnimator.setDuration(300);

            // 监听动画
            mDesAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Only the description animator carries the listener; the title animator's end
                    // does not change state.
                    mDesIsOpen = !mDesIsOpen;
                }
            });

            // 开启动画
            mTitleAnimator.start();
            mDesAnimator.start();
        }

    }

    /**
     *  取消动画
     */
    private void cancleAnimator() {
        if (mDesAnimator !=null && mDesAnimator.isRunning()){
            mDesAnimator.cancel();
        }

        if (mTitleAnimator !=null && mTitleAnimator.isRunning()){
            mTitleAnimator.cancel();
        }
    }

    /**
     * 分享图片
     */
    private void shareSmilePic() {
        // The dialog is reused while it exists and recreated after a dismissal nulled it; this
        // fragment is re-registered each time so a later dismissal clears the field.
        if (mCombineImageDialog == null){
            mCombineImageDialog = LoadingDialogFragment.getInstance(R.string.activity_challenge_detail_combine_pic);
        }
        mCombineImageDialog.setOnLoadingDialogDismissListener(this);
        mCombineImageDialog.show(getChildFragmentManager(),"");

        //分享内容合成
        ShareSimleTarget target = new ShareSimleTarget();
        // The request is tied to the activity's lifecycle. The full bitmap is delivered to
        // ShareSimleTarget, which composes the share image.
        Glide.with(getActivity())
                .load(mSmileListBean.getUrl())
                .asBitmap()
                .into(target);
    }

    /**
     * Glide target that receives the full-size share bitmap and composes the share image; it holds
     * no state of its own and works through the enclosing fragment's fields.
     */
    public class ShareSimleTarget extends SimpleTarget<Bitmap> {

        @Override
        public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            // Delivery can arrive after the fragment is detached, when getActivity would be null.
            if (!isAdded()) {
                return;
            }
            // The context is captured here because the worker thread may outlive the fragment's
            // attachment.
            final Context context = getActivity();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The raw footer image is decoded once per share, and the finally block closes
                    // its stream even if decoding throws.
                    InputStream inputStream = context.getResources().openRawResource(R.raw.share);
                    Bitmap icon;
                    try {
                        icon = BitmapFactory.decodeStream(inputStream);
                    } finally {
                        Tools.closeCloseable(inputStream);
                    }

                    TextView tvShare = null;
                    // With empty content no text block is drawn and its height stays 0.
                    if (!TextUtils.isEmpty(mSmileListBean.getContent())) {
                        // 配置分享内容
                        tvShare = new TextView(context);
                        tvShare.setTextSize(15);
                        tvShare.setTextColor(Color.BLACK);
                        tvShare.setText(mSmileListBean.getContent());
                        tvShare.setPadding(20, 20, 20, 20);
                        // The text is laid out at the footer width so its bitmap lines up with the
                        // other two layers.
                        BitmapUtils.layoutView(tvShare, icon.getWidth());
                    }

                    Bitmap cacheShare = null;
                    int tvShareHeight = 0;
                    if (tvShare != null) {
                        cacheShare = BitmapUtils.loadBitmapFromView(tvShare);
                        tvShareHeight = cacheShare.getHeight();
                    }

                    //宽与分享底图的宽保持一致
                    int destWidth = icon.getWidth();
                    // The picture is scaled to the footer width with its aspect ratio kept,
                    // multiplying before dividing to keep integer precision. For example, a
                    // 1080x1440 picture with a 720-wide footer gives 1440*720/1080 = 960.
                    int destHeight = resource.getHeight() * destWidth / resource.getWidth();

                    //合成画布的高度
                    int totalHeight = destHeight + icon.getHeight() + tvShareHeight;
                    // Layers from top to bottom are the picture (0 to destHeight), the text, then
                    // the footer. With the example above, a 200-high text and a 300-high footer
                    // give a 720x1460 canvas.
                    int totalWidth = icon.getWidth();

                    //合成画布
                    Bitmap target1 = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
                    Canvas cv = new Canvas(target1);
                    // White fill shows behind the text bitmap and any transparent areas.
                    cv.drawColor(Color.WHITE);
                    Paint paint = new Paint();
                    paint.setDither(true);
                    paint.setAntiAlias(true);
                    //画底部分享图
                    cv.drawBitmap(icon, 0, destHeight + tvShareHeight, paint);
                    if (cacheShare != null) {
                        //画描述文字
                        cv.drawBitmap(cacheShare, 0, destHeight, paint);
                    }

                    //画微笑图片
                    Rect src1 = new Rect(0, 0, resource.getWidth(), resource.getHeight());
                    Rect dest1 = new Rect(0, 0, icon.getWidth(), destHeight);
                    // Source rect is the whole picture and dest rect is footer-wide by destHeight,
                    // so Canvas does the scaling.
                    cv.drawBitmap(resource, src1, dest1, paint);

                    //保存图片到本地相册
                    String dirPath = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM) + "/examplestudio/";

                    // The directory under the public DCIM folder is created on first use; the file
                    // name comes from the current time formatted by Tools.
                    File destDir = new File(dirPath);
                    if (!destDir.exists()) {
                        destDir.mkdirs();
                    }
                    final File file = new File(destDir, Tools.getStringFromCalendar() + ".png");
                    FileUtils.SavaImage(context, target1, file);
                    // A dismissed loading dialog means the user gave up, so the saved file is kept
                    // but no share panel opens.
                    if (mCombineImageDialog == null){
                        return;
                    }

                    // Posting to the image view moves the dialog dismissal and share panel back to
                    // the main thread.
                    mIvImage.post(new Runnable() {
                        @Override
                        public void run() {
                            // This is checked again on the main thread, because the dialog may
                            // have been dismissed or the fragment detached while the post was
                            // queued.
                            if (mCombineImageDialog == null || !isAdded()) {
                                return;
                            }
                            if (mCombineImageDialog.isAdded()) {
                                mCombineImageDialog.dismiss();
                            }
                            // 展示分享
                            showShare(file.getAbsolutePath());
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            // The toast and reset happen only while the dialog is still showing; a load failure
            // after the user dismissed it stays silent.
            if (mCombineImageDialog != null && mCombineImageDialog.isAdded()) {
                mCombineImageDialog.dismiss();
                mCombineImageDialog = null;
                ToastUtils.showToast("网络连接不可用, 获取微笑图片失败");
            }
        }
    }

    /**
     * 分享
     * @param file_path
     */
    private void showShare(String file_path) {
        // Builds the share panel for the saved PNG path.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setImagePath(file_path);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

                // Every platform is forced to an image-only share, whatever content type it would
                // otherwise pick.
                paramsToShare.setShareType(Platform.SHARE_IMAGE);
            }
        });
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Only a completed share reaches the server report; errors and cancels just toast.
                shareSuccess();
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
     * 通知服务器，分享成功
     */
    private void shareSuccess() {
        // The stored token is appended to the share URL, so an empty token posts the bare
        // endpoint.
        String token = CacheUtils.getString(getActivity(), "token");
        Tools.shareSuccess();

        // The POST carries no body; the server identifies the user by the token in the URL.
        PostRequest request = (PostRequest) OkHttpUtils.post(Constant.SHARE_SMILE + token)
                .tag(Constant.QUIT_CHALLENGE)
                .cacheKey(Constant.QUIT_CHALLENGE);
        request.execute(new StringCallback() {

             @Override
             public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                 // The callback can outlive the activity, so it stops when the activity is gone or
                 // destroyed.
                 if (getActivity() == null || getActivity().isDestroyed()) {
                     return;
                 }
                 if (!TextUtils.isEmpty(s)) {
                     BaseBean baseBean = MyApp.getGson().fromJson(s, BaseBean.class);
                     String code = baseBean.getCode();
                     // Only a code of "200" in the parsed body counts as success; any other code,
                     // an empty body or a network error all show the same failure toast.
                     if ("200".equals(code)) {
                         ToastUtils.showToast("微笑分享成功");
                     } else {
                         shareSimleFail();
                     }
                 } else {
                     shareSimleFail();
                 }
             }

             @Override
             public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                 shareSimleFail();
             }

         });

    }

    private void shareSimleFail() {
        ToastUtils.showToast("微笑分享失败");
    }

    /**
     * Stores the item and position label under the same keys that onCreate and onSaveInstanceState
     * use, so all three must change together.
     */
    public static SmileImageDetailFragment getInstance(SmileListBean data,String currentPosition){
        SmileImageDetailFragment smileImageDetailFragment = new SmileImageDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("smile_item_data",data);
        bundle.putString("current_positon",currentPosition);
        smileImageDetailFragment.setArguments(bundle);
        return smileImageDetailFragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Saved state wins over arguments so the open or closed panel state survives recreation;
        // arguments alone would always restart open.
        if (savedInstanceState !=null){
            mDesIsOpen = savedInstanceState.getBoolean(DES_IS_OPEN);
            mSmileListBean = (SmileListBean) savedInstanceState.getSerializable("smile_item_data");
            mCurrentPosition = savedInstanceState.getString("current_positon");
        }else{
            Bundle arguments = getArguments();
            mSmileListBean = (SmileListBean) arguments.getSerializable("smile_item_data");
            mCurrentPosition = arguments.getString("current_positon");

        }

        // Example: at a density of 3 this cap is 450 px.
        mDesMaxHeight = Tools.dip2px(getActivity(), 150);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound in onViewCreated and filled in initData from onActivityCreated, which
        // runs after it.
        return inflater.inflate(R.layout.fragment_smile_image_detali,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.iv_title_icon_right).setOnClickListener(mOnClickListener);

        mIvBack = (ImageView) view.findViewById(R.id.iv_back);
        mIvImage = (ImageView) view.findViewById(R.id.iv_image);
        mTvDes = (TextView) view.findViewById(R.id.tv_des);
        mSvDes = (ScrollView) view.findViewById(R.id.sv_des);
        mTvCurrentPositon = (TextView) view.findViewById(R.id.tv_current_num);
        mFlHolderBack = (FrameLayout) view.findViewById(R.id.fl_holer_back);

        // The picture and description text share the listener's default branch, so tapping either
        // toggles the panels.
        mIvImage.setOnClickListener(mOnClickListener);
        mIvBack.setOnClickListener(mOnClickListener);
        mTvDes.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end analytics calls pair across resume and pause and use the class name
        // as the page name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    /**
     * Runs once views exist. It loads the picture with a cached source and no memory cache, using
     * the default icon as placeholder and on error, then sizes the description panel.
     */
    private void initData(){

        // 当前图片的位置
        mTvCurrentPositon.setText(mCurrentPosition);

        // 显示图片
        Glide.with(getActivity())
                .load(mSmileListBean.getUrl())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.mipmap.icon_smile_default)
                .error(R.mipmap.icon_smile_default)
                .dontAnimate()
                .skipMemoryCache(true)
                .into(mIvImage);

        // With no description the panel is collapsed to zero height; the state is still applied
        // after layout so the title bar position matches mDesIsOpen.
        if (TextUtils.isEmpty(mSmileListBean.getContent())) {
            //图片注释为空就隐藏
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSvDes.getLayoutParams();
            layoutParams.height = 0;
            mSvDes.setLayoutParams(layoutParams);

            mSvDes.post(new Runnable() {
                @Override
                public void run() {
                    initDesOpenState(0);
                }
            });
        } else {

            mTvDes.setText(mSmileListBean.getContent());

            // The text height is known only after layout, hence the post. For example, with a 450
            // px cap, 600 px of text gives a 450 px scrolling panel and 200 px of text gives 200
            // px.
            mTvDes.post(new Runnable() {
                @Override
                public void run() {
                    int height = mTvDes.getHeight();
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSvDes.getLayoutParams();

                    // 设置描述的内容的高度
                    layoutParams.height = height > mDesMaxHeight? mDesMaxHeight:height;
                    mSvDes.setLayoutParams(layoutParams);
                    initDesOpenState(layoutParams.height);

                }

            });
        }
    }

    /**
     * 设置标题和图片描述的状态
     * @param height ：图片描述的高度
     */
    private void initDesOpenState(int height) {
        //如果已经展开
        if (mDesIsOpen){
            // Open state clears any translation left over on both panels.
            mFlHolderBack.setTranslationY(0);
            mSvDes.setTranslationY(0);
        }else{
            //标题栏收起
            mFlHolderBack.setTranslationY(-mFlHolderBack.getHeight());
            //  scrollview平移
            mSvDes.setTranslationY(height);
        }

    }
    // 保存图文展示的状态和数据
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(DES_IS_OPEN,mDesIsOpen);
        outState.putSerializable("smile_item_data",mSmileListBean);
        outState.putString("current_positon",mCurrentPosition);
    }

}

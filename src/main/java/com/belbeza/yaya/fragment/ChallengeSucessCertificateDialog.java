/*
 * Builds a certificate card from a score bean and a challenge name passed in the fragment
 * arguments, then lets the user save it as an image. getInstance stores both in a Bundle, onCreate
 * reads them back, and onViewCreated fills the header, name and six statistic lines and decodes
 * two raw images. After the first layout pass, a posted task shifts the statistic lines sideways
 * and records the card's size, which onClick later reuses to lay out and capture the card.
 * setHeadBitmap and setHandler are expected before the view is built and before any tap, since
 * onViewCreated reads the head bitmap and onClick posts to the handler.
 */
package com.belbeza.yaya.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.belbeza.yaya.R;
import com.belbeza.yaya.bean.ChallengeSucessCertificateScoreBean;
import com.belbeza.yaya.utils.BitmapUtils;
import com.belbeza.yaya.utils.FileUtils;
import com.belbeza.yaya.utils.Tools;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Certificate dialog with challenge statistics. Tapping a share icon hides the controls, renders
 * the card to a JPEG under DCIM/belbeza, and posts the file to the handler.
 */
public class ChallengeSucessCertificateDialog extends DialogFragment implements View.OnClickListener {
    private TextView mTvShare;
    private TextView mTvRank;
    private ImageView mIvRankShareBottom;
    private ImageView mIvShareWechat;
    private ImageView mIvShareWechatFriend;
    private TextView mTvRankDesOne;
    private TextView mTvRankDesTwo;
    private TextView mTvRankDesThree;
    private TextView mTvRankDesFour;
    private TextView mtvRankDesFive;
    private TextView mTvRankDesSix;
    private FrameLayout mFlRootview;
    /**
     * Supplied by setHeadBitmap and turned into a circular avatar in onViewCreated.
     */
    private Bitmap mHeadBitmap;
    private ImageView mIvHead;
    private TextView mTvName;
    private static final String SUCESS_SCERTIFICATE = "ChallengeSucessCertificateScore";
    private static final String CHALLENGE_NAME = "challenge_name";
    private TextView mTvChallengeName;
    /**
     * Size of the card root measured after the first layout; onClick lays the card out again at
     * this size before drawing it.
     */
    private int mHight;
    private int mWidth;
    private String mChallengeName;
    /**
     * Receives message 4 at the start of a tap and message 3 with the saved file once writing
     * finishes.
     */
    private Handler mHanler;
    private ChallengeSucessCertificateScoreBean mSucessScoreData;

    /**
     * Arguments go through a Bundle so they survive the fragment being recreated by the framework.
     */
    public static ChallengeSucessCertificateDialog getInstance(ChallengeSucessCertificateScoreBean sucessCertificateScore, String challengeName) {
        ChallengeSucessCertificateDialog challengeSucessCertificateDialog = new ChallengeSucessCertificateDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SUCESS_SCERTIFICATE, sucessCertificateScore);
        bundle.putString(CHALLENGE_NAME, challengeName);
        challengeSucessCertificateDialog.setArguments(bundle);
        return challengeSucessCertificateDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSucessScoreData = getArguments().getParcelable(SUCESS_SCERTIFICATE);
        mChallengeName = getArguments().getString(CHALLENGE_NAME);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Window features must be requested before the dialog gets its content, which is why this
        // runs here and not in onActivityCreated; the transparent background lets the layout's own
        // shape show over a half-strength dim.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setDimAmount(0.5f);
        View view = inflater.inflate(R.layout.layout_challenge_sucess_certificate, container, false);
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvRank = view.findViewById(R.id.tv_rank);
        mTvRankDesOne = view.findViewById(R.id.tv_rank_des_one);
        mTvRankDesTwo = view.findViewById(R.id.tv_rank_des_two);
        mTvRankDesThree = view.findViewById(R.id.tv_rank_des_three);
        mTvRankDesFour = view.findViewById(R.id.tv_rank_des_four);
        mtvRankDesFive = view.findViewById(R.id.tv_rank_des_five);
        mTvRankDesSix = view.findViewById(R.id.tv_rank_des_six);
        mTvShare = view.findViewById(R.id.tv_share);
        mIvShareWechat = view.findViewById(R.id.iv_share_wechat);
        mIvShareWechatFriend = view.findViewById(R.id.iv_share_wechat_friend);
        mFlRootview = view.findViewById(R.id.fl_share_root);
        mIvRankShareBottom = view.findViewById(R.id.iv_share_bottom);
        // Both raw images are decoded straight from a stream rather than loaded as drawables.
        mIvRankShareBottom.setImageBitmap(decodeRawBitmap(R.raw.challenge_sucess_share));
        mIvHead = view.findViewById(R.id.iv_head);
        mTvName = view.findViewById(R.id.tv_name);
        mTvChallengeName = view.findViewById(R.id.tv_challenge_name);
        mIvHead.setImageBitmap(BitmapUtils.getCircleBitmap(mHeadBitmap));
        ((ImageView) view.findViewById(R.id.iv_bg)).setImageBitmap(decodeRawBitmap(R.raw.bg_challenge_sucess));
        mTvChallengeName.setText(mChallengeName);
        // Falls back to a fixed display name when the family name is null or empty.
        if (TextUtils.isEmpty(mSucessScoreData.getFamily_name())) {
            mTvName.setText("芽芽帮");
        } else {
            mTvName.setText(mSucessScoreData.getFamily_name());
        }
        mTvRank.setText("第" + mSucessScoreData.getJoinRank() + "位参与挑战   第" + mSucessScoreData.getFinishRank() + "位挑战成功");
        // The total is divided by 60 for the minute figure.
        mTvRankDesOne.setText("累计有效刷牙" + mSucessScoreData.getSumSpend() / 60 + "分钟");
        mTvRankDesTwo.setText("单次最高刷牙" + mSucessScoreData.getMaxScore() + "分");
        mTvRankDesThree.setText("累计刷牙得分" + mSucessScoreData.getSumScore() + "分");
        mTvRankDesFour.setText("最高连续刷牙" + mSucessScoreData.getRunDays() + "天");
        mtvRankDesFive.setText("平均刷牙得分" + mSucessScoreData.getAvgScore() + "分");
        mTvRankDesSix.setText("累计上传微笑" + mSucessScoreData.getSmileCount() + "次");
        mIvShareWechat.setOnClickListener(this);
        mIvShareWechatFriend.setOnClickListener(this);
        // Posted so it runs after layout: before that, widths and heights read as 0 and the margin
        // maths would give only the 10 dp offset.
        view.post(new Runnable() {
            @Override
            public void run() {
                // The first three lines get a right margin and the last three a left margin, each
                // half the line's own width plus 10 dp.
                setTextDesMraginLayout(mTvRankDesOne, false);
                setTextDesMraginLayout(mTvRankDesTwo, false);
                setTextDesMraginLayout(mTvRankDesThree, false);
                setTextDesMraginLayout(mTvRankDesFour, true);
                setTextDesMraginLayout(mtvRankDesFive, true);
                setTextDesMraginLayout(mTvRankDesSix, true);
                mHight = mFlRootview.getHeight();
                mWidth = mFlRootview.getWidth();
            }
        });
    }

    /**
     * The stream is closed in finally, so it is released even if decoding throws.
     */
    private Bitmap decodeRawBitmap(int resId) {
        InputStream in = getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            Tools.closeCloseable(in);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        // Pins the dialog to the top centre of the screen instead of the default centre.
        windowLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        window.setAttributes(windowLayoutParams);
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        // Back dismisses the dialog and consumes the key; every other key falls through to default
        // handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    private void setTextDesMraginLayout(TextView textView, boolean isLeft) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textView.getLayoutParams();
        if (isLeft) {
            params.setMargins(textView.getWidth() / 2 + Tools.dip2px(getActivity(), 10), params.topMargin, 0, 0);
        } else {
            params.setMargins(0, params.topMargin, textView.getWidth() / 2 + Tools.dip2px(getActivity(), 10), 0);
        }
        textView.setLayoutParams(params);
    }

    @Override
    public void onClick(final View v) {
        // Order matters: the share text and icons are hidden, a solid background is set and the
        // bottom image shown before the card is laid out and drawn, so the bitmap holds the share
        // version of the card rather than the on-screen one.
        mHanler.sendEmptyMessage(4);
        mTvShare.setVisibility(View.GONE);
        mFlRootview.setBackgroundColor(Color.parseColor("#1cc2b4"));
        mIvShareWechat.setVisibility(View.GONE);
        mIvShareWechatFriend.setVisibility(View.GONE);
        // The activity is captured before dismiss, so the worker thread does not depend on
        // getActivity after the dialog is gone.
        final FragmentActivity activity = getActivity();
        dismiss();
        mIvRankShareBottom.setVisibility(View.VISIBLE);
        // Lays the card out again at the size recorded after the first layout, because hiding and
        // showing views changed its content.
        BitmapUtils.layoutView(mFlRootview, mWidth, mHight);
        final Bitmap shareBitmap = BitmapUtils.loadBitmapFromView(mFlRootview);
        // File writing runs off the main thread; only the finished bitmap and the captured
        // activity are handed to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Images go to a belbeza folder in the public DCIM directory, created on first
                // use, under a timestamp file name.
                String file_path = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                        + "/belbeza/";
                File dir = new File(file_path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, Tools.getStringFromCalendar() + ".jpg");
                FileUtils.SavaImage(activity, shareBitmap, file);
                Message message = Message.obtain();
                message.obj = file;
                // what 3 marks a finished save; obj carries the File and arg1 the id of the tapped
                // icon, so the handler can tell the two share targets apart.
                message.what = 3;
                message.arg1 = v.getId();
                mHanler.sendMessage(message);
            }
        }).start();

    }

    public void setHeadBitmap(Bitmap headBitmap) {
        mHeadBitmap = headBitmap;
    }

    public void setHandler(Handler handler) {
        mHanler = handler;
    }
}

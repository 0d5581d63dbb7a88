/*
 * Shows the campaign entries passed in through getInstance as pages in a ViewPager. For each entry
 * the user can either open its detail web page, if it is already joined, or post a join request,
 * if it is not. The list is read from the arguments in onCreate, handed to JoinPkAdapter in
 * onViewCreated, and indexed by the pager position modulo the list size in both onPageSelected and
 * onClick. The "no notice" toggle keeps its state in the TextView's tag, which onDismiss reads.
 * Join requests carry a network tag so that onDestroy can cancel any still in flight.
 */
package com.belbeza.yaya.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.adapter.JoinPkAdapter;
import com.belbeza.yaya.bean.JoinOfficalCampaigBean;
import com.belbeza.yaya.bean.RequestJoinPkBean;
import com.belbeza.yaya.h5.H5Activity;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.view.CircleIndicator;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

public class JoinPkDialogFragment extends DialogFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Bundle key under which getInstance stores the list and onCreate reads it back.
     */
    private static final String JOIN_PK_BEAN = "join_pk";
    private CircleIndicator circleIndicator;
    private ViewPager mVpPk;
    private ArrayList<JoinOfficalCampaigBean> mJoinOfficalCampaigList;
    /**
     * NO_SELECTED and SELECTED are the two values kept in mTvNotNotice's tag. onClick flips
     * between them and onDismiss checks for SELECTED.
     */
    private static final int NO_SELECTED = 10;
    private static final int SELECTED = 11;
    private TextView mTvNotNotice;
    private TextView mTvJoinPk;

    public static JoinPkDialogFragment getInstance(ArrayList<JoinOfficalCampaigBean> joinPkBean) {
        JoinPkDialogFragment joinPkDialogFragment = new JoinPkDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(JOIN_PK_BEAN, joinPkBean);
        joinPkDialogFragment.setArguments(bundle);
        return joinPkDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through getInstance; otherwise getArguments() returns
        // null and this throws.
        mJoinOfficalCampaigList = getArguments().getParcelableArrayList(JOIN_PK_BEAN);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setDimAmount(0.5f);
        View view = inflater.inflate(R.layout.fragment_join_pk_dialog, container, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        AutoUtils.autoSize(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        circleIndicator = view.findViewById(R.id.cricle_indicator);
        circleIndicator.setIndicatorMode(CircleIndicator.Mode.OUTSIDE);
        circleIndicator.setIndicatorLayoutGravity(CircleIndicator.Gravity.CENTER);
        mTvNotNotice = view.findViewById(R.id.tv_no_notice);
        mVpPk = view.findViewById(R.id.vp_join_pk);
        JoinPkAdapter joinPkAdapter = new JoinPkAdapter(mJoinOfficalCampaigList, this);
        mVpPk.setAdapter(joinPkAdapter);
        mTvJoinPk = view.findViewById(R.id.tv_join_pk);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        mTvJoinPk.setOnClickListener(this);
        mTvNotNotice.setOnClickListener(this);
        // The tag must be set here, before any click or dismiss, because both onClick and
        // onDismiss cast it straight to int.
        mTvNotNotice.setTag(NO_SELECTED);
        circleIndicator.setViewPager(mVpPk);
        // With several items the pager is asked to start at size*30, a multiple of the size, so
        // the modulo lookups still land on item 0. For example, 3 items give position 90, and 90 %
        // 3 = 0.
        if (mJoinOfficalCampaigList.size() != 1)
            mVpPk.setCurrentItem(mJoinOfficalCampaigList.size() * 30);
        // Because the listener is added after setCurrentItem, the initial jump does not call
        // onPageSelected.
        mVpPk.addOnPageChangeListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.dialog_animation;//设置对话框的样式
        lp.gravity = Gravity.TOP | Gravity.CENTER;
        window.setAttributes(lp);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // If the user ticked "no notice", a true flag is cached under a key equal to the cached
        // token string.
        if ((int) mTvNotNotice.getTag() == SELECTED) {
            CacheUtils.putBoolean(CacheUtils.getString("token"), true);
        }
        super.onDismiss(dialog);
    }

    public void show(FragmentManager fragmentManager) {
        // The isAdded check stops a second add of the same instance. The empty tag and the
        // state-loss commit let this run even after the host has saved its state.
        if (!isAdded()) {
            fragmentManager.beginTransaction().add(this, "").commitAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        // Every dismiss, including the close button and the path that opens the detail page, goes
        // through the state-loss variant.
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Maps any pager position back into the list. For example, position 91 with 3 items gives
        // 91 % 3 = 1. The button label is then set from that entry's join flag.
        JoinOfficalCampaigBean joinOfficalCampaigBean = mJoinOfficalCampaigList.get(i % mJoinOfficalCampaigList.size());
        if (joinOfficalCampaigBean.getIsjoin() == 1) {
            mTvJoinPk.setText("进入PK");
        } else {
            mTvJoinPk.setText("立即加入");
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_join_pk:
                // Uses the same modulo mapping as onPageSelected, so the entry acted on matches
                // the label the user sees.
                final JoinOfficalCampaigBean joinOfficalCampaigBean = mJoinOfficalCampaigList.get(mVpPk.getCurrentItem() % mJoinOfficalCampaigList.size());
                if (joinOfficalCampaigBean.getIsjoin() == 1) {
                    dismiss();
                    // For a joined entry the dialog closes first, then the campaign's detail page
                    // opens in H5Activity, with the entry id appended to the URL.
                    String url = MyApp.appConfig.getH5BaseUrl() + "pkdetail.html?myhouse=myhouse" + "&id=" + joinOfficalCampaigBean.getId();
                    Intent intent = new Intent(getActivity(), H5Activity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else {
                    // For an unjoined entry the cached token goes into the URL. The JSON body
                    // carries the entry id and creator flag as strings, with null for the middle
                    // field.
                    String url = Constant.JOIN_OFFICAL_PK + CacheUtils.getString(getActivity(), "token");
                    RequestJoinPkBean joinPkBean = new RequestJoinPkBean(String.valueOf(joinOfficalCampaigBean.getId()), null, String.valueOf(joinOfficalCampaigBean.getIscreator()));
                    PostRequest request = OkHttpUtils.post(url);
                    request.postJson(MyApp.getGson().toJson(joinPkBean)).tag("join_pk").execute(new StringCallback() {
                        @Override
                        public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                            // The response can arrive after the dialog is hidden or gone, so it
                            // returns early before touching any view.
                            if (!isVisible()) return;
                            // Marking the cached entry as joined means a later tap on this page
                            // takes the detail branch, and paging back shows "进入PK".
                            joinOfficalCampaigBean.setIsjoin(1);
                            mTvJoinPk.setText("进入PK");
                            ToastUtils.showToast("加入成功~");
                        }
                    });
                }
                break;
            case R.id.tv_no_notice:
                // Flips the tag between the two states and swaps the check icon to match.
                if (NO_SELECTED == (int) mTvNotNotice.getTag()) {
                    setTextDrawableLeft(true);
                    mTvNotNotice.setTag(SELECTED);
                } else {
                    setTextDrawableLeft(false);
                    mTvNotNotice.setTag(NO_SELECTED);
                }
                break;
            default:
                break;
        }
    }

    public void setTextDrawableLeft(boolean isSelected) {
        Drawable drawable;
        if (isSelected) {
            drawable = getResources().getDrawable(R.drawable.icon_selected);
        } else {
            drawable = getResources().getDrawable(R.drawable.icon_unselected);
        }
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // the drawable's own minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvNotNotice.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onDestroy() {
        // Cancels any pending join request carrying the "join_pk" tag before the fragment goes
        // away.
        OkHttpUtils.getInstance().cancelTag("join_pk");
        super.onDestroy();
    }
}

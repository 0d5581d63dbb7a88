/*
 * Pages through a list of pushed reminder messages, from the last element down to index 0, and
 * marks each shown message as read on the server. The list and the good or bad icon choice come
 * from the arguments. The current index is kept in mCurrentPosition and saved across recreation.
 * show and dismiss use transactions that allow state loss, and onDismiss calls an optional close
 * listener.
 */
package com.belbeza.yaya.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.bean.DeleteMsgByTypeRequestBean;
import com.belbeza.yaya.bean.RemindInfo;
import com.belbeza.yaya.utils.BitmapUtils;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 后台推送提示的msg
 */
public class RemindUserDialogFragment extends DialogFragment {
    private static final String DATA = "data";
    private static final String FROM_GOOD = "from_good";
    private static final String PRE_POSITION = "pre_position";
    private ArrayList<RemindInfo> remindInfo;
    private ImageView mIvHead;
    private TextView mTvDoctorName;
    private TextView mTvMsg;
    private TextView mTvNext;
    private TextView mTvClose;
    /**
     * Chooses between the good and the bad icon in onActivityCreated.
     */
    private boolean mGood = false;
    /**
     * Index into remindInfo that counts down. It is also the number of messages still to come,
     * shown as "下一条(n)".
     */
    private int mCurrentPosition; //用来控制加载第几个
    private View mDivide;
    private OnCloseClickListener onCloseClickListener;

    public static RemindUserDialogFragment getInstance(ArrayList<RemindInfo> remindInfo, boolean fromGood) {
        RemindUserDialogFragment fragment = new RemindUserDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(DATA, remindInfo);
        bundle.putBoolean(FROM_GOOD, fromGood);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list must be non-empty. An empty list sets the position to -1, and get(-1) in
        // onActivityCreated throws.
        remindInfo = getArguments().getParcelableArrayList(DATA);
        mGood = getArguments().getBoolean(FROM_GOOD);
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt(PRE_POSITION);
        } else {
            // With three messages the dialog starts at index 2, so the last element is shown
            // first.
            mCurrentPosition = remindInfo.size() - 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //去掉title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_remind_user, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIvHead = view.findViewById(R.id.iv_head);
        mTvDoctorName = view.findViewById(R.id.tv_name);
        mTvMsg = view.findViewById(R.id.tv_msg);
        mTvNext = view.findViewById(R.id.tv_cancle);
        mTvClose = view.findViewById(R.id.tv_certain);
        mDivide = view.findViewById(R.id.divide_view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate restores this index in place of size() - 1.
        outState.putInt(PRE_POSITION, mCurrentPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //使背景透明
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //可以取消
        getDialog().setCancelable(true);
        //点击外面不可以使dialog消失
        getDialog().setCanceledOnTouchOutside(false);
        if (mGood) {
            mIvHead.setImageBitmap(BitmapUtils.getBitmapFromRes(getActivity(), R.drawable.icon_remind_good));
        } else {
            mIvHead.setImageBitmap(BitmapUtils.getBitmapFromRes(getActivity(), R.drawable.icon_remind_bad));
        }
        mTvDoctorName.setText("来自口腔守护:" + remindInfo.get(mCurrentPosition).getName());
        mTvMsg.setText(remindInfo.get(mCurrentPosition).getMsg_content());
        // A restore at index 0 also lands here, so the button is hidden rather than greyed.
        if (mCurrentPosition == 0) {
            //只有一条，隐藏下一条按钮
            mTvNext.setVisibility(View.GONE);
            mDivide.setVisibility(View.GONE);
        } else {
            // At index 2 the label reads "下一条(2)".
            mTvNext.setText("下一条(" + mCurrentPosition + ")");
        }
        mTvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops further clicks once the button has been greyed at index 0.
                if (mCurrentPosition == 0) {
                    return;
                }
                // From index 2 the label becomes "下一条(1)". From 1 it becomes a grey "下一条" and the
                // next click does nothing.
                mCurrentPosition--;
                mTvDoctorName.setText("来自口腔守护:" + remindInfo.get(mCurrentPosition).getName());
                mTvMsg.setText(remindInfo.get(mCurrentPosition).getMsg_content());
                if (mCurrentPosition == 0) {
                    //最后一条，按钮置灰
                    mTvNext.setText("下一条");
                    mTvNext.setTextColor(Color.GRAY);
                } else {
                    mTvNext.setText("下一条(" + mCurrentPosition + ")");
                }
                //更改消息已读状态
                setMsgHasRead(remindInfo.get(mCurrentPosition).getId());
            }
        });
        //关闭按钮
        mTvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //更改消息已读状态
        setMsgHasRead(remindInfo.get(mCurrentPosition).getId());
    }

    /**
     * 更改消息已读状态
     */
    private void setMsgHasRead(int id) {
        // The request is not awaited and its reply is ignored, so the dialog never depends on
        // whether it succeeded.
        OkHttpUtils.post(Constant.MESSAGE_IS_READ_BY_ID + CacheUtils.getString(getActivity(), "token"))
                .postJson(MyApp.getGson().toJson(new DeleteMsgByTypeRequestBean(id)))
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        //不做处理
                    }
                });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Keeps the same instance from being added twice when show is called again.
        if (isAdded())
            return;
        // commitAllowingStateLoss lets the dialog be shown even after the host's state has been
        // saved.
        manager.beginTransaction()
                .add(this, tag)
                .commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on each dismissal, whether from the close button or from a back press, since the
        // dialog is cancelable.
        if (onCloseClickListener != null) {
            onCloseClickListener.onCloseClickListener();
        }
    }

    @Override
    public void dismiss() {
        // Makes the close button work even after the host's state has been saved.
        super.dismissAllowingStateLoss();
    }

    /**
     * 关闭窗口
     */
    public interface OnCloseClickListener {
        /**
         * 关闭的时候触发
         */
        void onCloseClickListener();
    }

    /**
     * The listener is not written to the bundle, so a recreated fragment has none until it is set
     * again.
     */
    public void setOnCloseClickListener(OnCloseClickListener onCloseClickListener) {
        this.onCloseClickListener = onCloseClickListener;
    }
}

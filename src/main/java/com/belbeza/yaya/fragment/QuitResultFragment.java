/*
 * Shows the result of quitting a challenge: it posts the order id with the cached token, then
 * fills the refund, logistics and quit-time views from the reply. The order id and pay type come
 * from the arguments, or from saved state, which also brings back the last result object. Views
 * are bound in onViewCreated and the request starts in onActivityCreated. A 200 reply goes to
 * setResultData. An empty reply, a non-200 code or an error goes to applyQuitResultFail, whose
 * overlay re-runs the request when tapped. The displayed amount, the end time and the reset screen
 * come from the host, which is cast to QuitChallengeActivity.
 */
package com.belbeza.yaya.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.QuitChallengeActivity;
import com.belbeza.yaya.bean.BaseBean;
import com.belbeza.yaya.bean.QuitChallengResultDataBean;
import com.belbeza.yaya.bean.QuitChallengeResultData;
import com.belbeza.yaya.bean.QuitChllengeRequestBean;
import com.belbeza.yaya.h5.H5Activity;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.DateUtils;
import com.belbeza.yaya.utils.Tools;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 退出挑战结果
 */
public class QuitResultFragment extends BaseFragment implements View.OnClickListener {
    private static final String ORDER_ID = "order_id";
    private static final String PAY_TYPE = "pay_type";
    /**
     * One string serves as the saved-state key for the result, the request tag and the cache key.
     */
    private static final String QUIT_CHALLENGE_RESULT = "quit_challenge_result";
    private TextView mTvRefundMoney;
    private TextView mTvRefundTime;
    private TextView mTvShouldRefundMoney;
    private TextView mTvQuitTime;
    private TextView mTvLogisticsName;
    private TextView mTvLogisticsNum;
    private LinearLayout mLlRefundHolder;
    private TextView mTvSeeLogistics;
    private TextView mTvResetLogistics;
    private LinearLayout mLlQuitHolder;
    private int mOrderId;
    /**
     * A pay type of 2 shows the divider and the reset button with no refund block. Any other value
     * shows the refund amount and refund time.
     */
    private int mPayType;
    private TextView mTvDivide;
    private FrameLayout mFlFirstGetDataFail;
    private String mToken;
    private static final int REFUNDING_MONEY = 2;//退款中
    private static final int REFUNDED_MONEY = 3;//已退款
    /**
     * Stays null until the first successful reply or a restore from saved state. The reset button
     * and the failure handler both check it.
     */
    private QuitChallengeResultData mQuitChallengResultData;

    /**
     * The ids travel as arguments, so they survive when the system recreates the fragment.
     */
    public static QuitResultFragment getInstance(int orderId, int payType) {
        QuitResultFragment quitResultFragment = new QuitResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ORDER_ID, orderId);
        bundle.putInt(PAY_TYPE, payType);
        quitResultFragment.setArguments(bundle);
        return quitResultFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt gives 0 for a missing key, so a bundle without these keys leaves order id 0
            // and pay type 0.
            mOrderId = bundle.getInt(ORDER_ID);
            mPayType = bundle.getInt(PAY_TYPE);
        }
        // Saved state overrides the arguments and brings back the last loaded result.
        if (savedInstanceState != null) {
            mOrderId = savedInstanceState.getInt(ORDER_ID);
            mPayType = savedInstanceState.getInt(PAY_TYPE);
            mQuitChallengResultData = savedInstanceState.getParcelable(QUIT_CHALLENGE_RESULT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quit_result, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(ORDER_ID, mOrderId);
        outState.putInt(PAY_TYPE, mPayType);
        outState.putParcelable(QUIT_CHALLENGE_RESULT, mQuitChallengResultData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvRefundMoney = view.findViewById(R.id.tv_refund_money);
        mTvRefundTime = view.findViewById(R.id.tv_refund_time);
        mTvShouldRefundMoney = view.findViewById(R.id.tv_should_refund_money);
        mTvQuitTime = view.findViewById(R.id.tv_quit_time);
        mTvLogisticsName = view.findViewById(R.id.tv_logistics_name);
        mTvLogisticsNum = view.findViewById(R.id.tv_logistics_num);
        mLlRefundHolder = view.findViewById(R.id.ll_refund_holder);
        mTvSeeLogistics = view.findViewById(R.id.btn_see_logistics);
        mTvResetLogistics = view.findViewById(R.id.btn_reset_logistics);
        mLlQuitHolder = view.findViewById(R.id.ll_quit_holder);
        mTvDivide = view.findViewById(R.id.tv_divide);
        mFlFirstGetDataFail = view.findViewById(R.id.fl_refresh);

        //给tv添加描边
        TextView tvFour = view.findViewById(R.id.tv_text_two);
        // The 6dp stroke width is converted to pixels and set on each TextView's paint.
        tvFour.getPaint().setStrokeWidth(Tools.dip2px(getActivity(), 6.0F));
        TextView tvOne = view.findViewById(R.id.tv_text_one);
        tvOne.getPaint().setStrokeWidth(Tools.dip2px(getActivity(), 6.0F));

        mTvSeeLogistics.setOnClickListener(this);
        mTvResetLogistics.setOnClickListener(this);
        mFlFirstGetDataFail.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated has bound the views, so the callbacks can touch them. The
        // request is sent again even when a result was restored.
        initData();
    }

    /**
     * 请求数据
     */
    private void initData() {
        // The token is stored so the logistics button builds its URL with the same token as the
        // last request.
        mToken = CacheUtils.getString(getActivity(), "token");
        showLoadingDialog();
        // The URL is the endpoint constant with the token appended, and the body is the JSON of a
        // request bean holding only the order id.
        OkHttpUtils.post(Constant.QUIT_CHALLENGE_RESULT + mToken)
                .postJson(MyApp.getGson().toJson(new QuitChllengeRequestBean(mOrderId)))
                .tag(QUIT_CHALLENGE_RESULT)
                .cacheKey(QUIT_CHALLENGE_RESULT)
                .cacheMode(CacheMode.DEFAULT)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        // Returns before touching the dialog or the views once the activity is
                        // gone or destroyed.
                        if (getActivity() == null || getActivity().isDestroyed()) {
                            return;
                        }
                        dissMissLoadingDialog();
                        if (!TextUtils.isEmpty(s)) {
                            // The reply is parsed twice: once as BaseBean to read its code as a
                            // string, then in full as the result bean when the code equals "200".
                            BaseBean baseBean = MyApp.getGson().fromJson(s, BaseBean.class);
                            if ("200".equals(baseBean.getCode())) {
                                QuitChallengResultDataBean quitChallengResultDataBean = MyApp.getGson().fromJson(s, QuitChallengResultDataBean.class);
                                setResultData(quitChallengResultDataBean);
                            } else {
                                applyQuitResultFail();
                            }
                        } else {
                            applyQuitResultFail();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        applyQuitResultFail();
                    }
                });
    }

    /**
     * 赋值
     */
    private void setResultData(QuitChallengResultDataBean quitChallengResultDataBean) {
        if (getActivity() == null) {
            return;
        }
        // Kept in the field so it is saved in onSaveInstanceState and used later by the reset
        // button.
        mQuitChallengResultData = quitChallengResultDataBean.getData();
        // For example, pay type 1 shows "¥" plus the refund fee and a formatted refund date. Pay
        // type 2 leaves that block as the layout set it and shows the reset button instead.
        if (mPayType != 2) {
            mTvSeeLogistics.setVisibility(View.VISIBLE);
            mLlRefundHolder.setVisibility(View.VISIBLE);
            mTvRefundMoney.setText("¥" + mQuitChallengResultData.getRefund_refund_fee());
            mTvRefundTime.setText("退款时间：" + DateUtils.dealDateFormatHourSecond(mQuitChallengResultData.getRefundDate()));
        } else {
            mTvDivide.setVisibility(View.VISIBLE);
            mTvResetLogistics.setVisibility(View.VISIBLE);
            mTvSeeLogistics.setVisibility(View.VISIBLE);

        }
        //显示退出信息
        mLlQuitHolder.setVisibility(View.VISIBLE);
        // The amount due comes from the host activity, not from the reply.
        mTvShouldRefundMoney.setText("¥" + ((QuitChallengeActivity) getActivity()).getReforegift());
        mTvLogisticsNum.setText("快递单号：" + mQuitChallengResultData.getLogistics_no());
        String[] logisticsArray = getResources().getStringArray(R.array.logistics);
        // The last entry of R.array.logistics stands for a custom carrier. With five entries, type
        // 4 shows the name typed into the reply, while types 0 to 3 show the matching array entry.
        if (mQuitChallengResultData.getLogistics_type() == logisticsArray.length - 1) {
            mTvLogisticsName.setText("物流公司：" + mQuitChallengResultData.getLogistics_name());
        } else {
            mTvLogisticsName.setText("物流公司：" + logisticsArray[mQuitChallengResultData.getLogistics_type()]);
        }
        // An end time that contains "T" goes through DateUtils to be reformatted. Any other end
        // time is shown as it is.
        if (((QuitChallengeActivity) getActivity()).getEndTime().contains("T")) {
            mTvQuitTime.setText("寄出时间：" + DateUtils.dealDateFormatHourSecond(((QuitChallengeActivity) getActivity()).getEndTime()));
        } else {
            mTvQuitTime.setText("寄出时间：" + ((QuitChallengeActivity) getActivity()).getEndTime());
        }
    }

    /**
     * 请求失败
     */
    private void applyQuitResultFail() {
        dissMissLoadingDialog();
        // The retry overlay appears only when no result is on screen. A failed refresh after a
        // success keeps the earlier result on screen.
        if (mQuitChallengResultData == null || mLlQuitHolder.getVisibility() != View.VISIBLE) {
            mFlFirstGetDataFail.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_see_logistics:
                // The URL is the H5 base address plus the logistics page, with the token, the
                // order id as apply_id, and fixed direction=2 and sendtype=1 values.
                String logisticsUrl = MyApp.appConfig.getH5BaseUrl()
                        + "logistics.html?token=" +
                        mToken +
                        "&apply_id=" +
                        mOrderId +
                        "&direction=2" +
                        "&sendtype=1";
                Intent intent = new Intent(getActivity(), H5Activity.class);
                intent.putExtra("url", logisticsUrl);
                intent.putExtra("webappid", Tools.getStringFromCalendar());
                startActivity(intent);
                break;
            case R.id.btn_reset_logistics:
                // Needs a loaded result. The label texts passed on still carry their "物流公司：" and
                // "快递单号：" prefixes.
                if (mQuitChallengResultData != null) {
                    ((QuitChallengeActivity) getActivity())
                            .toResetFragment(mQuitChallengResultData.getLogistics_type(), mTvLogisticsName.getText().toString(), mTvLogisticsNum.getText().toString());
                }
                break;
            case R.id.fl_refresh:
                // The overlay is hidden before retrying. A failure shows it again only while no
                // result is on screen.
                mFlFirstGetDataFail.setVisibility(View.GONE);
                initData();
                break;
            default:
                break;
        }
    }
}

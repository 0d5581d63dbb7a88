/*
 * Shows the form for quitting a challenge, or for changing the return shipment details of an
 * earlier quit, then sends it to the server. getInstance packs the order id and any earlier
 * carrier data into the arguments, and onCreate reads them back. Next, onActivityCreated fetches
 * the campaign's return address, initData fills the views from it and from the host
 * QuitChallengeActivity, and the user picks a carrier in the nested LogisticsListDialog. A waybill
 * number can be typed in or scanned, and on confirm quitChallenge posts JSON. mPosition indexes
 * mLagisticsNames, and its last entry means a carrier named by hand.
 */
package com.belbeza.yaya.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.ChallengeDetailActivity;
import com.belbeza.yaya.activity.QuitChallengeActivity;
import com.belbeza.yaya.activity.RequestPermissionActivity;
import com.belbeza.yaya.activity.ScanActivity;
import com.belbeza.yaya.bean.BaseBean;
import com.belbeza.yaya.bean.QuitChllengeRequestBean;
import com.belbeza.yaya.dataapi.ApiCallback;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.dataapi.ApiUtil;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.PermissionsMgr;
import com.belbeza.yaya.utils.ToastUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpParams;
import com.zhy.autolayout.utils.AutoUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class QuitChallengeFragment extends BaseFragment implements View.OnClickListener, NormalDialogFragment.OnPositiveClickListener {

    /**
     * Keys shared by the argument bundle and the saved-state bundle. ORDER_NUM and ORDER_STATUS
     * are only read, so they come from entries the caller already put in the bundle passed to
     * getInstance.
     */
    private static final String ORDER_ID = "lagistics_id";
    private static final String ORDER_NUM = "lagistics_num";
    private static final String ORDER_STATUS = "lagistics_stutus";
    /**
     * Used as both the request tag and the cache key; onDestroy cancels any request with this tag.
     */
    private static final String QUIT_CHALLENGE = "quit_challenge";
    private static final String RESET_LOGISTICS_NAME = "reset_logisticss_name";
    private static final String RESET_LOGISTICS_NUM = "reset_logisticss_num";
    private static final String RESET_LOGISTICS_TYPE = "reset_algistics_id";
    private static final String RESET_LOGISTICS = "reset_logisticss";
    private static final String SELECTED_POSITION = "selected_position";
    /**
     * Request codes that onActivityResult uses to tell a scan result from the answer of the
     * permission screen.
     */
    private static final int SCAN_REQUEST_CODE = 0;
    private static final int REQUEST_OPEN_CAMRERA_PERMISSION = 1;
    private TextView mTvDeposit;
    private TextView mTvLogistics;
    private EditText mEdtLogistics;
    private TextView mTvDeductionMoney;
    private FrameLayout mFlLogisticsHolder;
    private ImageView mIvDeleteLogistics;
    private EditText mEditLogisticsNum;
    private ImageView mIvLoaisticsScan;
    private TextView mTvCertenQuit;
    private TextView mTvMessage;
    private TextView mTvAddress;
    private TextView mTvContacts;
    private TextView mTvPhone;
    private int mOriderId;
    private String mOriderNum;
    private int mOrderStatus;
    private String mToken;
    /**
     * Filled from R.array.logistics in initData or in the error path of onActivityCreated; until
     * then it is null.
     */
    private String[] mLagisticsNames;
    private String mLagisticsName;
    private String mLagisticsNum;
    private int mLagisticsType;
    /**
     * True when the form edits an earlier return shipment instead of quitting; it picks the
     * endpoint, the button text and the failure message.
     */
    private boolean mFromResetLogistices = false;
    /**
     * Index of the chosen carrier in mLagisticsNames; the last index means "other", with the name
     * typed into mEdtLogistics.
     */
    private int mPosition = 0;

    public QuitChallengeFragment() {
        // Required empty public constructor
    }


    /**
     * Writes into the bundle the caller supplies, so anything already in it, such as ORDER_NUM or
     * ORDER_STATUS, reaches onCreate too. In reset mode lastIndex becomes the first selected
     * carrier. For example, lastIndex 2 gives mPosition 2 in onCreate.
     */
    public static QuitChallengeFragment getInstance(boolean fromResetLogis, int orderId, int lastIndex, String lastLagisName, String lastLagisNum, Bundle bundle) {
        QuitChallengeFragment fragment = new QuitChallengeFragment();
        bundle.putInt(ORDER_ID, orderId);
        if (fromResetLogis) {
            bundle.putString(RESET_LOGISTICS_NAME, lastLagisName);
            bundle.putString(RESET_LOGISTICS_NUM, lastLagisNum);
            bundle.putBoolean(RESET_LOGISTICS, true);
            bundle.putInt(RESET_LOGISTICS_TYPE, lastIndex);
        } else {
            bundle.putBoolean(RESET_LOGISTICS, false);
        }

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are read first so that values restored from savedInstanceState below overwrite
        // them after recreation.
        if (bundle != null) {
            mFromResetLogistices = bundle.getBoolean(RESET_LOGISTICS);
            if (mFromResetLogistices) {

                mLagisticsName = bundle.getString(RESET_LOGISTICS_NAME);
                mLagisticsNum = bundle.getString(RESET_LOGISTICS_NUM);
                mLagisticsType = bundle.getInt(RESET_LOGISTICS_TYPE);
                // Starting the selection at the saved carrier type lets initData compare the two
                // later and tell whether the user kept it.
                mPosition = mLagisticsType;
            }
            mOriderId = bundle.getInt(ORDER_ID);
            mOriderNum = bundle.getString(ORDER_NUM);
            mOrderStatus = bundle.getInt(ORDER_STATUS);

        }
        if (savedInstanceState != null) {
            mOriderId = savedInstanceState.getInt(ORDER_ID);
            mOriderNum = savedInstanceState.getString(ORDER_NUM);
            mOrderStatus = savedInstanceState.getInt(ORDER_STATUS);
            mLagisticsName = savedInstanceState.getString(RESET_LOGISTICS_NAME);
            mLagisticsNum = savedInstanceState.getString(RESET_LOGISTICS_NUM);
            mLagisticsType = savedInstanceState.getInt(RESET_LOGISTICS_TYPE);
            mFromResetLogistices = savedInstanceState.getBoolean(RESET_LOGISTICS);
            // Falls back to the position taken from the arguments when the saved state has no
            // selection.
            mPosition = savedInstanceState.getInt(SELECTED_POSITION, mPosition);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ORDER_ID, mOriderId);
        outState.putString(ORDER_NUM, mOriderNum);
        outState.putInt(ORDER_STATUS, mOrderStatus);
        outState.putString(RESET_LOGISTICS_NAME, mLagisticsName);
        outState.putString(RESET_LOGISTICS_NUM, mLagisticsNum);
        outState.putInt(RESET_LOGISTICS_TYPE, mLagisticsType);
        outState.putBoolean(RESET_LOGISTICS, mFromResetLogistices);
        outState.putInt(SELECTED_POSITION, mPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_quit_challenge, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvDeposit = (TextView) view.findViewById(R.id.tv_deposit);
        mTvLogistics = (TextView) view.findViewById(R.id.tv_logistics);
        mEdtLogistics = (EditText) view.findViewById(R.id.edt_logistics);
        mTvDeductionMoney = (TextView) view.findViewById(R.id.tv_deduction_money);
        mFlLogisticsHolder = (FrameLayout) view.findViewById(R.id.fl_input_logistics_holder);
        mIvDeleteLogistics = (ImageView) view.findViewById(R.id.iv_delete_logistics);
        mEditLogisticsNum = (EditText) view.findViewById(R.id.edt_logistics_num);
        mIvLoaisticsScan = (ImageView) view.findViewById(R.id.iv_logistics_scan);
        mTvCertenQuit = (TextView) view.findViewById(R.id.tv_certen_quit);
        mTvMessage = (TextView) view.findViewById(R.id.tv_message);
        mTvAddress = (TextView) view.findViewById(R.id.tv_address);
        mTvContacts = (TextView) view.findViewById(R.id.tv_contacts);
        mTvPhone = (TextView) view.findViewById(R.id.tv_phone);

        // The field for a typed carrier name stays hidden until the "other" entry is selected.
        mFlLogisticsHolder.setVisibility(View.GONE);

        mIvDeleteLogistics.setOnClickListener(this);
        mIvLoaisticsScan.setOnClickListener(this);
        mTvLogistics.setOnClickListener(this);
        mTvCertenQuit.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The campaign id is read from a static field of ChallengeDetailActivity, so that activity
        // must have set it before this screen opens.
        HttpParams params = new HttpParams("camp_id", String.valueOf(ChallengeDetailActivity.mActId));
        ApiUtil.requestApi(ApiRequest.ADVCAMPAIGN_ADVCAMPAIGN, params, new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                initData(jsonObject);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // The reply can arrive after the fragment has left its activity; then getResources
                // would fail, so nothing is done.
                if (getActivity() == null) {
                    return;
                }
                // The carrier names are still loaded on failure so the label shows a carrier and
                // quitChallenge can use the array length.
                mLagisticsNames = getResources().getStringArray(R.array.logistics);
                mTvLogistics.setText(mLagisticsNames[mPosition]);
                ToastUtils.showToast("网络连接不可用, 请稍后重试! ");
            }
        });
    }

    private void initData(JsonObject jsonObject) {
        if (getActivity() == null) {
            return;
        }
        // The response must hold the keys message, address, contacts and phone; a missing key
        // makes get return null and getAsString throw.
        mTvMessage.setText(jsonObject.get("message").getAsString());
        mTvAddress.setText(jsonObject.get("address").getAsString());
        mTvContacts.setText("联系人：" + jsonObject.get("contacts").getAsString());
        mTvPhone.setText("联系电话：" + jsonObject.get("phone").getAsString());

        mLagisticsNames = getResources().getStringArray(R.array.logistics);
        // The amount kept is the host's getForegift minus getReforegift. For example, 199 and 149
        // show a deduction of 50; the deposit text then shows ¥149.
        mTvDeductionMoney.setText("(芽芽帮扣除" + (((QuitChallengeActivity) getActivity()).getForegift()
                - ((QuitChallengeActivity) getActivity()).getReforegift()) + "元成本)");

        // For order status 5 the deduction line is hidden and the button reads differently;
        // onClick also shows another confirmation text for this status.
        if (mOrderStatus == 5) {

            mTvDeductionMoney.setVisibility(View.GONE);
            mTvCertenQuit.setText("确认");

        }
        mTvDeposit.setText("¥" + ((QuitChallengeActivity) getActivity()).getReforegift());

        // In reset mode the stored carrier name and waybill number lose their first five
        // characters before display, so "abcde12345" shows as "12345". Both strings must be at
        // least five characters long or substring throws.
        if (mFromResetLogistices) {
            mTvCertenQuit.setText("确认修改");
            if (mPosition == mLagisticsNames.length - 1) {
                mFlLogisticsHolder.setVisibility(View.VISIBLE);
                mTvLogistics.setText("其他");
                // The typed name is restored only while the selection still equals the carrier
                // type first passed in; a different "other" choice after restore starts empty.
                if (mLagisticsType == mPosition) {
                    mEdtLogistics.setText(mLagisticsName.substring(5));
                }
            } else {
                mTvLogistics.setText(mLagisticsNames[mPosition]);
            }
            mEditLogisticsNum.setText(mLagisticsNum.substring(5));
        } else {
            mTvLogistics.setText(mLagisticsNames[mPosition]);
            if (mPosition == mLagisticsNames.length - 1) {
                mFlLogisticsHolder.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The carrier picker is a child dialog; its callback updates mPosition and switches
            // the custom-name field on or off.
            case R.id.tv_logistics:
                LogisticsListDialog logisticsListDialog = LogisticsListDialog.getInstance();
                logisticsListDialog.setOnLagisticItemClickListener(new LogisticsListDialog.OnLagisticItemClickListener() {
                    @Override
                    public void onLagisticItemClickListener(String name, int position) {
                        mPosition = position;
                        // The dialog reports an empty name only for the last entry, which means
                        // "other".
                        if (TextUtils.isEmpty(name)) {
                            mTvLogistics.setText("其他");
                            mFlLogisticsHolder.setVisibility(View.VISIBLE);
                        } else {
                            // Picking a named carrier clears any typed name, so the request does
                            // not carry a leftover custom name.
                            mEdtLogistics.setText("");
                            mFlLogisticsHolder.setVisibility(View.GONE);
                            mTvLogistics.setText(name);
                        }
                    }
                });
                logisticsListDialog.show(getChildFragmentManager(), "");
                break;
            case R.id.tv_certen_quit:
                // Editing the shipment submits at once; quitting first asks for confirmation, and
                // onPositiveClickListen then calls quitChallenge.
                if (mFromResetLogistices) {
                    quitChallenge();
                } else {
                    if (mOrderStatus == 5) {
                        NormalDialogFragment normalDialogFragment = NormalDialogFragment.getInstance("这样一款能让您家孩子刷好牙、爱上刷牙的神器，您真的要残忍寄回吗？","确定后不可恢复");
                        normalDialogFragment.setOnPositiveClickListener(this);
                        normalDialogFragment.show(getFragmentManager(),"");
                    } else {
                        NormalDialogFragment normalDialogFragment = NormalDialogFragment.getInstance("确定要退出吗？再坚持一下吧~","退出后不可恢复");
                        normalDialogFragment.setOnPositiveClickListener(this);
                        normalDialogFragment.show(getFragmentManager(),"");
                    }

                }

                break;
            case R.id.iv_logistics_scan:
                // From Android M on, when PermissionsMgr.checkPermission returns true,
                // RequestPermissionActivity is shown first. A RESULT_OK from it opens the scanner
                // in onActivityResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionsMgr.checkPermission(getActivity(), PermissionsMgr.OPEN_CAMERA_PERMISSION)) {
                        Intent intent = RequestPermissionActivity.getIntent(getActivity(), PermissionsMgr.OPEN_CAMERA_PERMISSION, getResources().getString(R.string.scan_no_camera_permission_explation));
                        startActivityForResult(intent, REQUEST_OPEN_CAMRERA_PERMISSION);
                        return;
                    }
                }
                Intent intent = new Intent(getActivity(), ScanActivity.class);
                startActivityForResult(intent, SCAN_REQUEST_CODE);

                break;

            // Clears only the typed carrier name, then falls through to default, which just
            // breaks.
            case R.id.iv_delete_logistics:
                mEdtLogistics.setText("");


            default:
                break;
        }
    }

    /**
     * Checks the input, picks the endpoint by mode, and posts a QuitChllengeRequestBean of order
     * id, order number, carrier index, waybill number, order status and typed carrier name. The
     * order of checks decides which message is shown when both fields are empty.
     */
    private void quitChallenge() {
        if (getActivity() == null) {
            return;
        }
        // The "other" entry needs a non-blank typed name; named carriers need none.
        if (mPosition == mLagisticsNames.length - 1 && TextUtils.isEmpty(mEdtLogistics.getText().toString().trim())) {
            ToastUtils.showToast("请输入快递公司名称");
            return;
        }
        if (TextUtils.isEmpty(mEditLogisticsNum.getText().toString().trim())) {
            ToastUtils.showToast("请输入您的运单号");
            return;
        }
        // The cached token is appended straight to the endpoint URL, so it must be in CacheUtils
        // under "token" before this call.
        mToken = CacheUtils.getString(getActivity(), "token");
        String url = mFromResetLogistices ? Constant.RESTE_QUIT_MSG : Constant.QUIT_CHALLENGE;
        showLoadingDialog();
        OkHttpUtils.post(url + mToken)
                .postJson(MyApp.getGson().toJson(new QuitChllengeRequestBean(mOriderId, mOriderNum, mPosition, mEditLogisticsNum.getText().toString(), mOrderStatus, mEdtLogistics.getText().toString())))
                .tag(QUIT_CHALLENGE)
                .cacheKey(QUIT_CHALLENGE)
                .cacheMode(CacheMode.DEFAULT)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        // The callback can run after the user left; a missing or destroyed
                        // activity would make the casts and dialog calls below fail.
                        if (getActivity() == null || getActivity().isDestroyed()) {
                            return;
                        }
                        dissMissLoadingDialog();
                        if (!TextUtils.isEmpty(s)) {
                            BaseBean baseBean = MyApp.getGson().fromJson(s, BaseBean.class);
                            // Success is the string code "200". Only a quit reads data as a string
                            // end time and sets RESULT_OK on the host; both modes then show the
                            // result screen with state 2.
                            if ("200".equals(baseBean.getCode())) {
                                if (!mFromResetLogistices) {
                                    String string = baseBean.getData().getAsString();
                                    getActivity().setResult(Activity.RESULT_OK);
                                    ((QuitChallengeActivity) getActivity()).setEndTime(string);
                                }
                                ((QuitChallengeActivity) getActivity()).toQuitResultFragment(mOriderId, 2);
                            } else {
                                applyQuitFail();
                            }
                        } else {
                            applyQuitFail();
                        }

                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        applyQuitFail();
                    }


                });
    }

    /**
     * Shared failure path for an empty body, a non-200 code and a network error; it dismisses the
     * loading dialog and shows the message for the current mode.
     */
    private void applyQuitFail() {
        dissMissLoadingDialog();
        if (mFromResetLogistices) {
            ToastUtils.showToast("修改退货信息失败，请重试");
        } else {
            ToastUtils.showToast("申请退出失败，请重试");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are acted on; a cancelled scan leaves the waybill field
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SCAN_REQUEST_CODE:
                    // The scanner returns the decoded text under "result_string" in the extras.
                    Bundle bundle = data.getExtras();
                    String resut = bundle.getString("result_string");
                    mEditLogisticsNum.setText(resut);
                    break;
                // Permission granted by the permission screen, so the scan that was asked for goes
                // ahead.
                case REQUEST_OPEN_CAMRERA_PERMISSION:
                    Intent intent = new Intent(getActivity(), ScanActivity.class);
                    startActivityForResult(intent, SCAN_REQUEST_CODE);
                    break;

                default:
                    break;
            }
        } else {
            // Only a refused permission gets a message; a cancelled scan is silent.
            if (requestCode == REQUEST_OPEN_CAMRERA_PERMISSION) {
                ToastUtils.showToast("对不起，没有使用相机权限！");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Cancelling by tag before teardown keeps pending callbacks from reaching a fragment that
        // is gone.
        OkHttpUtils.getInstance().cancelTag(QUIT_CHALLENGE);
        super.onDestroy();
    }

    /**
     * Called by NormalDialogFragment when the user confirms quitting.
     */
    @Override
    public void onPositiveClickListen() {
        quitChallenge();
    }

    /**
     * Lists every entry of R.array.logistics and reports the chosen index to its listener, with an
     * empty name for the last entry so the caller shows the custom-name field.
     */
    public static class LogisticsListDialog extends DialogFragment {
        private OnLagisticItemClickListener onLagisticItemClickListener;

        public LogisticsListDialog() {
            // Required empty public constructor
        }

        public static LogisticsListDialog getInstance() {
            return new LogisticsListDialog();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The title bar has to be removed before the content is attached, which is why it is
            // done while creating the view.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflate the layout for this fragment
            return inflater.inflate(R.layout.layout_lagistics, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            AutoUtils.auto(view);
            // Uses the same array as the outer fragment, so the reported positions match its
            // mLagisticsNames.
            final String[] lagisticsNames = getResources().getStringArray(R.array.logistics);
            ListView listView = (ListView) view.findViewById(R.id.lv_lagistics);
            LagisticsAdapter adapter = new LagisticsAdapter(lagisticsNames);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Without a listener a click neither closes the dialog nor reports anything.
                    if (onLagisticItemClickListener != null) {
                        dismiss();
                        if (position == lagisticsNames.length - 1) {
                            onLagisticItemClickListener.onLagisticItemClickListener("", position);
                        } else {

                            onLagisticItemClickListener.onLagisticItemClickListener(lagisticsNames[position], position);
                        }
                    }
                }
            });
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Sizes the dialog from the screen: width minus 200 px and two thirds of the height.
            // For example, a 1080×1920 display gives an 880×1280 dialog.
            Display d = getActivity().getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes(); // 获取对话框当前的参数值
            layoutParams.width = d.getWidth() - 200;
            layoutParams.height = (int) ((d.getHeight()) * 2 / 3); // 高度设置为屏幕的三分之二
            window.setAttributes(layoutParams);
        }

        public void setOnLagisticItemClickListener(OnLagisticItemClickListener onLagisticItemClickListener) {
            this.onLagisticItemClickListener = onLagisticItemClickListener;

        }

        /**
         * Plain array adapter over the carrier names; a null array shows an empty list.
         */
        class LagisticsAdapter extends BaseAdapter {
            private String[] mLagisticsList;

            public LagisticsAdapter(String[] lagisticList) {
                mLagisticsList = lagisticList;
            }

            @Override
            public int getCount() {
                return mLagisticsList == null ? 0 : mLagisticsList.length;
            }

            @Override
            public String getItem(int position) {
                return mLagisticsList[position];
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            /**
             * Reuses recycled rows through the holder kept in the view tag; AutoUtils scaling runs
             * only when a row is first inflated.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LagisticsViewHolder holder;
                if (convertView == null) {
                    holder = new LagisticsViewHolder();
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_lagistics, parent, false);
                    holder.mTvLagisticsName = (TextView) convertView.findViewById(R.id.tv_lagistics_name);
                    convertView.setTag(holder);
                    AutoUtils.autoSize(convertView);
                } else {
                    holder = (LagisticsViewHolder) convertView.getTag();
                }
                holder.mTvLagisticsName.setText(getItem(position));
                return convertView;
            }
        }

        class LagisticsViewHolder {
            TextView mTvLagisticsName;
        }


        /**
         * Callback carrying the chosen carrier name, empty for the last entry, and its index in
         * the array.
         */
        public interface OnLagisticItemClickListener {
            void onLagisticItemClickListener(String name, int position);
        }
    }

}

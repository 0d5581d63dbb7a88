/*
 * Static helpers used across the screens: display metrics and dp conversion, network and location
 * state, keyboard control, parsing of API responses, sharing, tourist and generic popups, and apk
 * install. The only shared state is the static callBackListener, which the H5 bridge sets and the
 * photo screen reads. The popup helpers build a CommonPopupWindow, which shows on the activity's
 * window and dims it until dismissed.
 */
package com.belbeza.yaya.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.activity.MainActivity;
import com.belbeza.yaya.activity.MessageLoginActivity;
import com.belbeza.yaya.bean.BaseBean;
import com.belbeza.yaya.dataapi.ApiCallback;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.dataapi.ApiUtil;
import com.belbeza.yaya.view.CommonPopupWindow;

import java.io.Closeable;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

public class Tools {
    /**
     * Set by the H5 bridge before it opens TakePhotoActivity, which hands it the photo path.
     */
    public static H5TakePicCallBackListener callBackListener;

    /**
     * Receives the file path of the photo taken for an H5 page.
     */
    public interface H5TakePicCallBackListener {
        void onH5TakePicCallBackListener(String path);
    }

    /**
     * Used by openPopupWindow to hand the caller the popup and its inflated content view, so the
     * caller can bind them before the popup is shown.
     */
    public interface InitCallback<P, V> {
        void init(P popup, V contentView);
    }

    /**
     * This is an instance method, but it writes the static field. The last listener set wins for
     * every caller.
     */
    public void setH5TakePickCallBackListener(H5TakePicCallBackListener listener) {
        callBackListener = listener;
    }

    /**
     * The current time to the millisecond, e.g. "20240105143012345", for tags and file names.
     */
    public static String getStringFromCalendar() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3dp at density
        // 2.75 gives 8.25 + 0.5 = 8.75, which becomes 8, and 5dp at density 1.5 gives 7.5 + 0.5 =
        // 8.0, which becomes 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's own dimen by name. getIdentifier gives 0 when no such resource
        // exists, and then the height is reported as 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Shared by the three connection checks. It returns null when there is no connectivity service
     * or no active network, and each caller treats that as not connected.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifeConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Connected is not enough; the active network must also be of the Wi-Fi type.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when the active connection is the mobile network.
     */
    public static boolean isGprstrueConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * True when location by satellite or by network is switched on.
     */
    public static boolean isGpsOPen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough. The result is false when the location service is unavailable.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isTablet(Context context) {
        // Masks out the screen size bits of screenLayout. Large and xlarge screens count as
        // tablets, and small and normal screens do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
     */
    public static boolean isMobileNO(String number) {
        // matches() needs the whole string to fit, with no trimming. " 13912345678" or a number
        // with a +86 prefix is rejected, and so is a second digit of 0 to 2.
        return number != null && number.matches("1[3-9]\\d{9}");
    }

    /**
     * True when the top activity of this app's task is the named class.
     */
    public static boolean isForeground(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the most recent task. A null service or list makes the result false.
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && className.equals(tasks.get(0).topActivity.getClassName());
    }

    public static void hideSoftKeyBoard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // When nothing has focus, the decor view still provides the window token that
        // hideSoftInputFromWindow needs.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        // The view is made focusable first, because requestFocus does nothing on a view that
        // cannot take focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The window mode covers calls made before the window is shown, showSoftInput later ones.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Reads a {code, data, msg} response and returns data as cls, or null when the code is not
     * "200", data is missing or the body does not parse.
     */
    public static <T> T dealWithData(String responseBody, Class<T> cls) {
        try {
            // The body is parsed twice. The first pass reads it as BaseBean only to check code and
            // data; data stays a JSON tree, and the second pass maps it onto cls.
            BaseBean bean = MyApp.getGson().fromJson(responseBody, BaseBean.class);
            if (bean == null || !BaseBean.SUCESS_CODE.equals(bean.getCode()) || bean.getData() == null
                    || bean.getData().isJsonNull()) {
                return null;
            }
            return MyApp.getGson().fromJson(bean.getData(), cls);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A status-config key lists the campaign statuses it applies to, e.g. "-1" or "1,2,3"; any
     * character other than a digit or "-" separates them.
     */
    public static boolean checkMarketCampaign(String status, String key) {
        if (status == null || key == null) {
            return false;
        }
        // For example, key "1,2,3" splits to "1", "2" and "3", so status " 2 " matches after
        // trimming. A key with a leading separator, such as ",1", yields an empty first piece that
        // matches only a blank status.
        for (String s : key.split("[^-\\d]+")) {
            if (s.equals(status.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the share sheet. A url starting with "/" is a path on the API server.
     */
    public static void share(String imageUrl, String url, String text, String title, Context context) {
        // For example, "/share/7" becomes Constant.baseUrl + "/share/7", while a full http link is
        // kept as is.
        String link = url.startsWith("/") ? Constant.baseUrl + url : url;
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setTitleUrl(link);
        oks.setText(text);
        oks.setImageUrl(imageUrl);
        oks.setUrl(link);
        oks.setComment(text);
        oks.setSite(title);
        oks.setSiteUrl(link);
        // Completion reports the share to the server, failure shows a toast, and cancelling does
        // nothing.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                shareSuccess();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // ToastUtils posts to the main thread when needed, so this is fine from any
                // callback thread.
                ToastUtils.showToast("分享失败");
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        });
        oks.show(context);
    }

    /**
     * Reports a completed share to the server, which awards the share experience.
     */
    public static void shareSuccess() {
        // No parameters are sent and the success result is ignored. Only a failed report is shown
        // to the user.
        ApiUtil.requestApi(ApiRequest.EXP_SHARE_APP, null, new ApiCallback<String>() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onError(String code, String msg) {
                ToastUtils.showToast("网络连接不可用, 分享失败! ");
            }
        });
    }

    /**
     * Tells a tourist the feature needs an account; joining opens the login screen and ends the
     * tourist session, as the join button on the main screen does.
     */
    public static void showJoinHealthPlanPopWindow(final Activity activity) {
        // The popup content is built in code. It has 20dp padding, halved at the bottom under the
        // buttons.
        int pad = dip2px(activity, 20);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dip2px(activity, 8));
        root.setBackground(bg);
        // Keeps the card at least three quarters of the screen wide; on a 1080px screen that is
        // 810px.
        root.setMinimumWidth(getScreenWidth(activity) * 3 / 4);

        TextView message = new TextView(activity);
        message.setText("游客无法使用此功能，加入健康计划后即可使用");
        message.setTextColor(Color.DKGRAY);
        message.setTextSize(16);
        root.addView(message);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, pad, 0, 0);
        TextView cancel = popupButton(activity, "取消", Color.GRAY);
        TextView join = popupButton(activity, "加入健康计划", Color.parseColor("#1CC2B4"));
        buttons.addView(cancel);
        buttons.addView(join);
        root.addView(buttons);

        // Dims the activity to half while the popup is shown, and a tap outside closes it.
        final CommonPopupWindow popup = new CommonPopupWindow.Builder(activity).setView(root)
                .setBackGroundLevel(0.5f).setOutsideTouchable(true).create();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                activity.startActivity(new Intent(activity, MessageLoginActivity.class));
                // The login screen is started before the stored token is cleared and the screens
                // are finished. The static MainActivity reference is cleared so nothing keeps
                // pointing at a finished activity.
                CacheUtils.putString(activity, "token", "");
                if (MainActivity.instance_main != null) {
                    MainActivity.instance_main.finish();
                    MainActivity.instance_main = null;
                }
                activity.finish();
            }
        });
        // root is the popup's own detached view. CommonPopupWindow ignores it and anchors the
        // popup to the activity's decor view.
        popup.showAtLocation(root, Gravity.CENTER, 0, 0);
    }

    /**
     * Both popup buttons share this style. The 12dp padding enlarges their touch area.
     */
    private static TextView popupButton(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(16);
        int pad = dip2px(context, 12);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    /**
     * Inflates layoutRes into a dimmed popup, lets cb bind it, and shows it as a full-width sheet
     * at the bottom when atBottom is true, else in the centre.
     */
    public static void openPopupWindow(Activity activity, int layoutRes, boolean atBottom, final InitCallback<PopupWindow, View> cb) {
        // The ViewInterface callback runs inside create(), so cb has bound the content before the
        // width is changed and the popup shown.
        CommonPopupWindow popup = new CommonPopupWindow.Builder(activity).setView(layoutRes)
                .setBackGroundLevel(0.5f).setOutsideTouchable(true)
                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(PopupWindow popup, View view, int layoutResId) {
                        cb.init(popup, view);
                    }
                }).create();
        if (atBottom) {
            // The constructor makes the popup WRAP_CONTENT, so only the bottom sheet is widened to
            // the full width.
            popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        }
        popup.showAtLocation(popup.getContentView(), atBottom ? Gravity.BOTTOM : Gravity.CENTER, 0, 0);
    }

    /**
     * Hands a downloaded apk to the system installer.
     */
    public static void installApk(File apk) {
        Context context = MyApp.getInstance();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the application context, not an activity, starts the
        // installer. The read grant lets the installer open the uri that FileUtils.uriForFile
        // gives.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(FileUtils.uriForFile(context, apk), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Does nothing on null and only logs a failed close, so it can be called in finally blocks.
     */
    public static void closeCloseable(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

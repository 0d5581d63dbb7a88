/*
 * Bridges JavaScript calls from H5 pages in a DCloud webview to native screens, sharing, photo
 * capture and the brushing-video flow. Each public method receives the calling IWebview and a
 * JSONArray of JavaScript arguments; most post their UI work to the main looper and at once return
 * a wrapped true, which only means the work was queued. Results go back to JavaScript later
 * through JSUtil.execCallback, with the callback ID taken from one of the arguments. The video
 * path runs openVideo, then optionally requestMemberIsHasBrushed and showPopWindow, then
 * checkBlueToothIsConnected and showVediosPopWindow. These steps share mSelectedChangeMemberName
 * and cached keys such as "pk_selected_member_id".
 */
package com.belbeza.yaya.h5;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.DeviceScanActivity;
import com.belbeza.yaya.activity.MainActivity;
import com.belbeza.yaya.activity.MessageLoginActivity;
import com.belbeza.yaya.activity.TakePhotoActivity;
import com.belbeza.yaya.activity.VedioActivity;
import com.belbeza.yaya.bean.IconInfosBean;
import com.belbeza.yaya.bean.IsBrushBean;
import com.belbeza.yaya.bean.RequestIsBrushBean;
import com.belbeza.yaya.bluetooth.BleToothManager;
import com.belbeza.yaya.dataapi.ApiCallback;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.dataapi.ApiUtil;
import com.belbeza.yaya.dataapi.DbCallback;
import com.belbeza.yaya.dataapi.DbMgr;
import com.belbeza.yaya.dataapi.beans.ConfigInfoBean;
import com.belbeza.yaya.dataapi.beans.FamilyMemberInfoBean;
import com.belbeza.yaya.fragment.EntranceFragment;
import com.belbeza.yaya.fragment.LoadingDialogFragment;
import com.belbeza.yaya.fragment.NormalDialogFragment;
import com.belbeza.yaya.utils.BitmapUtils;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.DateUtils;
import com.belbeza.yaya.utils.FileUtils;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.belbeza.yaya.view.RoundImageView;
import com.google.gson.JsonSyntaxException;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

/**
 *  H5调用的Native插件
 */

public class H5Plugin extends StandardFeature {
	/**
	 * Name of the member last picked in showPopWindow. Being static, it is shared by every plugin
	 * instance and outlives any one page; requestMemberIsHasBrushed shows it in its dialog and
	 * falls back to the cached "fdid_name" while it is empty.
	 */
	public static String mSelectedChangeMemberName;
	/**
	 * Bound to the main looper, so Activity starts, dialogs and WebView access posted here run on
	 * the UI thread, after the calling method has already returned.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * 刷新数据
	 */
	public String reloadData(IWebview webview,JSONArray array){
		// Only records the "refreshData" flag in the cache; whatever reads that flag decides when
		// the refresh happens.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				CacheUtils.putBoolean("refreshData",true);
			}
		});
		return JSUtil.wrapJsVar(true);
	}

	/**
	 * 回到主页面
	 */
	public String pk(IWebview pWebview,JSONArray array){
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				// CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the front
				// and delivers this intent to it instead of stacking a new copy; the hosting page
				// is then finished. find below does exactly the same.
				Intent intent = new Intent(pWebview.getActivity() , MainActivity.class);
				intent.putExtra("open_main" , 0);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				pWebview.getActivity().startActivity(intent);
				pWebview.getActivity().finish();
			}
		});
		return JSUtil.wrapJsVar(true);
	}
	/**
	 * 回到主页面
	 */
	public String find(IWebview pWebview,JSONArray array){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(pWebview.getActivity() , MainActivity.class);
				intent.putExtra("open_main" , 0);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				pWebview.getActivity().startActivity(intent);
				pWebview.getActivity().finish();
			}
		});
		return JSUtil.wrapJsVar(true);
	}


	/**
	 * 回到主页面并打开指定的挑战
	 */
	public String plan(IWebview pWebview,JSONArray array){
		// Index 0 is the challenge id handed to MainActivity; index 1 is read and discarded.
		String actId = array.optString(0);
		array.optString(1);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(pWebview.getActivity() , MainActivity.class);
				intent.putExtra("h5_to_challenge_id" , actId);
				intent.putExtra("open_main" , 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				pWebview.getActivity().startActivity(intent);
				pWebview.getActivity().finish();
			}
		});
		return JSUtil.wrapJsVar(true);
	}
	/**
	 * 拍照, 并把图片地址回调给H5
	 */
	public String captureImage(IWebview pWebview,JSONArray array){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The callback ID is read inside the posted task and captured by the listener,
				// which delivers the photo path once TakePhotoActivity reports it.
				final String callbackID = array.optString(0);

				/**
				 * 设置H5中相机和拍照文件回调监听
				 */
				new Tools().setH5TakePickCallBackListener(new Tools.H5TakePicCallBackListener() {
					@Override
					public void onH5TakePicCallBackListener(String picName) {
						// An empty name sends no callback to JavaScript, but the listener is still
						// cleared below.
						if (!TextUtils.isEmpty(picName)){
							String url;
							if (picName.startsWith("/")){
								url = "file://" + picName;
							}else {
								url = "file:///" + picName;
							}
							JSUtil.execCallback(pWebview, callbackID,
									 url,JSUtil.OK, false);
						}
						// Clearing the shared listener after each delivery keeps a later capture
						// from firing this page's callback ID again.
						Tools.callBackListener = null;
					}
				});

				pWebview.getActivity().startActivity(TakePhotoActivity.getIntentInstance(pWebview.getActivity() , false , 4));
			}
		});
		return JSUtil.wrapJsVar(true);
	}

	/**
	 * 打开H5页面
	 */
	public String openUrlSync(IWebview pWebview, JSONArray array) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				// Index 0 is the page URL and index 2 the "extra_state" value; index 1 is not
				// used.
				Intent intent = new Intent(pWebview.getActivity() , H5Activity.class);
				intent.putExtra("url",array.optString(0));
				intent.putExtra("extra_state",array.optString(2));
				pWebview.getActivity().startActivity(intent);
			}
		});
		return JSUtil.wrapJsVar(true);
	}

	public String shareSync(IWebview pWebview, JSONArray array) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Arguments are title, text, link and image URL, in that order; no callback ID is
				// taken, so JavaScript never learns how the share ended.
				String title = array.optString(0);
				String text = array.optString(1);
				String link = array.optString(2);
				String image_url = array.optString(3);

				// The one link also fills the title URL, URL and site URL fields, the title
				// doubles as the site name, and the text doubles as the comment.
				OnekeyShare oks = new OnekeyShare();
//关闭sso授权
				oks.disableSSOWhenAuthorize();
				oks.setTitle(title);
				oks.setTitleUrl(link);
				oks.setText(text);
				oks.setImageUrl(image_url);

				oks.setUrl(link);
				oks.setComment(text);
				oks.setSite(title);
				oks.setSiteUrl(link);

//启动分享
				oks.show(pWebview.getContext());
			}
		});
		return JSUtil.wrapJsVar(true);
	}

	public void share(IWebview pWebview, JSONArray array) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Unlike shareSync, index 0 is a callback ID, so title, text, link and image sit
				// one position later.
				final String callbackID = array.optString(0);
				String title = array.optString(1);
				String text = array.optString(2);
				String link = array.optString(3);
				try {
					// The link arrives URL-encoded; if decoding throws
					// UnsupportedEncodingException, the raw link is used as is.
					link = URLDecoder.decode(link, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// 本地页面换成线上地址后再分享
				String shareLink;
				// A page served from the app's bundled assets is rewritten to the remote base
				// address by replacing the asset prefix, so the path after it is kept, e.g.
				// ".../www/rank.html" becomes the remote base plus "rank.html".
				if (link.contains("file:///android_asset/apps/belbeza/www/")){
					shareLink = link.replace("file:///android_asset/apps/belbeza/www/", "http://api.brushapp.example/web/belbeza/");
				}else {
					shareLink = link;
				}
				Log.e("TAG", "run: "+link);
				String image_url = array.optString(4);

				OnekeyShare oks = new OnekeyShare();
//关闭sso授权
				oks.disableSSOWhenAuthorize();
				oks.setTitle(title);
				oks.setTitleUrl(shareLink);
				oks.setText(text);
				oks.setImageUrl(image_url);

				oks.setUrl(shareLink);
				oks.setComment(text);
				oks.setSite(title);
				oks.setSiteUrl(shareLink);

				// Each outcome maps to a message string ("complete", "error", "cancel"), and all
				// are sent with JSUtil.OK, so JavaScript must tell them apart by the string.
				oks.setCallback(new PlatformActionListener() {
					@Override
					public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
						// A completed share is also reported to the server; "complete" goes to
						// JavaScript whatever that request returns, and a failure only shows a
						// toast.
						ApiUtil.requestApi(ApiRequest.EXP_SHARE_APP, null, new ApiCallback<String>() {
							@Override
							public void onSuccess(String data) {

							}

							@Override
							public void onError(String errorCode, String errorMsg) {
								ToastUtils.showToast("网络连接不可用, 分享失败! ");
							}
						});
						JSUtil.execCallback(pWebview, callbackID, "complete", JSUtil.OK, false);
					}

					@Override
					public void onError(Platform platform, int i, Throwable throwable) {
						JSUtil.execCallback(pWebview, callbackID, "error", JSUtil.OK, false);
					}

					@Override
					public void onCancel(Platform platform, int i) {
						JSUtil.execCallback(pWebview, callbackID, "cancel", JSUtil.OK, false);
					}
				});
//启动分享
				oks.show(pWebview.getContext());
			}
		});
	}

	/**
	 * 关闭当前页面
	 */
	public String closeSync(IWebview pWebview, JSONArray array) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				pWebview.getActivity().finish();
			}
		});
		return JSUtil.wrapJsVar(true);
	}

	public String backSync(IWebview pWebview, JSONArray array) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Moves back through the WebView history first; only when no history is left does
				// it ask the host to reload and then finish it.
				WebView webView =pWebview.obtainWebview();
				if (webView.canGoBack()) {
					webView.goBack();
				}else {
					((H5Activity)pWebview.getActivity()).reLoadData();
					pWebview.getActivity().finish();
				}
			}
		});
		return JSUtil.wrapJsVar(true);
	}

	public String logoutSync(IWebview pWebview, JSONArray array) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				//将token置空
				CacheUtils.putString(pWebview.getActivity(), "token", "");
				//跳转至登陆界面
				pWebview.getActivity().startActivity(new Intent(pWebview.getActivity(), MessageLoginActivity.class));
				// The static main-screen reference is finished and set to null so later null
				// checks on it see that no main screen is open.
				if (MainActivity.instance_main != null){
					//结束掉主页面
					MainActivity.instance_main.finish();
					MainActivity.instance_main = null;
				}
			}
		});
		return JSUtil.wrapJsVar(true);
	}

	public String getAppTypeSync(IWebview webview, JSONArray array) {
		// Runs and returns its value directly on the calling thread, unlike the posted methods;
		// getTokenSync below works the same way.
		return JSUtil.wrapJsVar(MyApp.appConfig.getAppType());
	}

	public String getTokenSync(IWebview webview, JSONArray array) {
		return JSUtil.wrapJsVar(ApiUtil.getApiToken());
	}

	public String openVideo(final IWebview pWebview, JSONArray array) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Arguments are the callback ID, the icon id as a string, and a mode flag: "0"
				// skips the brushed-today check below, any other value runs it.
				final String callbackId = array.optString(0);
				final String h5_id = array.optString(1);
				final String isPkOrExcese = array.optString(2);

				// Every icon whose id matches h5_id is handled, so duplicated ids would start the
				// flow more than once. If the config is null, no icon matches, or loading fails,
				// no callback ever reaches JavaScript.
				DbMgr.DbConfigInfoBean.getConfigInfoBean(1, new DbCallback<ConfigInfoBean>() {
					@Override
					public void onData(final ConfigInfoBean data, boolean valid) {
						if (data != null){
							if (data.getIconInfos() != null && data.getIconEnterType() != null){
								for (int i = 0; i < data.getIconInfos().size(); i++) {
									final int id = data.getIconInfos().get(i).getId();
									if (h5_id.equals(String.valueOf(id))){
										final IconInfosBean dataBean = data.getIconInfos().get(i);
										final String downloadUrl = data.getIconInfos().get(i).getIcon_url();
										// The local file name is the last path segment of
										// icon_url, e.g. ".../media/brush.mp4" gives "brush.mp4"
										// under the "yyband/videos" folder.
										String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
										String sdCardPath1 = FileUtils.creatSDDir("yyband/videos").getAbsolutePath() + "/" + fileName;
										File file1 = new File(sdCardPath1);
										if (file1.exists()) {
											if ("0".equals(isPkOrExcese)) {
												checkBlueToothIsConnected(id, dataBean, downloadUrl, pWebview, isPkOrExcese, callbackId);
											}else {
												requestMemberIsHasBrushed(pWebview, id, downloadUrl, dataBean, isPkOrExcese, callbackId);
											}
										}else {
											// A missing video file answers "0" and tells the user
											// to download it first; "1" is sent only on the paths
											// that go on to play or prompt.
											JSUtil.execCallback(pWebview, callbackId, "0",JSUtil.OK,false);
											ToastUtils.showToast("教程未下载, 请先下载");
										}
									}
								}
							}
						}
					}

					@Override
					public void onError(String errorMsg) {

					}
				});
			}
		});
		return JSUtil.wrapJsVar(true);
	}

	private void checkBlueToothIsConnected(int id, IconInfosBean dataBean, String downloadUrl, IWebview pWebview, String isPkOrExcese, String callbackId) {

		// 未连接硬件时提示去连接
		if (!BleToothManager.getInstance().isConnected()) {
			showVediosPopWindow(pWebview, id, downloadUrl, dataBean, isPkOrExcese, callbackId);
		} else {
			// 记录使用次数
			DbMgr.DbConfigInfoBean.addConfigInfoBeanUsedCount(dataBean);
			EntranceFragment.iconDataChanged = true;
			Intent intent = new Intent(pWebview.getContext(), VedioActivity.class);
			String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
			intent.putExtra("vedioUrl", FileUtils.creatSDDir("yyband/videos").getAbsolutePath() + "/" + fileName);
			intent.putExtra("pictureId", "" + String.valueOf(id));
			intent.putExtra("data_bean", MyApp.getGson().toJson(dataBean));
			intent.putExtra("isFromeH5", "1");
			// The mode flag is passed twice, as "isOpenVedioH5" and "gotopkrank", and when it is
			// "1" the host page is finished after the video starts.
			intent.putExtra("isOpenVedioH5", isPkOrExcese);
			intent.putExtra("gotopkrank", isPkOrExcese);
			pWebview.getActivity().startActivity(intent);
			if ("1".equals(isPkOrExcese)) {
				pWebview.getActivity().finish();
			}
			JSUtil.execCallback(pWebview, callbackId, "1", JSUtil.OK, false);
		}
	}


	private void showVediosPopWindow(IWebview pWebview, int id, String downloadUrl, IconInfosBean dataBean, String isPkOrExcese, String callbackId) {
		// The host must be a FragmentActivity for the cast and for showing the dialog.
		final FragmentActivity activity = (FragmentActivity) pWebview.getActivity();
		final NormalDialogFragment dialogFragment = NormalDialogFragment.getInstance("未连接刷牙指导仪",
				"只有连接刷牙指导仪才能获得刷牙评测~", "去连接", "使用普通牙刷");
		dialogFragment.show(activity.getSupportFragmentManager(), "");
		// "1" reaches JavaScript as soon as the dialog shows, before the user picks either button.
		JSUtil.execCallback(pWebview, callbackId, "1", JSUtil.OK, false);
		dialogFragment.setOnPositiveClickListener(new NormalDialogFragment.OnPositiveClickListener() {
			@Override
			public void onPositiveClickListen() {
				// 去扫描
				Intent intent = new Intent(activity, DeviceScanActivity.class);
				String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
				intent.putExtra("url", "url");
				intent.putExtra("vedioUrl", FileUtils.creatSDDir("yyband/videos").getAbsolutePath() + "/" + fileName);
				intent.putExtra("pictureId", "" + String.valueOf(id));
				intent.putExtra("data_bean", MyApp.getGson().toJson(dataBean));
				intent.putExtra("isOpenVedioH5", isPkOrExcese);
				activity.startActivityForResult(intent, 104);
				dialogFragment.dismiss();
			}
		});

		dialogFragment.setOnNegativeClickListener(new NormalDialogFragment.OnNegativeClickListener() {

			@Override
			public void onNegativeClickListen() {
				// 记录使用次数
				DbMgr.DbConfigInfoBean.addConfigInfoBeanUsedCount(dataBean);
				EntranceFragment.iconDataChanged = true;
				Intent intent = new Intent(activity, VedioActivity.class);
				String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
				intent.putExtra("vedioUrl", FileUtils.creatSDDir("yyband/videos").getAbsolutePath() + "/" + fileName);
				intent.putExtra("pictureId", "" + String.valueOf(id));
				intent.putExtra("data_bean", MyApp.getGson().toJson(dataBean));
				intent.putExtra("isOpenVedioH5", isPkOrExcese);
				intent.putExtra("isFromeH5", "1");
				intent.putExtra("gotopkrank", isPkOrExcese);
				activity.startActivity(intent);
				if ("1".equals(isPkOrExcese)){
					activity.finish();
				}
			}
		});
	}

	/**
	 * 检查是否有已刷过牙的队员
	 */
	private void requestMemberIsHasBrushed(IWebview pWebview, final int id, final String downloadUrl, final IconInfosBean dataBean, final String isPkOrExcese, final String callbackId){
		final FragmentActivity activity = (FragmentActivity) pWebview.getActivity();
		// Builds the request from today's date string, a half-day flag and the member id; the flag
		// is 1 from hour 15 onward, e.g. 14:59 gives 0 and 15:00 gives 1.
		String date = DateUtils.dateToStr(new Date());
		//判断上下午
		GregorianCalendar calendar = new GregorianCalendar();
		int am = calendar.get(Calendar.HOUR_OF_DAY);
		int amFlag = 0;
		if (am >= 15){
			//下午
			amFlag = 1;
		}else {
			//上午
			amFlag = 0;
		}
		final int flag = amFlag;
		int memberId ;
		// A member picked in showPopWindow wins over the cached "fdid_game" id; if the chosen
		// value does not parse, which includes an empty string, the server check is skipped and
		// the flow goes straight to the device check.
		String id_member = CacheUtils.getString("pk_selected_member_id");
		if (TextUtils.isEmpty(id_member)) {
			String member = CacheUtils.getString("fdid_game");
			try {
				memberId = Integer.parseInt(member);
			}catch (NumberFormatException e){
				checkBlueToothIsConnected(id, dataBean, downloadUrl, pWebview, isPkOrExcese, callbackId);
				return;
			}
		}else {
			try {
				memberId = Integer.parseInt(id_member);
			}catch (NumberFormatException e){
				checkBlueToothIsConnected(id, dataBean, downloadUrl, pWebview, isPkOrExcese, callbackId);
				return;
			}
		}

		// The token is appended to the IS_BRUSH address, and the body is the JSON of member id,
		// date and half-day flag.
		String url = Constant.IS_BRUSH + CacheUtils.getString(pWebview.getActivity(), "token");
		RequestIsBrushBean isBrushBean = new RequestIsBrushBean(memberId, date, amFlag);

		String isBrushBeanJson = MyApp.getGson().toJson(isBrushBean);
		// These timeouts are set on the shared OkHttpUtils instance, so other requests made before
		// a response arrives also get them; both callbacks set them to 30000/3000 again.
		OkHttpUtils.getInstance().setConnectTimeout(500);
		OkHttpUtils.getInstance().setReadTimeOut(200);
		OkHttpUtils.getInstance().setWriteTimeOut(200);
		OkHttpUtils.post(url)
				.postJson(isBrushBeanJson)
				.execute(new StringCallback() {
					@Override
					public void onResponse(boolean isFromCache, String s, Request request, Response response) {
						OkHttpUtils.getInstance().setConnectTimeout(30000);
						OkHttpUtils.getInstance().setReadTimeOut(3000);
						OkHttpUtils.getInstance().setWriteTimeOut(3000);
						// If the page has gone away, the flow stops here without any callback to
						// JavaScript.
						if (activity == null || activity.isFinishing() || activity.isDestroyed()){
							return;
						}
						// A body that is malformed JSON leaves isbrsh null, which is handled the
						// same as "not brushed yet".
						IsBrushBean isbrsh = null;
						try {
							isbrsh = MyApp.getGson().fromJson(s, IsBrushBean.class);
						} catch (JsonSyntaxException e) {
							// A malformed body goes on like "not brushed yet".
						}
						if (isbrsh != null && isbrsh.isData()) {
							String member_name;
							if (TextUtils.isEmpty(mSelectedChangeMemberName)) {
								member_name = CacheUtils.getString("fdid_name");
							} else {
								member_name = mSelectedChangeMemberName;
							}

							// Flag 0 selects the morning wording and 1 the evening wording; "继续"
							// keeps the current member and "切换成员" offers the member list.
							final NormalDialogFragment memberIsBrushedDialog = NormalDialogFragment.getInstance((flag == 0 ? member_name + "，早上已经刷过牙了，再次刷牙不能得分，是否继续？" : member_name + "，晚上已经刷过牙了，再次刷牙不能得分，是否继续？"), "继续", "切换成员");
							memberIsBrushedDialog.setOnPositiveClickListener(new NormalDialogFragment.OnPositiveClickListener() {

								@Override
								public void onPositiveClickListen() {
									// 继续

									checkBlueToothIsConnected(id, dataBean, downloadUrl, pWebview, isPkOrExcese, callbackId);

								}
								});
							memberIsBrushedDialog.setOnNegativeClickListener(new NormalDialogFragment.OnNegativeClickListener() {

								@Override
								public void onNegativeClickListen() {
									// 切换成员
									DbMgr.DbFamilyMemberInfoBean.getFamilyMemberInfoBeanArray(1, new DbCallback<FamilyMemberInfoBean[]>() {
										@Override
										public void onData(FamilyMemberInfoBean[] familyMembers, boolean valid) {
											// An empty or failed member load goes on with the
											// current member rather than leaving the flow stuck.
											if (familyMembers != null && familyMembers.length > 0) {
												showPopWindow(activity, familyMembers, id , dataBean, downloadUrl, pWebview, isPkOrExcese, callbackId);
											}else {
												checkBlueToothIsConnected(id, dataBean, downloadUrl, pWebview, isPkOrExcese, callbackId);
											}
										}

										@Override
										public void onError(String errorMsg) {
											checkBlueToothIsConnected(id, dataBean, downloadUrl, pWebview, isPkOrExcese, callbackId);
										}
									});



								}
							});
							memberIsBrushedDialog.show(activity.getSupportFragmentManager(), "");
						}else {
							checkBlueToothIsConnected(id, dataBean, downloadUrl, pWebview, isPkOrExcese, callbackId);
						}
					}

					@Override
					public void onError(boolean isFromCache, Call call, Response response, Exception e) {
						OkHttpUtils.getInstance().setConnectTimeout(30000);
						OkHttpUtils.getInstance().setReadTimeOut(3000);
						OkHttpUtils.getInstance().setWriteTimeOut(3000);
						if (activity == null || activity.isFinishing() || activity.isDestroyed()){
							return;
						}
						// On a network error the picked member is cleared, so the next call falls
						// back to the cached "fdid_game" id.
						CacheUtils.putString("pk_selected_member_id", "");
						checkBlueToothIsConnected(id, dataBean, downloadUrl, pWebview, isPkOrExcese, callbackId);
					}
				});
	}

	private void showPopWindow(final FragmentActivity activitiy, FamilyMemberInfoBean[] familyMembers, final int id, final IconInfosBean dataBeans, final String downloadUrl, final IWebview pWebview, final String isPkOrExcese, final String callbackId) {

		View popView = View.inflate(activitiy, R.layout.head_popwindow, null);

		// Both sizes are -1, which is MATCH_PARENT, so the popup covers the whole window.
		final PopupWindow pw = new PopupWindow(popView, -1, -1);
		pw.setContentView(popView);

		final WindowManager.LayoutParams lp = activitiy.getWindow().getAttributes();
		// The window is dimmed to 0.4 alpha while the popup shows; the dismiss listener sets it
		// back to 1.0.
		lp.alpha = 0.4f;
		activitiy.getWindow().setAttributes(lp);

		GridLayout glMember = (GridLayout) popView.findViewById(R.id.gl_pw_member);
		LinearLayout llBg = (LinearLayout) popView.findViewById(R.id.ll_pw_bg);
		//获取屏幕宽度
		int width = activitiy.getWindowManager().getDefaultDisplay().getWidth();
		// Each member cell is a third of the screen width, e.g. 1080 px gives 360 px cells.
		int memberViewWidth = width / 3;

		for (int i = 0; i < familyMembers.length; i++) {
			final FamilyMemberInfoBean fi = familyMembers[i];
			View memberView = View.inflate(activitiy, R.layout.pw_member_head, null);
			RoundImageView ivMember = (RoundImageView) memberView.findViewById(R.id.iv_head_member);
			TextView tvMember = (TextView) memberView.findViewById(R.id.tv_name_member);
			Glide.with(activitiy)
					.load(fi.getHeadimg())
					.diskCacheStrategy(DiskCacheStrategy.RESULT)
					.placeholder(R.mipmap.icon_kid)
					.error(R.mipmap.icon_kid)
					.into(ivMember);
			tvMember.setText(fi.getName());

			memberView.setLayoutParams(new ViewGroup.LayoutParams(memberViewWidth, -2));
			memberView.setTag(i);
			glMember.addView(memberView);

			memberView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking a member stores its fdid and name for later calls and goes straight
					// to the device check, without re-checking whether the new member has brushed.
					CacheUtils.putString("pk_selected_member_id", String.valueOf(fi.getFdid()));
					mSelectedChangeMemberName = fi.getName();
					pw.dismiss();
					checkBlueToothIsConnected(id, dataBeans, downloadUrl, pWebview, isPkOrExcese, callbackId);

				}
			});
		}

		// Tapping the background only dismisses the popup; the video flow ends there and
		// JavaScript gets no further callback.
		llBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});

		// The popup is anchored to its own content view; the dismiss listener is attached after
		// showing but still runs on any later dismiss.
		pw.showAsDropDown(popView);
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1.0f;
				activitiy.getWindow().setAttributes(lp);
			}
		});
	}

	public void shareScore(final IWebview pWebview, JSONArray array) {

		// Runs on the calling thread without posting. Arguments: 0 callback ID, 1 share target
		// type, 2 name, 3 score, 4 avatar URL, 5 duration, 6 coverage, 7 rate, 8 correct-posture
		// rate, 9 activity name, 10 rank, 11 average score, 12 brush count.
		final FragmentActivity activity = (FragmentActivity) pWebview.getActivity();
		final LoadingDialogFragment dialogFragment = LoadingDialogFragment.getInstance(R.string.rank_combine_pic);
		// A rank that is not an integer throws NumberFormatException here, before any dialog is
		// shown.
		int rank = Integer.parseInt(array.optString(10));

		View rankView = null;
		// Ranks up to 3 use the winner layout; 1 and 2 get their own cup and label, and every
		// other rank at or below 3, including 0 or negatives, falls to the third-place branch.
		if (rank <= 3){
			rankView = LayoutInflater.from(activity).inflate(R.layout.layout_rank_score_winner, null);
		}else {
			rankView = LayoutInflater.from(activity).inflate(R.layout.layout_rank_score_normal, null);
		}
		dialogFragment.show(activity.getSupportFragmentManager(), "");
		FrameLayout flHolder = (FrameLayout) rankView.findViewById(R.id.fl_holder);
		ImageView ivCup = (ImageView) rankView.findViewById(R.id.iv_cup);
		ImageView ivRankHead = (ImageView) rankView.findViewById(R.id.iv_rank_head);
		ImageView ivRankResultBg = (ImageView) rankView.findViewById(R.id.iv_rank_result_bg);
		TextView tvActivityName = (TextView) rankView.findViewById(R.id.tv_activity_name);
		TextView tvCoverPercent = (TextView) rankView.findViewById(R.id.tv_cover_percent);
		TextView tvName = (TextView) rankView.findViewById(R.id.tv_name);
		TextView tvRankResult = (TextView) rankView.findViewById(R.id.tv_rank_result);
		TextView tvRate = (TextView) rankView.findViewById(R.id.tv_rate);
		TextView tvRightPercent = (TextView) rankView.findViewById(R.id.tv_right_percent);
		TextView tvScore = (TextView) rankView.findViewById(R.id.tv_score);
		TextView tvTime = (TextView) rankView.findViewById(R.id.tv_time);
		TextView tvBrushNum = (TextView) rankView.findViewById(R.id.tv_brush_num);
		TextView tvAveScore = (TextView) rankView.findViewById(R.id.tv_ave_score);

		if (rank <= 3){
			flHolder.setBackground(new BitmapDrawable(decodeRawBitmap(activity, R.raw.rank_winer)));
			if (rank == 1){
				tvRankResult.setText("冠军");
				ivCup.setImageBitmap(decodeRawBitmap(activity, R.raw.rank_one));
			}else if (rank == 2){
				tvRankResult.setText("亚军");
				ivCup.setImageBitmap(decodeRawBitmap(activity, R.raw.rank_two));
			}else {
				tvRankResult.setText("季军");
				ivCup.setImageBitmap(decodeRawBitmap(activity, R.raw.rank_three));
			}
		}else {
			flHolder.setBackground(new BitmapDrawable(decodeRawBitmap(activity, R.raw.rank_normal)));
			// Ranks above 3 are labelled by number, e.g. rank 5 gives "第5名".
			tvRankResult.setText("第" + rank + "名");
		}

		final String callBackId = array.optString(0);
		final String type = array.optString(1);
		tvName.setText(array.optString(2));
		tvScore.setText(array.optString(3));
		tvTime.setText(array.optString(5) + "\n时长");
		tvCoverPercent.setText(array.optString(6) + "%\n覆盖率");
		tvRate.setText(array.optString(7) + "/s\n频率");
		tvRightPercent.setText(array.optString(8) + "%\n正姿率");
		tvActivityName.setText(array.optString(9));
		tvBrushNum.setText(array.optString(12) + "次\n刷牙次数");
		tvAveScore.setText(array.optString(11));
		String imageUrl = array.optString(4);
		final View finalRankView = rankView;
		// The card is drawn only after the avatar loads; a failed load closes the loading dialog
		// and shows a toast without calling JavaScript back.
		Glide.with(pWebview.getActivity())
				.load(imageUrl)
				.listener(new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
						if (dialogFragment.isAdded()){
							dialogFragment.dismiss();
						}
						ToastUtils.showToast("联网失败，无法分享");
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {



						ivRankHead.setImageDrawable(glideDrawable);
						// The card was never attached to a window, so it is measured and laid out
						// by hand before being drawn into a bitmap.
						BitmapUtils.layoutView(finalRankView);


						// Rendering and saving run on a new thread; the share intent is then
						// posted back to the main thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								String dirPath = Environment.getExternalStoragePublicDirectory(Environment
										.DIRECTORY_DCIM) + "/belbeza/";
								File appDir = new File(dirPath);
								if (!appDir.exists()) {
									appDir.mkdirs();
								}
								// The image is saved under DCIM/belbeza/, named by
								// Tools.getStringFromCalendar() plus ".png".
								final File file = new File(appDir, Tools.getStringFromCalendar() + ".png");

								Bitmap bitmap = BitmapUtils.changeColor(BitmapUtils.loadBitmapFromView(finalRankView));
								FileUtils.SavaImage(activity, bitmap,file);
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										try {
											Intent intent = new Intent();
											ComponentName comp;
											// Type "1" targets the single-chat share screen, and
											// any other value the timeline share screen.
											switch (type){
												case "1":
													//分享给微信好友
													comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI");
													break;
												default:
													//分享到朋友圈
													comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareToTimeLineUI");
													break;
											}
											intent.setComponent(comp);
											intent.setAction(Intent.ACTION_SEND);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.setType("image/*");
											Uri uri = FileUtils.getImageContentUri(pWebview.getContext(), file);
											intent.putExtra(Intent.EXTRA_STREAM, uri);
											pWebview.getActivity().startActivity(intent);
											JSUtil.execCallback(pWebview, callBackId, "complete", JSUtil.OK, false);
										}catch (ActivityNotFoundException e){
											ToastUtils.showToast(activity.getResources().getString(R.string.rank_share_no_weichat));
										}
										if (dialogFragment.isAdded()){
											dialogFragment.dismiss();
										}
									}
								});
							}
						}).start();

						// Returning false lets Glide also put the drawable into ivRankHead as
						// usual.
						return false;
					}
				})
				.into(ivRankHead);
	}

	/**
	 * Opens the raw resource, decodes it, and closes the stream through try-with-resources; an
	 * IOException returns null, and BitmapFactory itself returns null for data it cannot decode.
	 */
	private static Bitmap decodeRawBitmap(FragmentActivity activity, int resId) {
		try (InputStream in = activity.getResources().openRawResource(resId)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}

}

/*
 * Robolectric tests of H5Activity, the web-view screen, loaded both by URL and by browser link,
 * and driven through its plug-in methods as the page's JS would call them. open() builds the
 * activity and makes the shadow web view report a finished load before the screen starts, and
 * page() finds the web view, which exists only once the screen could load. Calls reach the plug-in
 * through the runtime's SDK.exec, and the tests check intents, toasts, cookies, cache keys and the
 * JS callbacks evaluated back into the page. Mall pages log in first, and the tests start them
 * with the static cookie cache cleared.
 */
package com.belbeza.yaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.belbeza.yaya.activity.DeviceScanActivity;
import com.belbeza.yaya.activity.MainActivity;
import com.belbeza.yaya.activity.MessageLoginActivity;
import com.belbeza.yaya.activity.TakePhotoActivity;
import com.belbeza.yaya.activity.VedioActivity;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.dataapi.DbCallback;
import com.belbeza.yaya.dataapi.DbMgr;
import com.belbeza.yaya.dataapi.beans.ConfigInfoBean;
import com.belbeza.yaya.dataapi.beans.FamilyMemberInfoBean;
import com.belbeza.yaya.fragment.NormalDialogFragment;
import com.belbeza.yaya.h5.H5Activity;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import io.dcloud.feature.internal.sdk.SDK;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

public class H5Test extends AppTestBase {
    private static final String PHONE = "13800000011";
    /**
     * Base64 PNG bytes, served by the stub server as the head image in the rank-card test.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    @Test
    public void aPageOpensWithTheTokenCookieAndTheAppsUserAgent() throws Exception {
        String token = loginAsTourist();
        String url = MyApp.appConfig.getH5BaseUrl() + "medal.html";
        H5Activity activity = open(new Intent().putExtra("url", url));
        WebView page = page(activity);
        // The shadow records the last loadUrl, so this proves the intent's URL was loaded as
        // given.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getVisibility());
        String cookies = CookieManager.getInstance().getCookie(url);
        assertTrue(cookies.contains("app_token=" + token));
        // The app appends its own tag to the web view's default user agent.
        assertTrue(page.getSettings().getUserAgentString().endsWith(" yyband/1.0.0"));
        // The server's page knows the family by that cookie.
        assertTrue(fetch(url, cookies).contains("游客家庭"));
    }

    @Test
    public void aBrowserLinkOpensTheBundledPkPage() throws Exception {
        loginAsTourist();
        // A browser link is turned into the bundled PK page, with the link's id and a fixed mypk
        // parameter.
        H5Activity activity = open(new Intent().putExtra("open_app_from_brower", "yyband://pkdetail?id=7"));
        String url = shadowOf(page(activity)).getLastLoadedUrl();
        assertEquals("file:///android_asset/apps/belbeza/www/pkdetail.html?mypk=mypk&id=7", url);
        // Opening the asset throws if the page is not bundled.
        activity.getAssets().open("apps/belbeza/www/pkdetail.html").close();
    }

    @Test
    public void aMallPageLogsInFirstAndTheWebViewTakesItsCookies() throws Exception {
        // A registered family (not a tourist) named after its first member, so the mall knows it
        // as 测试家.
        register(PHONE, "测试", "2016-05-01");
        // mCookies is static, so it is cleared here to make this activity log in to the mall
        // again.
        H5Activity.mCookies = null;
        String url = MyApp.appConfig.getZoneshareUrlPrefix() + "me/Customer/Customer/MyGift?type=0";
        H5Activity activity = open(new Intent().putExtra("url", url));
        // The web view is added only after the mall login returns.
        idleUntil(() -> page(activity) != null);
        assertEquals(url, shadowOf(page(activity)).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(url);
        assertTrue(cookies, cookies.contains("zs_session="));
        // The mall knows the family by the cookies the web view now sends.
        assertTrue(fetch(url, cookies).contains("测试家"));
    }

    @Test
    public void aMallPageThatCannotLogInShowsTheErrorUntilATapRetries() {
        register(PHONE, "测试", "2016-05-01");
        H5Activity.mCookies = null;
        // With the server stopped, the mall login fails.
        server.stop();
        H5Activity activity = open(new Intent().putExtra("url", MyApp.appConfig.getZoneshareUrlPrefix() + "me/Customer/Order/OrderList"));
        View error = activity.findViewById(R.id.errorView);
        assertEquals(View.VISIBLE, error.getVisibility());
        // No web view and no cookie: the page was never loaded.
        assertEquals(null, page(activity));
        assertEquals(null, CookieManager.getInstance().getCookie(MyApp.appConfig.getZoneshareUrlPrefix()));
        server = StubServer.start();
        // The account is registered again on the restarted server before the retry.
        register(PHONE, "测试", "2016-05-01");
        // Tapping the error view retries the login and then loads the page.
        error.performClick();
        idleUntil(() -> page(activity) != null);
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(CookieManager.getInstance().getCookie(MyApp.appConfig.getZoneshareUrlPrefix()).contains("zs_session="));
    }

    @Test
    public void aPageOpenedByThePageGoesBackToTheMainScreenWhenItsStateSaysSo() throws Exception {
        loginAsTourist();
        H5Activity first = open(new Intent().putExtra("url", MyApp.appConfig.getH5BaseUrl() + "21plan.html"));
        String next = MyApp.appConfig.getH5BaseUrl() + "my_pk.html";
        // The third argument is the state that later makes back go to the main screen; the sync
        // call answers "true".
        assertEquals("true", call(first, "openUrlSync", next, "", "exitChallengeBackToMain"));
        idle();
        Intent opened = startedBy(first);
        assertEquals(next, opened.getStringExtra("url"));
        H5Activity second = open(opened);
        // Because of that state, back opens the main screen on tab 0 and closes this page.
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent main = startedBy(second);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getIntExtra("open_main", -1));
        assertTrue(second.isFinishing());
    }

    @Test
    public void thePageLeadsToTheMainScreenItsTabsAndAChallenge() throws Exception {
        loginAsTourist();
        for (String method : new String[]{"pk", "find", "plan"}) {
            H5Activity activity = open(new Intent().putExtra("url", MyApp.appConfig.getH5BaseUrl() + "my_pk.html"));
            // Each method finishes its activity, so a new one is opened on every pass.
            call(activity, method, "21", "");
            idle();
            Intent main = startedBy(activity);
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            // Only plan opens tab 1 and passes on the challenge id; pk and find open tab 0 with
            // none.
            assertEquals(method.equals("plan") ? 1 : 0, main.getIntExtra("open_main", -1));
            assertEquals(method.equals("plan") ? "21" : null, main.getStringExtra("h5_to_challenge_id"));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void thePageClosesGoesBackReadsTheAccountAndLogsOut() throws Exception {
        String token = loginAsTourist();
        H5Activity activity = open(new Intent().putExtra("url", MyApp.appConfig.getH5BaseUrl() + "level.html"));
        // Sync methods answer JSON, so strings come back in quotes.
        assertEquals("\"1\"", call(activity, "getAppTypeSync"));
        assertEquals("\"" + token + "\"", call(activity, "getTokenSync"));
        call(activity, "reloadData");
        idle();
        // reloadData only sets the refreshData flag for the main screen to act on.
        assertTrue(CacheUtils.getBoolean("refreshData"));
        shadowOf(page(activity)).setCanGoBack(true);
        // With history, backSync goes back inside the web view and the screen stays open.
        call(activity, "backSync");
        idle();
        assertEquals(1, shadowOf(page(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(page(activity)).setCanGoBack(false);
        call(activity, "backSync");
        idle();
        // With no history, backSync reloads the page and finishes the screen.
        assertEquals(1, shadowOf(page(activity)).getReloadInvocations());
        assertTrue(activity.isFinishing());
        H5Activity other = open(new Intent().putExtra("url", MyApp.appConfig.getH5BaseUrl() + "gift.html"));
        call(other, "closeSync");
        idle();
        assertTrue(other.isFinishing());
        call(activity, "logoutSync");
        idle();
        // Logging out empties the cached token and opens the message login screen.
        assertEquals("", CacheUtils.getString("token"));
        assertEquals(MessageLoginActivity.class.getName(), startedBy(activity).getComponent().getClassName());
    }

    @Test
    public void aPhotoTakenForThePageIsHandedToIt() throws Exception {
        loginAsTourist();
        // The camera and storage permissions are granted first, so capture goes on without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        H5Activity activity = open(new Intent().putExtra("url", MyApp.appConfig.getH5BaseUrl() + "Task.html"));
        call(activity, "captureImage", "cb1");
        idle();
        // captureImage opens TakePhotoActivity, which in turn starts the camera.
        TakePhotoActivity photo = Robolectric.buildActivity(TakePhotoActivity.class, startedBy(activity)).setup().get();
        Intent camera = startedBy(photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A camera result with no data; the photo is handed back as the file path.
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        String js = shadowOf(page(activity)).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("(\"cb1\",{status:1,message:\"file:\\/\\/\\/") && js.contains(".jpg\""));
        assertTrue(photo.isFinishing());
    }

    @Test
    public void aShareFromThePageTellsThePageHowItEnded() throws Exception {
        loginAsTourist();
        H5Activity activity = open(new Intent().putExtra("url", MyApp.appConfig.getH5BaseUrl() + "my_pk.html"));
        // The arguments are the callback id, title, text, a URL-encoded link to the bundled PK
        // page and an empty last value.
        call(activity, "share", "cb2", "全家刷牙PK赛", "来比一比", "file%3A%2F%2F%2Fandroid_asset%2Fapps%2Fbelbeza%2Fwww%2Fpkdetail.html", "");
        settle();
        // The share stand-in has no WeChat to share to.
        assertTrue(shadowOf(page(activity)).getLastEvaluatedJavascript().contains("(\"cb2\",{status:1,message:\"error\""));
    }

    @Test
    public void aPkBrushAfterTheMemberHasBrushedSwitchesMemberAndBrushesWithoutTheGuide() throws Exception {
        String token = loginAsTourist();
        FamilyMemberInfoBean[] members = prepareBrushing(true);
        int morn = morn();
        // 小禾 has no record, but the first member has one for today in the current morn() slot.
        server.addRecord(token, members[0].getFdid(), LocalDate.now().toString(), morn, 80, 120, 90, 80, 3);
        H5Activity activity = open(new Intent().putExtra("url", MyApp.appConfig.getH5BaseUrl() + "my_pk.html"));
        call(activity, "openVideo", "cb3", "2", "1");
        dialog(activity, NormalDialogFragment.class);
        // The first dialog names the member who already brushed.
        assertTrue(message(activity).startsWith(members[0].getName() + "，"));
        answer(activity, R.id.tv_negative); // 切换成员
        ViewGroup heads = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gl_pw_member);
        assertEquals(2, heads.getChildCount());
        heads.getChildAt(1).performClick();
        // The picked head is stored as the PK member.
        assertEquals(String.valueOf(members[1].getFdid()), CacheUtils.getString("pk_selected_member_id"));
        call(activity, "openVideo", "cb3", "2", "1");
        // The second member goes on to the guide prompt, which arrives asynchronously.
        idleUntil(() -> "只有连接刷牙指导仪才能获得刷牙评测~".equals(message(activity)));
        answer(activity, R.id.tv_negative); // 使用普通牙刷
        Intent video = startedBy(activity);
        assertEquals(VedioActivity.class.getName(), video.getComponent().getClassName());
        // Video "2" plays the file that prepareBrushing created.
        assertTrue(video.getStringExtra("vedioUrl").endsWith("/yyband/videos/child3-6.mp4"));
        assertEquals("1", video.getStringExtra("gotopkrank"));
        // The PK path closes the H5 screen and flags the rank with gotopkrank "1".
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anExerciseVideoWaitsForItsDownloadAndThenForTheGuideToConnect() throws Exception {
        loginAsTourist();
        prepareBrushing(false);
        H5Activity activity = open(new Intent().putExtra("url", MyApp.appConfig.getH5BaseUrl() + "level.html"));
        call(activity, "openVideo", "cb4", "4", "0");
        settle();
        // Video "4" has no downloaded file, so a toast shows and the callback answers "0".
        assertEquals("教程未下载, 请先下载", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(page(activity)).getLastEvaluatedJavascript().contains("(\"cb4\",{status:1,message:\"0\""));
        call(activity, "openVideo", "cb4", "2", "0");
        dialog(activity, NormalDialogFragment.class);
        answer(activity, R.id.tv_positive); // 去连接
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DeviceScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan screen is started for result with request code 104.
        assertEquals(104, scan.requestCode);
        // The scan screen, once connected, hands its intent back.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, scan.intent);
        settle();
        Intent video = startedBy(activity);
        assertEquals(VedioActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("2", video.getStringExtra("pictureId"));
        assertEquals("1", video.getStringExtra("isFromeH5"));
        // Unlike the PK path, the exercise path leaves the H5 screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRankCardIsDrawnSavedAndSentToWeChat() throws Exception {
        loginAsTourist();
        // putFile answers with the URL the stub server serves the image at.
        String head = server.putFile("head.png", Base64.getDecoder().decode(PNG));
        H5Activity activity = open(new Intent().putExtra("url", MyApp.appConfig.getH5BaseUrl() + "my_pk.html"));
        call(activity, "shareScore", "cb5", "1", "小芽", "95", head, "120", "90", "3", "88", "全家刷牙PK赛", "2", "90", "5");
        // The card is drawn asynchronously; String.valueOf turns a missing script into "null"
        // while the loop waits.
        idleUntil(() -> String.valueOf(shadowOf(page(activity)).getLastEvaluatedJavascript()).contains("\"cb5\""));
        assertTrue(shadowOf(page(activity)).getLastEvaluatedJavascript().contains("message:\"complete\""));
        Intent send = startedBy(activity);
        // The card goes straight to WeChat's image share screen.
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", send.getComponent().getClassName());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Exactly one non-empty card is saved under DCIM/belbeza.
        File[] cards = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "belbeza").listFiles();
        assertEquals(1, cards.length);
        assertTrue(cards[0].length() > 0);
    }

    /** Opens the H5 screen from the intent the app builds, its page reporting the load as a browser does. */
    private static H5Activity open(Intent intent) {
        ActivityController<H5Activity> controller = Robolectric.buildActivity(H5Activity.class, intent).create();
        // The web view can be missing after create, when a mall login comes first; only an
        // existing view reports its load.
        if (page(controller.get()) != null) {
            shadowOf(page(controller.get())).performSuccessfulPageLoadClientCallbacks();
        }
        // The load is reported before start, so the screen comes up as if the page had already
        // loaded.
        controller.start().resume().visible();
        settle();
        return controller.get();
    }

    private static WebView page(Activity activity) {
        ViewGroup root = activity.findViewById(R.id.webRootView);
        // Null means no page was created, for example while the mall login is pending or failed.
        return root.getChildCount() == 0 ? null : (WebView) root.getChildAt(0);
    }

    /** The page as the web view would load it, with its cookies. */
    private static String fetch(String url, String cookies) throws Exception {
        // A plain GET with the given cookies, standing in for what the web view would fetch.
        return new OkHttpClient().newCall(new Request.Builder().url(url).header("Cookie", cookies).build()).execute().body().string();
    }

    /** The page's JS calling the app's plug-in by its feature name through the runtime's bridge. */
    private static Object call(H5Activity activity, String method, Object... args) throws Exception {
        // H5Plugin is the feature name the page's JS uses, and the plug-in's return value is
        // passed back.
        return SDK.exec(page(activity), "H5Plugin", method, args);
    }

    /**
     * What the main screen has done before brushing: the members and the config loaded, the first
     * member picked and one video downloaded; a second member when asked.
     */
    private static FamilyMemberInfoBean[] prepareBrushing(boolean twoMembers) throws Exception {
        if (twoMembers) {
            // The second member is added through the API before the lists are loaded.
            call(ApiRequest.ADD_FAMILY_MEMBER, "name", "小禾", "birthday", "2015-03-02", "sex", "2", "handedness", "1");
        }
        AtomicReference<FamilyMemberInfoBean[]> members = new AtomicReference<>();
        DbMgr.DbFamilyMemberInfoBean.getFamilyMemberInfoBeanArray(DbMgr.USE_REMOTE_FIRST, new DbCallback<FamilyMemberInfoBean[]>() {
            @Override
            public void onData(FamilyMemberInfoBean[] data, boolean valid) {
                // Remote-first loading can deliver data that is not valid; only valid data
                // replaces what is held.
                members.set(valid ? data : members.get());
            }

            // Errors leave the value null, so the wait below keeps going.
            @Override
            public void onError(String errorMsg) {
            }
        });
        AtomicReference<ConfigInfoBean> config = new AtomicReference<>();
        DbMgr.DbConfigInfoBean.getConfigInfoBean(DbMgr.USE_REMOTE_FIRST, new DbCallback<ConfigInfoBean>() {
            @Override
            public void onData(ConfigInfoBean data, boolean valid) {
                config.set(valid ? data : config.get());
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
        idleUntil(() -> members.get() != null && config.get() != null);
        // These cache keys mark the first member as the one picked for brushing.
        CacheUtils.putString("fdid_game", String.valueOf(members.get()[0].getFdid()));
        CacheUtils.putString("fdid_name", members.get()[0].getName());
        // An empty file is enough for video "2" to count as downloaded.
        new File(FileUtils.creatSDDir("yyband/videos"), "child3-6.mp4").createNewFile();
        return members.get();
    }

    private static String message(FragmentActivity activity) {
        // Reads the message of the NormalDialogFragment now showing.
        return text(dialog(activity, NormalDialogFragment.class).getView(), R.id.tv_message);
    }

    private static void answer(FragmentActivity activity, int button) {
        // Taps a button of the NormalDialogFragment now showing.
        click(dialog(activity, NormalDialogFragment.class).getView().findViewById(button));
    }
}

package com.belbeza.yaya;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belbeza.yaya.activity.MessageLoginActivity;
import com.belbeza.yaya.activity.WelcomeActivity;
import com.belbeza.yaya.bluetooth.BleDataSaver;
import com.belbeza.yaya.bluetooth.BleToothManager;
import com.belbeza.yaya.dataapi.ApiCallback;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.dataapi.ApiUtil;
import com.belbeza.yaya.dataapi.DbMgr;
import com.belbeza.yaya.dataapi.beans.CreateFamilyBean;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.aes.AesEncipher;
import com.lzy.okhttputils.model.HttpParams;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import io.dcloud.feature.internal.sdk.SDK;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs each test against a fresh stub server, on the app's real manifest and resources. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws ReflectiveOperationException {
        freshProcess();
        // Public folders (DCIM, Pictures) lie on external storage, as on a device.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        server = StubServer.start();
    }

    @After
    public void stopServer() throws ReflectiveOperationException {
        // Drops the link, whose adapter would be stale in the next test.
        BleToothManager.getInstance().closeBluetoothGatt();
        server.stop();
        freshProcess();
    }

    /**
     * Each test is a fresh start of the app: its process-wide caches, the link manager singleton and
     * the flash reader's buffer and read log begin empty, and the H5 runtime creates its plug-ins
     * anew. FileProvider keeps its roots in a static cache, but each test has its own external
     * storage folder.
     */
    private static void freshProcess() throws ReflectiveOperationException {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Field plugins = SDK.class.getDeclaredField("features");
        plugins.setAccessible(true);
        ((Map<?, ?>) plugins.get(null)).clear();
        setStatic(DbMgr.DbFamilyMemberInfoBean.class, "mFamilyMemberInfoBeenArray", null);
        setStatic(DbMgr.DbConfigInfoBean.class, "mConfigInfoBean", null);
        setStatic(BleToothManager.class, "sInstance", null);
        setStatic(BleDataSaver.class, "readLogMgr", null);
        setStatic(BleDataSaver.class, "pkgsForMI", new ArrayList<>());
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds: HTTP answers arrive on it from other threads. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            idle();
            sleep(10);
        }
        idle();
    }

    /** Lets pending work, animations and server answers run for a moment of clock time. */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(20);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts a screen from its intent, as the app would, and lets it load. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent());
    }

    /** The intent of the screen that the activity opened last; fails when it opened none. */
    protected static Intent startedBy(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        return intent;
    }

    /** Logs in as a tourist through the app's own request and caches what the welcome screen caches. */
    protected static String loginAsTourist() {
        MyApp.setAgreed();
        String token = call(ApiRequest.DEMO_LOGIN);
        CacheUtils.putString("isTourists", "YES");
        CacheUtils.putString("visitor", "1");
        CacheUtils.putString("token", token);
        return token;
    }

    /**
     * Registers a family with its first member by phone and SMS code through the app's requests, as
     * the registration screen sends them, and caches what the login and registration screens cache,
     * on a phone that has shown the first-run guide before.
     */
    protected String register(String phone, String name, String birthday) {
        String code = sendSmsCode(phone);
        // The app sets up its libraries once the agreement is accepted.
        MyApp.initEnv();
        CreateFamilyBean family = call(ApiRequest.CREATE_FAMILY_BEAN_API_REQUEST, "phone", phone, "pwd", phone,
                "code", code, "name", name, "brithday", birthday, "sex", "1", "handedness", "2");
        CacheUtils.putString("isTourists", "NO");
        CacheUtils.putString("visitor", "0");
        CacheUtils.putString("phone_number", phone);
        CacheUtils.putString("token", family.getUserToken());
        CacheUtils.putInteger("fid", family.getFdId());
        CacheUtils.putBoolean("firstLoginApp", true);
        return family.getUserToken();
    }

    /** Has a login code sent to the phone through the app's request, once the agreement is accepted; the code. */
    protected String sendSmsCode(String phone) {
        MyApp.setAgreed();
        call(ApiRequest.SYS_SEND_SMS_FOR_LOGIN, "phone", phone, "verifycode", AesEncipher.getEncrypted());
        return server.smsCode(phone);
    }

    /** The phone login screen opened from the welcome screen, the agreement ticked. */
    protected static MessageLoginActivity openLogin() {
        MyApp.setAgreed();
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        welcome.findViewById(R.id.tv_wel_phone).performClick();
        MessageLoginActivity login = launch(MessageLoginActivity.class, startedBy(welcome));
        login.findViewById(R.id.chk_agreement).performClick();
        return login;
    }

    /** Types the number, asks for a code, types the code the SMS brought and logs in; answers the screen opened. */
    protected Intent logIn(MessageLoginActivity login, String phone) {
        ((TextView) login.findViewById(R.id.phone_number)).setText(phone);
        login.findViewById(R.id.get_verification_code).performClick();
        idleUntil(() -> server.smsCode(phone) != null);
        ((TextView) login.findViewById(R.id.message_verification_code)).setText(server.smsCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(login::isFinishing);
        return startedBy(login);
    }

    /** The app's own request with these params as name-value pairs; its data, or a failure on an error answer. */
    protected static <T> T call(ApiRequest<T> request, String... params) {
        HttpParams p = new HttpParams();
        for (int i = 0; i < params.length; i += 2) {
            p.put(params[i], params[i + 1]);
        }
        return call(request, p);
    }

    protected static <T> T call(ApiRequest<T> request, HttpParams params) {
        AtomicReference<Object> result = new AtomicReference<>();
        ApiUtil.requestApi(request, params, new ApiCallback<T>() {
            @Override
            public void onSuccess(T data) {
                result.set(data);
            }

            @Override
            public void onError(String code, String msg) {
                result.set(new AssertionError(request.getUrl() + ": " + code + " " + msg));
            }
        });
        idleUntil(() -> result.get() != null);
        if (result.get() instanceof AssertionError) throw (AssertionError) result.get();
        @SuppressWarnings("unchecked") T data = (T) result.get();
        return data;
    }

    /** The half-day a brushing now counts for: 0 for the morning, before 15:00, else 1. */
    protected static int morn() {
        return LocalTime.now().getHour() < 15 ? 0 : 1;
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The text of the text view with this id under root, or null when there is none. */
    protected static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? null : text(view);
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The shown text view under root with that text, or null. */
    protected static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the view and lets what it started settle. */
    protected static void click(View view) {
        assertNotNull(view);
        view.performClick();
        settle();
    }

    /** Clicks the shown view with this label; the clock stands. */
    protected static void click(Activity activity, String label) {
        TextView view = find(activity.getWindow().getDecorView(), label);
        assertNotNull("no view labelled " + label, view);
        view.performClick();
    }

    /** The content of the popup window shown last over the activity. */
    protected static View popup(Activity activity) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        return views.get(views.size() - 1);
    }

    /** Waits for a dialog fragment of the type to show in the manager or a fragment's under it; the one shown last. */
    protected static <T extends DialogFragment> T dialog(FragmentManager manager, Class<T> type) {
        AtomicReference<T> found = new AtomicReference<>();
        idleUntil(() -> {
            found.set(shownDialog(manager, type));
            return found.get() != null;
        });
        return found.get();
    }

    protected static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> type) {
        return dialog(activity.getSupportFragmentManager(), type);
    }

    private static <T extends DialogFragment> T shownDialog(FragmentManager manager, Class<T> type) {
        T found = null;
        for (Fragment f : manager.getFragments()) {
            Dialog dialog = type.isInstance(f) ? ((DialogFragment) f).getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                found = type.cast(f);
            }
            T inner = shownDialog(f.getChildFragmentManager(), type);
            if (inner != null) {
                found = inner;
            }
        }
        return found;
    }
}

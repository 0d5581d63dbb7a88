package com.belbeza.yaya;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.belbeza.yaya.dataapi.ApiCallback;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.dataapi.ApiUtil;
import com.belbeza.yaya.dataapi.DbMgr;
import com.belbeza.yaya.utils.CacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.time.Duration;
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
        forgetFileProviderRoots();
        // each test is a fresh start of the app: its process-wide caches begin empty
        forget(DbMgr.DbFamilyMemberInfoBean.class, "mFamilyMemberInfoBeenArray");
        forget(DbMgr.DbConfigInfoBean.class, "mConfigInfoBean");
        server = StubServer.start();
    }

    @After
    public void stopServer() throws ReflectiveOperationException {
        server.stop();
        forgetFileProviderRoots();
    }

    private static void forget(Class<?> type, String staticField) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** FileProvider keeps its roots in a static cache, but each test has its own external storage folder. */
    private static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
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
        AtomicReference<String> token = new AtomicReference<>();
        ApiUtil.requestApi(ApiRequest.DEMO_LOGIN, null, new ApiCallback<String>() {
            @Override
            public void onSuccess(String data) {
                token.set(data);
            }
        });
        idleUntil(() -> token.get() != null);
        CacheUtils.putString("isTourists", "YES");
        CacheUtils.putString("visitor", "1");
        CacheUtils.putString("token", token.get());
        return token.get();
    }
}

/*
 * Robolectric tests that start the app through its launcher intent and follow it to the welcome
 * screen, the add-member form or the main screen, then exercise the tourist login and the five
 * main tabs. Routing is checked through the first activity a screen started. Which tab is showing
 * is checked by fragment visibility over the TABS tags, taken in index order. The last test
 * installs a security manager for one back press, so the app's exit call throws instead of ending
 * the test run, and restores the previous one afterwards.
 */
package com.belbeza.yaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import androidx.fragment.app.FragmentManager;

import com.belbeza.yaya.activity.AddFamilyMemberActivity;
import com.belbeza.yaya.activity.MainActivity;
import com.belbeza.yaya.activity.SplashActivity;
import com.belbeza.yaya.activity.WelcomeActivity;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.view.pullrefresh.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.LocalDate;

import stubserver.StubServer;

/** The first launch, the tourist login and the main screen's tabs, from the launcher on. */
public class StartJobsTest extends AppTestBase {
    /**
     * Fragment tags in tab-index order: assertShown treats index i as TABS[i], so the index
     * arguments in these tests must follow this order.
     */
    private static final String[] TABS = {"record", "health", "entrance", "find", "us"};

    @Test
    public void theAgreementIsAskedUntilAcceptedThenTheWelcomePagerOpens() {
        // The first launch shows the agreement container with the agreement page bundled in the
        // app's assets.
        SplashActivity splash = launchApp();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.agContainer).getVisibility());
        assertEquals("file:///android_asset/apps/agreement.html",
                shadowOf((WebView) splash.findViewById(R.id.txtAgreement)).getLastLoadedUrl());
        // Refusing finishes the splash without starting any screen; the next launch shows the
        // agreement again, so the refusal was not stored as acceptance.
        splash.findViewById(R.id.btnNo).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        splash = launchApp();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.agContainer).getVisibility());
        splash.findViewById(R.id.btnOk).performClick();
        assertTrue(MyApp.isAgreed());
        assertOpened(WelcomeActivity.class, splash);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anAgreedLaunchRoutesByTheCachedLogin() {
        // With fid -100 the splash opens the welcome screen; after a tourist login with fid 7 it
        // opens the main screen; with a cached unionid and fid -100 again it opens the add-member
        // form and passes the unionid on.
        MyApp.setAgreed();
        CacheUtils.putInteger("fid", -100);
        assertOpened(WelcomeActivity.class, launchApp());
        loginAsTourist();
        CacheUtils.putInteger("fid", 7);
        assertOpened(MainActivity.class, launchApp());
        CacheUtils.putString("unionid", "wx-1");
        CacheUtils.putInteger("fid", -100);
        SplashActivity splash = launchApp();
        Intent add = assertOpened(AddFamilyMemberActivity.class, splash);
        assertEquals("wx-1", add.getStringExtra("unionid"));
    }

    @Test
    public void aTouristEntersTheMainScreenOnTheEntranceTab() {
        MyApp.setAgreed();
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        // With the server stopped the tourist login fails with a toast, and the welcome screen
        // stays open.
        server.stop();
        welcome.findViewById(R.id.tv_wel_tourists).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("游客身份登录失败，请切换登录方式", ShadowToast.getTextOfLatestToast());
        assertFalse(welcome.isFinishing());

        server = StubServer.start();
        welcome.findViewById(R.id.tv_wel_tourists).performClick();
        // The login answer arrives in the background, so the test waits until a started activity
        // is queued.
        idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent main = assertOpened(MainActivity.class, welcome);
        assertTrue(welcome.isFinishing());
        assertEquals("YES", CacheUtils.getString("isTourists"));

        MainActivity activity = launch(MainActivity.class, main);
        // A tourist lands on the entrance tab, index 2 in TABS.
        assertShown(activity, 2);
        assertTrue(activity.findViewById(R.id.iv_entrance).isSelected());
        assertEquals("小芽", text(activity, R.id.tv_fbt_name));
        assertEquals("1", text(activity, R.id.tv_fbt_grade));
    }

    @Test
    public void theTabsShowWhatTheyLoadedAndBackTwiceLeaves() {
        String token = loginAsTourist();
        // Records are added for the first family member the server returns.
        int fdid = call(ApiRequest.GET_FAMILY_MEMBER)[0].getFdid();
        String today = LocalDate.now().toString();
        // Records for both morn 0 and morn 1 make the record tab show 88 whichever half of the day
        // the test runs in.
        server.addRecord(token, fdid, today, 0, 88, 120, 90, 80, 60);
        server.addRecord(token, fdid, today, 1, 88, 120, 90, 80, 60);
        server.addSmile(token, "", "今天笑得好", true);
        MainActivity main = launch(MainActivity.class, new Intent(MyApp.getInstance(), MainActivity.class));

        // Each tab() call clicks a holder and checks that only that index's fragment is visible;
        // the entrance tab is index 2 even though it is visited last.
        tab(main, R.id.ll_recored_holder, 0);
        assertEquals("88", text(main, R.id.record_single_score));
        assertEquals("今天笑得好", text(main, R.id.tv_write_content));
        tab(main, R.id.ll_health_plan_holder, 1);
        assertEquals("萌芽", text(main, R.id.tv_health_gift));
        assertEquals("1", text(main, R.id.tv_join_time));
        tab(main, R.id.ll_find_holder, 3);
        GridView smiles = ((PullToRefreshGridView) main.findViewById(R.id.refresh_grid_view)).getRefreshableView();
        assertEquals(1, smiles.getAdapter().getCount());
        tab(main, R.id.ll_us_holder, 4);
        assertEquals("游客家庭", text(main, R.id.tv_us_title_name));
        assertEquals("88", text(main, R.id.tv_us_table_score));
        tab(main, R.id.fl_entrance_holder, 2);
        assertEquals("小芽", text(main, R.id.tv_fbt_name));

        // The first back press only shows the press-again toast; the second is expected to call
        // System.exit, which the manager below turns into a SecurityException, so the test can
        // then check that the activity finished.
        pressBack(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // checkPermission is overridden to allow everything, so only exit is blocked; the previous
        // manager is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            pressBack(main);
            fail("the app did not exit");
        } catch (SecurityException expected) {
            assertTrue(main.isFinishing());
        } finally {
            System.setSecurityManager(before);
        }
    }

    private static SplashActivity launchApp() {
        // Starts the splash with the launcher action and category, as the home screen does.
        return launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static Intent assertOpened(Class<? extends Activity> type, Activity from) {
        // Returns the intent so callers can check its extras as well.
        Intent intent = startedBy(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Clicks a tab's holder and checks that only its fragment shows. */
    private static void tab(MainActivity main, int holder, int index) {
        main.findViewById(holder).performClick();
        settle();
        assertShown(main, index);
    }

    private static void assertShown(MainActivity main, int index) {
        FragmentManager fm = main.getSupportFragmentManager();
        for (int i = 0; i < TABS.length; i++) {
            // The tag serves as the failure message, and every other tab must be hidden;
            // findFragmentByTag is dereferenced, so all five fragments must already exist.
            assertEquals(TABS[i], i == index, fm.findFragmentByTag(TABS[i]).isVisible());
        }
    }

    private static void pressBack(Activity activity) {
        // A down and an up event make one full key press, and idling afterwards lets the handling
        // and its toast run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }
}

/*
 * Robolectric tests of the settings screen for a tourist: the version label, the about and
 * agreement pages it opens, and the version check against the stub server. The version check runs
 * three times in one test: with the server stopped, after a restart with no newer release, and
 * after version 1.2.0 is released. Each outcome is read from the latest toast or from the update
 * dialog.
 */
package com.belbeza.yaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.belbeza.yaya.activity.AboutActivity;
import com.belbeza.yaya.activity.AgreementActivity;
import com.belbeza.yaya.activity.SettingActivity;
import com.belbeza.yaya.fragment.UpdateApkDialogFragment;
import com.belbeza.yaya.h5.H5Fragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class SettingsTest extends AppTestBase {

    @Test
    public void aTouristReadsTheVersionTheAboutPageAndTheAgreement() {
        loginAsTourist();
        SettingActivity settings = launch(SettingActivity.class);
        assertEquals("V1.0.0", text(settings, R.id.tv_us_set_version));

        settings.findViewById(R.id.tv_us_set_about).performClick();
        AboutActivity about = launch(AboutActivity.class, startedBy(settings));
        assertEquals("关于口腔健康计划", text(about, R.id.tv_title));
        assertTrue(text(about, R.id.textview).contains("口腔健康计划专注于提升儿童及家庭口腔健康意识"));

        settings.findViewById(R.id.tv_set_ser).performClick();
        AgreementActivity agreement = launch(AgreementActivity.class, startedBy(settings));
        assertEquals("芽芽帮用户注册协议", text(agreement, R.id.tv_title));
        // The agreement page holds an H5Fragment in fl_holder; the fragment's first child view is
        // the WebView whose last loaded URL is checked.
        Fragment page = agreement.getSupportFragmentManager().findFragmentById(R.id.fl_holder);
        assertTrue(page instanceof H5Fragment);
        WebView web = (WebView) ((ViewGroup) page.getView()).getChildAt(0);
        assertEquals("http://www.service-host.example/service.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theVersionCheckTellsOfTheNetworkTheLatestVersionAndANewerOne() throws Exception {
        loginAsTourist();
        SettingActivity settings = launch(SettingActivity.class);
        // With the server stopped the check ends in the network toast; the field is reassigned
        // after the restart, so later server calls in this test use the new server.
        server.stop();
        settings.findViewById(R.id.rl_us_set_version).performClick();
        settle();
        assertEquals("网络连接不可用, 获取当前最新版本失败! ", ShadowToast.getTextOfLatestToast());

        server = StubServer.start();
        settings.findViewById(R.id.rl_us_set_version).performClick();
        settle();
        assertEquals("当前是最新版本!", ShadowToast.getTextOfLatestToast());

        // Releasing 1.2.0, newer than V1.0.0, with a 2048-byte package makes the check show the
        // update dialog; confirming it leads to an install intent typed as an Android package
        // archive.
        server.releaseVersion("1.2.0", false, new byte[2048]);
        settings.findViewById(R.id.rl_us_set_version).performClick();
        settle();
        UpdateApkDialogFragment update = dialog(settings, UpdateApkDialogFragment.class);
        assertEquals("V1.2.0", text(update.getView(), R.id.tv_update_num));
        update.getView().findViewById(R.id.tv_update_ok).performClick();
        settle();
        // The install intent is read from the application's shadow rather than the settings
        // activity's.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}

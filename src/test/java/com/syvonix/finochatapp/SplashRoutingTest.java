package com.syvonix.finochatapp;

import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochatapp.modules.home.IntroActivity;
import com.syvonix.finochatapp.modules.login.ui.LoginActivity;
import com.syvonix.finochatapp.modules.login.ui.SplashActivity;
import com.syvonix.finochatapp.modules.login.ui.StaffLoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Where the launcher screen sends each kind of user. */
public class SplashRoutingTest extends AppStart {

    @Test
    public void staffFirstUseOpensTheIntroOnce() throws Exception {
        start("appType", "STAFF");
        launch(SplashActivity.class);
        idle(2000);
        started(IntroActivity.class);
        assertFalse(app.getSharedPreferences("ext", 0).getBoolean("isFirstUse", true));
    }

    @Test
    public void loggedOutStaffOpensTheLoginOrTheSaasLogin() throws Exception {
        start("appType", "STAFF", "isFirstUse", false);
        launch(SplashActivity.class);
        started(LoginActivity.class);

        FinoChatClient.getInstance().getOptions().getSettings().isSaas = true;
        launch(SplashActivity.class);
        started(StaffLoginActivity.class);
    }

    @Test
    public void retailTriesTheDeviceLoginAndPollsUntilTheLoginScreen() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            start("appType", "RETAIL");
            launch(SplashActivity.class);
            // The device login meets the licence check.
            assertEquals("appkey校验失败", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();

            // The poll ticks every two seconds from 2 s: tick 10 (at 22 s) tries again, tick 70 (142 s) gives up.
            clock.advanceTimeBy(22, TimeUnit.SECONDS);
            await("the second try", () -> "appkey校验失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            assertNull(shadowOf(app).getNextStartedActivity());

            clock.advanceTimeBy(119, TimeUnit.SECONDS);
            assertNull(shadowOf(app).getNextStartedActivity());
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            started(LoginActivity.class);
        } finally {
            RxJavaPlugins.reset();
        }
    }
}

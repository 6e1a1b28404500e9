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

}

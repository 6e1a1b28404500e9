/*
 * Splash screen that styles itself for the retail or staff app type and then decides where to go.
 * Staff users see the intro on first use, go to a login screen when signed out, or go home once
 * the session is ready, with a four-second delayed attempt at home as a fallback. Retail users are
 * logged in as a guest by device id and then polled every two seconds for a ready session. A
 * static reference to the live splash lets the static navigate2Home finish it, and onDestroy
 * clears that reference and cancels pending handler callbacks and polling.
 */
package com.syvonix.finochatapp.modules.login.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvonix.finochat.repository.account.RetailAccountHelper;
import com.syvonix.finochat.sdk.FinoCallBack;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.services.AppType;
import com.syvonix.finochatapp.R;
import com.syvonix.finochatapp.modules.home.IntroActivity;
import com.syvonix.finochatapp.modules.home.StaffHomeActivity;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy. While it is null, navigate2Home does nothing,
     * which turns late timer and login callbacks into no-ops.
     */
    private static SplashActivity instance;

    private CompositeDisposable compositeDisposable;
    private SharedPreferences sharedPreferences;
    /**
     * onDestroy removes callbacks only from this handler, so a task posted on a separately created
     * Handler still runs and depends on the null check in navigate2Home.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        compositeDisposable = new CompositeDisposable();
        sharedPreferences = getSharedPreferences("ext", Context.MODE_PRIVATE);
        // Window features must be requested before setContentView adds content, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        View root = findViewById(R.id.root);
        ImageView logo = findViewById(R.id.logo);
        ImageView pic = findViewById(R.id.pic);
        // The retail type gets the first background color and the customer images. Every other
        // type, staff or not, gets the staff look.
        boolean isCust = FinoChatClient.getInstance().getOptions().getAppType().equals(AppType.RETAIL.getValue());
        root.setBackgroundColor(Color.parseColor(isCust ? "#1951AE" : "#F6FAFF"));
        logo.setImageResource(isCust ? R.drawable.turkey_launch_cust_logo : R.drawable.turkey_launch_staff_logo);
        pic.setImageResource(isCust ? R.drawable.turkey_launch_cust_pic : R.drawable.turkey_launch_staff_pic);

        String appType = FinoChatClient.getInstance().getOptions().getAppType();
        if (appType.equals(AppType.STAFF.getValue())) {
            // A missing flag counts as first use. The flag is written only when the intro actually
            // starts, so closing the splash before the two-second delay shows the intro again on
            // the next launch.
            if (sharedPreferences.getBoolean("isFirstUse", true)) {
                handler.postDelayed(() -> {
                    startActivity(new Intent(SplashActivity.this, IntroActivity.class));
                    sharedPreferences.edit().putBoolean("isFirstUse", false).apply();
                    finish();
                }, 2 * 1000);
            } else {
                // The SaaS setting chooses between StaffLoginActivity and LoginActivity for a
                // signed-out staff user.
                if (!FinoChatClient.getInstance().accountManager().isLogin()) {
                    startActivity(FinoChatClient.getInstance().getOptions().getSettings().isSaas
                            ? new Intent(SplashActivity.this, StaffLoginActivity.class)
                            : new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                    return;
                }
                if (FinoChatClient.getInstance().isSessionInitSuccess()) {
                    navigate2Home();
                    return;
                }
            }
            // This runs after the first-use branch and after the signed-in but not-ready branch.
            // On first use the intro starts at 2 s and the splash finishes, so by the 4 s mark
            // instance is null and the call does nothing.
            new Handler().postDelayed(SplashActivity::navigate2Home, 4 * 1000);
        } else if (appType.equals(AppType.RETAIL.getValue())) {
            if (FinoChatClient.getInstance().isSessionInitSuccess()) {
                if (FinoChatClient.getInstance().accountManager().isLogin()) {
                    navigate2Home();
                }
            } else {
                if (!FinoChatClient.getInstance().accountManager().isLogin()) {
                    loginGuest();
                }
                // interval emits 0, 1, 2, and so on, with tick n arriving about 2(n+1) seconds in.
                // Tick 10 (about 22 s) retries the guest login if the session is not ready yet.
                // Tick 70 (about 142 s) opens LoginActivity instead if it is still not ready. On
                // any tick with a ready session, including ticks 10 and 70, the splash goes home.
                Disposable disposable = Observable.interval(2, TimeUnit.SECONDS).subscribe(aLong -> {
                    if (aLong == 10) {
                        if (!FinoChatClient.getInstance().isSessionInitSuccess()) {
                            loginGuest();
                            return;
                        }
                    } else if (aLong == 70) {
                        if (!FinoChatClient.getInstance().isSessionInitSuccess()) {
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                            finish();
                            return;
                        }
                    } else if (!FinoChatClient.getInstance().isSessionInitSuccess()) {
                        return;
                    }
                    navigate2Home();
                });
                // Registering the subscription lets onDestroy stop the polling once the splash
                // goes away.
                compositeDisposable.add(disposable);
            }
        }
    }

    /**
     * Logs in with the device's Android id and a device password under the "device" type. On
     * error, only the returned body is shown as a long toast, and the polling decides whether to
     * retry or give up.
     */
    private void loginGuest() {
        FinoChatClient.getInstance().accountManager().login(RetailAccountHelper.Companion.getAndroidId(getApplicationContext()), RetailAccountHelper.Companion.getDeviceIdPassword(), "device", new FinoCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                // A successful guest login goes home, and onDestroy then stops the
                // polling.
                navigate2Home();
            }

            @Override
            public void onError(int code, String body) {
                Toast.makeText(SplashActivity.this, body, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProgress(int progress, String stage) {
            }
        });
    }

    /**
     * Static so that the method reference and the callbacks can reach whichever splash is alive.
     * CLEAR_TOP on the home intent followed by finish leaves home as the visible screen.
     */
    public static void navigate2Home() {
        SplashActivity activity = instance;
        if (activity != null) {
            activity.startActivity(new Intent(activity, StaffHomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            activity.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the reference first makes any later navigate2Home call a no-op. Disposing the
        // subscriptions then stops the two-second polling.
        instance = null;
        handler.removeCallbacksAndMessages(null);
        compositeDisposable.dispose();
    }
}

/*
 * Shows the loading screen while an applet starts, with a navigation bar, a loading indicator and
 * a failure panel. updateAppInfo puts the screen into its loading state, and onAppForeground and
 * onAppError both switch it to the failure panel through bindAidlService. When the app state
 * changes, it starts the home activity named by the process pool, forwarding app info and config,
 * and then finishes itself. The slot comes from the trailing digit of the concrete class name.
 * Views are found through a per-instance id-to-View cache that each subclass keeps separately.
 */
package com.syvonix.lib.applet.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.ipc.FinAppProcessPool;
import com.syvonix.lib.applet.display.IntentUtils;
import com.syvonix.lib.applet.page.view.NavigationBar;
import com.syvonix.lib.applet.widget.LoadingIndicator;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public class FinAppSplashActivity extends BaseAppletActivity {
    /**
     * Maps view ids to Views and is created on the first lookup; each AppSplash subclass overrides
     * the lookup with its own map.
     */
    private HashMap _$_findViewCache;

    static {
        new Companion(null);
    }

    /**
     * One of five identical splash variants whose simple names differ only in the last digit;
     * onAppStateChanged parses that digit, so AppSplash0 leads to home slot 0.
     */
    public static final class AppSplash0 extends FinAppSplashActivity {
        private HashMap _$_findViewCache5;

        @Override
        public View _$_findCachedViewById(int i) {
            if (this._$_findViewCache5 == null) {
                this._$_findViewCache5 = new HashMap();
            }
            View view = (View) this._$_findViewCache5.get(Integer.valueOf(i));
            if (view != null) {
                return view;
            }
            View findViewById = findViewById(i);
            this._$_findViewCache5.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
    }

    public static final class AppSplash1 extends FinAppSplashActivity {
        private HashMap _$_findViewCache6;

        @Override
        public View _$_findCachedViewById(int i) {
            if (this._$_findViewCache6 == null) {
                this._$_findViewCache6 = new HashMap();
            }
            View view = (View) this._$_findViewCache6.get(Integer.valueOf(i));
            if (view != null) {
                return view;
            }
            View findViewById = findViewById(i);
            this._$_findViewCache6.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
    }

    public static final class AppSplash2 extends FinAppSplashActivity {
        private HashMap _$_findViewCache7;

        @Override
        public View _$_findCachedViewById(int i) {
            if (this._$_findViewCache7 == null) {
                this._$_findViewCache7 = new HashMap();
            }
            View view = (View) this._$_findViewCache7.get(Integer.valueOf(i));
            if (view != null) {
                return view;
            }
            View findViewById = findViewById(i);
            this._$_findViewCache7.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
    }

    public static final class AppSplash3 extends FinAppSplashActivity {
        private HashMap _$_findViewCache8;

        @Override
        public View _$_findCachedViewById(int i) {
            if (this._$_findViewCache8 == null) {
                this._$_findViewCache8 = new HashMap();
            }
            View view = (View) this._$_findViewCache8.get(Integer.valueOf(i));
            if (view != null) {
                return view;
            }
            View findViewById = findViewById(i);
            this._$_findViewCache8.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
    }

    /**
     * A new variant needs a name ending in exactly one digit, because only the last character is
     * parsed.
     */
    public static final class AppSplash4 extends FinAppSplashActivity {
        private HashMap _$_findViewCache9;

        @Override
        public View _$_findCachedViewById(int i) {
            if (this._$_findViewCache9 == null) {
                this._$_findViewCache9 = new HashMap();
            }
            View view = (View) this._$_findViewCache9.get(Integer.valueOf(i));
            if (view != null) {
                return view;
            }
            View findViewById = findViewById(i);
            this._$_findViewCache9.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background; the splash is not finished.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // After inflation the back button is hidden, and the close button shows unless
        // isNavigationBarCloseButtonHidden says otherwise.
        setContentView(R.layout.fin_applet_activity_app_splash);
        ((NavigationBar) _$_findCachedViewById(R.id.navigationBar)).updateBackButton(false);
        ((NavigationBar) _$_findCachedViewById(R.id.navigationBar)).updateButtonsVisibility(true, !isNavigationBarCloseButtonHidden());
        NavigationBar navigationBar = (NavigationBar) _$_findCachedViewById(R.id.navigationBar);
        Intrinsics.checkExpressionValueIsNotNull(navigationBar, "navigationBar");
        navigationBar.setVisibility(View.VISIBLE);
        LoadingIndicator loadingIndicator = (LoadingIndicator) _$_findCachedViewById(R.id.loadingIndicator);
        Intrinsics.checkExpressionValueIsNotNull(loadingIndicator, "loadingIndicator");
        applyLoadingIndicator(loadingIndicator);
    }

    @Override
    public void updateAppInfo(@Nullable FinAppInfo finAppInfo, boolean newVersion) {
        // super runs first. The view changes are posted to the UI thread, so this may be called
        // from any thread.
        super.updateAppInfo(finAppInfo, newVersion);
        runOnUiThread(new Runnable() {
            public final void run() {
                LoadingIndicator loadingIndicator = (LoadingIndicator) FinAppSplashActivity.this._$_findCachedViewById(R.id.loadingIndicator);
                Intrinsics.checkExpressionValueIsNotNull(loadingIndicator, "loadingIndicator");
                FinAppSplashActivity.this.applyLoadingIndicator(loadingIndicator);
                ((NavigationBar) FinAppSplashActivity.this._$_findCachedViewById(R.id.navigationBar)).updateButtonsVisibility(true, !FinAppSplashActivity.this.isNavigationBarCloseButtonHidden());
                TextView textView = (TextView) FinAppSplashActivity.this._$_findCachedViewById(R.id.tvLoading);
                Intrinsics.checkExpressionValueIsNotNull(textView, "tvLoading");
                // Restores the loading state by showing the loading text and hiding the failure
                // panel, undoing bindAidlService.
                textView.setVisibility(View.VISIBLE);
                RelativeLayout relativeLayout = (RelativeLayout) FinAppSplashActivity.this._$_findCachedViewById(R.id.rlLoadingFailed);
                Intrinsics.checkExpressionValueIsNotNull(relativeLayout, "rlLoadingFailed");
                relativeLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onAppStateChanged(@NotNull String appInfo, boolean openNewVersionApp) {
        Intrinsics.checkParameterIsNotNull(appInfo, "appInfo");
        super.onAppStateChanged(appInfo, openNewVersionApp);
        FinAppProcessPool finAppProcessPool = FinAppProcessPool.INSTANCE;
        // Example: "AppSplash2" ends in '2', giving slot 2. A simple name whose last character is
        // not a digit, such as the base FinAppSplashActivity, makes parseInt throw
        // NumberFormatException.
        String simpleName = getClass().getSimpleName();
        Intrinsics.checkExpressionValueIsNotNull(simpleName, "this::class.java.simpleName");
        // The splash variant's trailing digit selects the matching home activity
        String appHomeActivityName = finAppProcessPool.getAppHomeActivityName(Integer.parseInt(String.valueOf(StringsKt.last(simpleName))));
        Log.d("FinAppSplashActivity", "splashToHome : " + appHomeActivityName);
        // Together with overridePendingTransition(0, 0), the switch from splash to home shows no
        // transition.
        Intent addFlags = new Intent().setClassName(this, appHomeActivityName).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // appInfo is forwarded as received and the config is serialized with Gson; the flag tells
        // the home activity whether a new version is being opened.
        Intent putExtra = addFlags.putExtra("finAppInfo", appInfo).putExtra("finAppConfig", getGson().toJson(getMFinAppConfig())).putExtra("isOpenNewVersionApp", openNewVersionApp);
        Intrinsics.checkExpressionValueIsNotNull(putExtra, "Intent()\n               …PP, openNewVersionFinApp)");
        startActivity(IntentUtils.singleTask(putExtra));
        overridePendingTransition(0, 0);
        // Finishing after startActivity takes the splash off the back stack.
        finish();
    }

    @Override
    public void onAppForeground() {
        super.onAppForeground();
        // Foreground and error both end on the failure panel through bindAidlService.
        bindAidlService();
    }

    @Override
    public void onAppError(@NotNull String title, @NotNull String message) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(message, "message");
        super.onAppError(title, message);
        bindAidlService();
    }

    /**
     * Switches the splash to its failure state on the UI thread. The second flag is true here, so
     * the close button shows even where onCreate hid it.
     */
    private final void bindAidlService() {
        runOnUiThread(new Runnable() {
            public final void run() {
                ((LoadingIndicator) FinAppSplashActivity.this._$_findCachedViewById(R.id.loadingIndicator)).hide();
                ((NavigationBar) FinAppSplashActivity.this._$_findCachedViewById(R.id.navigationBar)).updateButtonsVisibility(true, true);
                TextView textView = (TextView) FinAppSplashActivity.this._$_findCachedViewById(R.id.tvLoading);
                Intrinsics.checkExpressionValueIsNotNull(textView, "tvLoading");
                textView.setVisibility(View.GONE);
                TextView textView2 = (TextView) FinAppSplashActivity.this._$_findCachedViewById(R.id.tvLoadingFailed);
                Intrinsics.checkExpressionValueIsNotNull(textView2, "tvLoadingFailed");
                // The failure message takes the activity title as its single format argument.
                textView2.setText(FinAppSplashActivity.this.getString(R.string.fin_applet_loading_failed_tip, new Object[]{FinAppSplashActivity.this.getTitle()}));
                RelativeLayout relativeLayout = (RelativeLayout) FinAppSplashActivity.this._$_findCachedViewById(R.id.rlLoadingFailed);
                Intrinsics.checkExpressionValueIsNotNull(relativeLayout, "rlLoadingFailed");
                relativeLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A view that is not found is stored as null, but a null hit falls through, so a missing view
     * is looked up again on every call.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this._$_findViewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    /**
     * Has no members; the static initializer builds one through the marker constructor.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

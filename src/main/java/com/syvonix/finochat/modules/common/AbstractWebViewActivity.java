/*
 * Hosts a WebViewFragment inside FragmentContainerActivity and styles the window and toolbar
 * around the base onCreate. Full-screen window flags from the ServiceFactory options are applied
 * before super.onCreate. After it, the EXTRA_THEME intent extra picks a light or dark toolbar, and
 * the hide-title option can remove the toolbar altogether. onCreateFragment builds the fragment
 * from the supplied args, routes the page titles it receives to the activity's setTitle, and keeps
 * a reference that onDestroy clears. The EXTRA_ constants are intent and argument keys shared with
 * callers and subclasses.
 */
package com.syvonix.finochat.modules.common;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.utility.utils.ResourceKt;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

public abstract class AbstractWebViewActivity extends FragmentContainerActivity {

    @NotNull
    public static final String EXTRA_URL = "EXTRA_URL";

    @NotNull
    public static final String EXTRA_THEME = "EXTRA_THEME";

    @NotNull
    public static final String EXTRA_IS_FROM_ROOM = "EXTRA_IS_FROM_ROOM";

    @NotNull
    public static final String EXTRA_RESOURCE_ID = "EXTRA_RESOURCE_ID";

    @NotNull
    public static final String EXTRA_ROOM_ID = "EXTRA_ROOM_ID";

    @NotNull
    public static final String EXTRA_EVENT_ID = "EXTRA_EVENT_ID";

    @NotNull
    public static final String EXTRA_MSG_CONTENT = "EXTRA_MSG_CONTENT";

    @NotNull
    public static final String EXTRA_MSG_TYPE = "EXTRA_MSG_TYPE";

    @NotNull
    public static final String EXTRA_POST_URL = "EXTRA_POST_URL";

    @NotNull
    public static final String EXTRA_WEB_APP = "EXTRA_WEB_APP";

    @NotNull
    public static final String EXTRA_FEEDBACK_IMAGE_URI = "EXTRA_FEEDBACK_IMAGE_URI";

    public final static Companion Companion = new Companion(null);

    /**
     * Set by onCreateFragment or setWebViewFragment and cleared in onDestroy, so readers of
     * getWebViewFragment must handle null.
     */
    @Nullable
    private WebViewFragment webViewFragment;

    /**
     * Values for EXTRA_THEME; any other int matches neither switch case and leaves the toolbar as
     * its layout defines it.
     */
    public static final int THEME_LIGHT = 0;
    public static final int THEME_DARK = 1;

    @Nullable
    protected final WebViewFragment getWebViewFragment() {
        return webViewFragment;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
        FinoChatOption options = serviceFactory.getOptions();
        Intrinsics.checkExpressionValueIsNotNull(options, "ServiceFactory.getInstance().options");
        // Window features must be requested before any content is added, which is why this block
        // runs ahead of super.onCreate.
        if (options.finoWebView.isWebFullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(null);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        // A missing extra defaults to THEME_LIGHT.
        int theme = getIntent().getIntExtra(EXTRA_THEME, THEME_LIGHT);
        switch (theme) {
            case THEME_LIGHT: {
                ((Toolbar) _$_findCachedViewById(R.id.toolbar)).setBackgroundResource(R.drawable.toolbar_bg);
                break;
            }
            case THEME_DARK: {
                ((Toolbar) _$_findCachedViewById(R.id.toolbar)).setBackgroundResource(R.drawable.toolbar_bg_dark);
                ((Toolbar) _$_findCachedViewById(R.id.toolbar))
                        .setTitleTextColor(ResourceKt.attrColor(this, R.attr.NAV_TP_color_normal));
                // setStatusBarColor only exists from API 21, so older devices keep their default
                // status bar in the dark theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    Intrinsics.checkExpressionValueIsNotNull(window, "window");
                    window.setStatusBarColor(Color.BLACK);
                }
                break;
            }
        }
        ServiceFactory serviceFactory1 = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory1, "ServiceFactory.getInstance()");
        FinoChatOption options1 = serviceFactory1.getOptions();
        Intrinsics.checkExpressionValueIsNotNull(options1, "ServiceFactory.getInstance().options");
        // Checked after theming, so a hidden toolbar has still had its background applied.
        if (options1.finoWebView.isHideWebTitle) {
            Toolbar toolbar = (Toolbar) _$_findCachedViewById(R.id.toolbar);
            Intrinsics.checkExpressionValueIsNotNull(toolbar, "toolbar");
            toolbar.setVisibility(View.GONE);
        }
    }

    @NotNull
    @Override
    public Fragment onCreateFragment(@Nullable Bundle savedInstanceState, @Nullable Bundle args) {
        // Each call creates a fresh fragment and replaces the stored reference; args are handed
        // over as given.
        webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(args);

        // Bound reference to setTitle, used as the fragment's title callback
        final class SetTitleReference extends FunctionReference implements Function1 {
            SetTitleReference(AbstractWebViewActivity activity) {
                super(1, activity);
            }

            @Override
            public final String getName() {
                return "setTitle";
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(AbstractWebViewActivity.class);
            }

            @Override
            public final String getSignature() {
                return "setTitle(Ljava/lang/CharSequence;)V";
            }

            @Override
            public Object invoke(Object title) {
                invoke((CharSequence) title);
                return Unit.INSTANCE;
            }

            public final void invoke(CharSequence title) {
                ((AbstractWebViewActivity) receiver).setTitle(title);
            }
        }

        // Title updates from the page reach the activity title only through this callback.
        webViewFragment.setOnReceivedTitle(new SetTitleReference(this));
        return webViewFragment;
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so the destroyed activity no longer hands out its
        // fragment.
        webViewFragment = null;
        super.onDestroy();
    }

    protected final void setWebViewFragment(@Nullable WebViewFragment webViewFragment) {
        this.webViewFragment = webViewFragment;
    }

    /**
     * Holds no members; the DefaultConstructorMarker constructor is what the static Companion
     * field uses.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}

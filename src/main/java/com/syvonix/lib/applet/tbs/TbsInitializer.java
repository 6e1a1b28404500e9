/*
 * Prepares the X5 web core through QbSdk and can clear cookies for domains listed in FinAppConfig.
 * initX5 skips setup when the core already loads and no cookie clearing is asked for. Otherwise it
 * allows download without Wi-Fi, attaches TbsLogListener and starts initX5Environment, whose
 * core-finished callback removes the cookies. The WebViewCookieManager is a lazy delegate built by
 * WebViewFactory on first use, so a caller that never clears cookies never creates it.
 */
package com.syvonix.lib.applet.tbs;

import android.content.Context;

import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.modules.webview.WebViewCookieManager;
import com.tencent.smtt.sdk.QbSdk;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;

/**
 * Tbs 内核加载
 */
public final class TbsInitializer {

    // 配置Cookie相关代码
    private final Lazy cookieManager$delegate;
    static final KProperty[] delegatedProperties;

    static {
        PropertyReference1Impl cookieManagerProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TbsInitializer.class),
                "cookieManager", "getCookieManager()Lcom/syvonix/lib/applet/modules/webview/WebViewCookieManager;");
        Reflection.property1(cookieManagerProperty);
        delegatedProperties = new KProperty[]{cookieManagerProperty};
        new ConstructorMarker(null);
    }

    public static final class ConstructorMarker {
        private ConstructorMarker() {
        }

        public ConstructorMarker(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    private final WebViewCookieManager getCookieManager() {
        Lazy lazy = this.cookieManager$delegate;
        KProperty kProperty = delegatedProperties[0];
        return (WebViewCookieManager) lazy.getValue();
    }

    ///////////////////////////////////////////////////////////////////////////
    // ↓ TBS 内核下载相关代码
    ///////////////////////////////////////////////////////////////////////////

    private final Context context;

    public TbsInitializer(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        // The cookie manager is not created here; WebViewFactory runs on the first
        // getCookieManager call.
        this.cookieManager$delegate = LazyKt.lazy(WebViewFactory.INSTANCE);
    }

    /**
     * A null config or a null domain list leaves cookies untouched and never creates the cookie
     * manager.
     */
    private final void removeCookiesForDomains(FinAppConfig finAppConfig) {
        if (finAppConfig != null) {
            List<String> needToRemoveCookiesDomains = finAppConfig.getNeedToRemoveCookiesDomains();
            if (needToRemoveCookiesDomains != null) {
                getCookieManager().removeCookies(needToRemoveCookiesDomains);
            }
        }
    }

    /**
     * Three paths. A loadable core with clearCookies false returns at once. A loadable core with
     * clearCookies true falls through to initialization and clears cookies when the core finishes.
     * A core that cannot load is reset, has cookies cleared at once when requested, and is
     * initialized, clearing them again on core finish.
     */
    public final void initX5(boolean clearCookies, @Nullable FinAppConfig finAppConfig) {
        if (QbSdk.canLoadX5(this.context)) {
            FinAppTrace.d("TbsInitializer", "Tbs canLoadX5 : true");
            if (!clearCookies) {
                return;
            }
        } else {
            FinAppTrace.d("TbsInitializer", "Tbs canLoadX5 : false");
            QbSdk.reset(this.context);
            if (clearCookies) {
                removeCookiesForDomains(finAppConfig);
            }
        }
        // Lets the core be fetched over mobile data as well, so setup does not wait for a Wi-Fi
        // connection.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.setTbsListener(new TbsLogListener());
        QbSdk.initX5Environment(this.context, new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                FinAppTrace.d("TbsInitializer", "onViewInitFinished isX5Core: " + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {
                FinAppTrace.d("TbsInitializer", "onCoreInitFinished");
                // clearCookies and finAppConfig are captured from initX5's arguments; removal here
                // runs only after QbSdk reports that core initialization is done.
                if (clearCookies) {
                    removeCookiesForDomains(finAppConfig);
                }
            }
        });
    }

    /**
     * Fills in defaults by bit mask: bit 1 forces clearCookies to false and bit 2 forces a null
     * config. For example, mask 3 calls initX5(false, null), which returns at once if the core can
     * load.
     */
    public static void initX5$default(TbsInitializer tbsInitializer, boolean clearCookies, FinAppConfig finAppConfig, int mask, Object marker) {
        if ((mask & 1) != 0) {
            clearCookies = false;
        }
        if ((mask & 2) != 0) {
            finAppConfig = null;
        }
        tbsInitializer.initX5(clearCookies, finAppConfig);
    }
}

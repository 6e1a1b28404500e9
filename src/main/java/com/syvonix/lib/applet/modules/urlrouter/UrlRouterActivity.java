/*
 * Receives a routed link as its launch Intent's data, hands it to UrlRouter, and then finishes. If
 * the applet client has already initialized, onCreate routes at once. Otherwise it registers an
 * init-status observer that routes on success or only finishes on error. The router is created
 * lazily on first use with this activity as its Context. Each path that routes closes the activity
 * afterwards, whether or not an applet was started.
 */
package com.syvonix.lib.applet.modules.urlrouter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.interfaces.FinCallback;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;

public final class UrlRouterActivity extends com.trello.rxlifecycle2.components.support.RxAppCompatActivity {

    // Property metadata for the lazily created url router
    static final KProperty[] $$delegatedProperties;

    static {
        // Built once when the class loads; slot 0 describes the urlRouter property that
        // getUrlRouter reads through the lazy delegate.
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UrlRouterActivity.class), "urlRouter",
                "getUrlRouter()Lcom/syvonix/lib/applet/modules/urlrouter/UrlRouter;");
        Reflection.property1(property);
        properties[0] = property;
        $$delegatedProperties = properties;
    }

    /**
     * LazyKt.lazy without a mode argument is synchronized, so the router is built once on the
     * first getUrlRouter call and then reused.
     */
    private final Lazy urlRouter$delegate = LazyKt.lazy(new kotlin.jvm.functions.Function0<UrlRouter>() {
        @Override
        @NotNull
        public final UrlRouter invoke() {
            return new UrlRouter(UrlRouterActivity.this);
        }
    });

    /**
     * Set only when onCreate runs before the client's init has succeeded.
     */
    private FinCallback<Object> initCallback;

    private final UrlRouter getUrlRouter() {
        Lazy lazy = this.urlRouter$delegate;
        KProperty kProperty = $$delegatedProperties[0];
        return (UrlRouter) lazy.getValue();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        Uri data = intent.getData();
        // Initialization already done: route immediately; otherwise defer until the client reports
        // its init result.
        if (FinAppClient.INSTANCE.getInitSuccess$finapplet_release()) {
            routeUri(data);
        } else {
            this.initCallback = new FinCallback<Object>() {

                @Override
                public void onSuccess(@Nullable Object result) {
                    // The captured data Uri is routed once init succeeds, going through the static
                    // helper to reach the private routeUri.
                    UrlRouterActivity.dispatchRoute(UrlRouterActivity.this, data);
                }

                @Override
                public void onProgress(int progress, @Nullable String msg) {
                }

                @Override
                public void onError(int errCode, @Nullable String msg) {
                    // On init failure the link is dropped and the activity simply closes.
                    UrlRouterActivity.this.finish();
                }
            };
            FinAppClient finAppClient = FinAppClient.INSTANCE;
            FinCallback<Object> finCallback = this.initCallback;
            if (finCallback != null) {
                finAppClient.addInitStatusObserver$finapplet_release(finCallback);
            } else {
                // Reached only if initCallback were null, which the assignment just above rules
                // out.
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    private final void routeUri(Uri uri) {
        UrlRouter urlRouter = getUrlRouter();
        String url = "";
        // A missing data Uri becomes an empty string, which still goes through route so the
        // activity finishes the same way.
        if (uri == null) {
            url = "";
        } else {
            String uriString = uri.toString();
            if (uriString != null) {
                url = uriString;
            }
        }
        urlRouter.route(url);
        // Finishes after route returns, whether or not the router started an applet.
        finish();
    }

    /**
     * Static entry point that lets the anonymous init callback call the private routeUri on a
     * given activity.
     */
    public static final void dispatchRoute(UrlRouterActivity activity, Uri uri) {
        activity.routeUri(uri);
    }
}

package com.syvonix.lib.applet.modules.urlrouter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.interfaces.FinCallback;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import r.e;
import r.e0.d.c0;
import r.e0.d.l_2;
import r.e0.d.w_2;
import r.g_2;
import r.i0.j_2;

/**
 * Entry activity for router links: it hands the intent data to UrlRouter and then finishes,
 * waiting for client initialisation first when needed.
 */
public final class UrlRouterActivity extends m.r.a.g.a.a {

    // Property metadata for the lazily created url router
    static final j_2[] $$delegatedProperties;

    static {
        j_2[] properties = new j_2[1];
        w_2 property = new w_2(c0.a(UrlRouterActivity.class), "urlRouter",
                "getUrlRouter()Lcom/syvonix/lib/applet/modules/urlrouter/UrlRouter;");
        c0.a(property);
        properties[0] = property;
        $$delegatedProperties = properties;
    }

    /**
     * The router is built on first use, so an activity that finishes on an init error never
     * creates one.
     */
    private final e urlRouter$delegate = g_2.a(new r.e0.c.a<UrlRouter>() {
        @Override
        @NotNull
        public final UrlRouter invoke() {
            return new UrlRouter(UrlRouterActivity.this);
        }
    });

    private FinCallback<Object> initCallback;

    private final UrlRouter getUrlRouter() {
        e lazy = this.urlRouter$delegate;
        j_2 kProperty = $$delegatedProperties[0];
        return (UrlRouter) lazy.getValue();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        l_2.a((Object) intent, "intent");
        Uri data = intent.getData();
        // If the client is already initialised, route at once; otherwise routing waits for the
        // init observer, and an init error closes the activity without routing.
        if (FinAppClient.INSTANCE.getInitSuccess$finapplet_release()) {
            routeUri(data);
        } else {
            // The observer is kept in a field before it is registered, so the reference outlives
            // onCreate.
            this.initCallback = new FinCallback<Object>() {

                @Override
                public void onSuccess(@Nullable Object obj) {
                    UrlRouterActivity.dispatchRoute(UrlRouterActivity.this, data);
                }

                @Override
                public void onProgress(int progress, @Nullable String msg) {
                }

                @Override
                public void onError(int errCode, @Nullable String msg) {
                    UrlRouterActivity.this.finish();
                }
            };
            FinAppClient finAppClient = FinAppClient.INSTANCE;
            FinCallback<Object> finCallback = this.initCallback;
            if (finCallback != null) {
                finAppClient.addInitStatusObserver$finapplet_release(finCallback);
            } else {
                l_2.b();
                throw null;
            }
        }
    }

    /**
     * A null uri is routed as an empty string; finish runs after route returns, whether or not an
     * applet was started.
     */
    private final void routeUri(Uri uri) {
        UrlRouter urlRouter = getUrlRouter();
        String url = "";
        if (uri == null) {
            url = "";
        } else {
            String uriString = uri.toString();
            if (uriString != null) {
                url = uriString;
            }
        }
        urlRouter.route(url);
        finish();
    }

    /**
     * Static entry used by the init callback to reach the private routeUri.
     */
    public static final void dispatchRoute(UrlRouterActivity activity, Uri uri) {
        activity.routeUri(uri);
    }
}

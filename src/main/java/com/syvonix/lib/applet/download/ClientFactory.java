/*
 * Builds the OkHttpClient used for applet downloads, with 100-second connect, read and write
 * timeouts and whatever HttpClientUtils.addNetworkInterceptor adds. Devices below Lollipop also
 * get a TLS socket factory. INSTANCE is passed to LazyKt.lazy, so invoke runs once for that lazy
 * holder.
 */
package com.syvonix.lib.applet.download;

import android.os.Build;

import com.syvonix.lib.applet.display.HttpClientUtils;
import com.syvonix.lib.applet.network.Tls12SocketFactory;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Lambda;

import okhttp3.OkHttpClient;

final class ClientFactory extends Lambda<OkHttpClient> implements kotlin.jvm.functions.Function0<OkHttpClient> {
    public static final ClientFactory INSTANCE = new ClientFactory();

    ClientFactory() {
        super(0);
    }

    @Override
    public final OkHttpClient invoke() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(100, TimeUnit.SECONDS);
        builder.readTimeout(100, TimeUnit.SECONDS);
        builder.writeTimeout(100, TimeUnit.SECONDS);
        builder = HttpClientUtils.addNetworkInterceptor(builder);
        // pre-Lollipop devices get a custom socket factory
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // If creating or setting the factory fails, the error is printed and the client is
            // built with the builder's default socket factory.
            try {
                builder.sslSocketFactory(new Tls12SocketFactory());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return builder.build();
    }
}

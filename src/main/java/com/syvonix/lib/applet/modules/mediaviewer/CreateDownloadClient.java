/*
 * Builds the OkHttp client that VideoPlayer uses for downloads. Each player passes the single
 * INSTANCE to its own lazy holder, so invoke runs once per player, on its first getClient call.
 */
package com.syvonix.lib.applet.modules.mediaviewer;

import android.os.Build;

import com.syvonix.lib.applet.display.HttpClientUtils;
import com.syvonix.lib.applet.network.Tls12SocketFactory;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import okhttp3.OkHttpClient;

final class CreateDownloadClient extends Lambda<OkHttpClient> implements Function0<OkHttpClient> {
    public static final CreateDownloadClient INSTANCE = new CreateDownloadClient();

    CreateDownloadClient() {
        super(0);
    }

    @Override
    public final OkHttpClient invoke() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect, read and write timeouts are each 100 seconds, so a stalled download fails only
        // after that long.
        builder.connectTimeout(100, TimeUnit.SECONDS);
        builder.readTimeout(100, TimeUnit.SECONDS);
        builder.writeTimeout(100, TimeUnit.SECONDS);
        Intrinsics.checkExpressionValueIsNotNull(builder, "OkHttpClient.Builder()\n \u2026ut(100, TimeUnit.SECONDS)");
        OkHttpClient.Builder configure = HttpClientUtils.configure(builder);
        // Below API level 21, Tls12SocketFactory is set as the SSL socket factory. If creating or
        // setting it throws, the stack trace is printed and the client is built without it.
        if (Build.VERSION.SDK_INT < 21) {
            try {
                configure.sslSocketFactory(new Tls12SocketFactory());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return configure.build();
    }
}

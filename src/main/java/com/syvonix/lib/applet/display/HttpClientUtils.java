/*
 * Adds full request and response body logging to an OkHttp builder, but only when the client
 * config exists and is in debug mode. The same builder is returned so calls can be chained.
 */
package com.syvonix.lib.applet.display;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class HttpClientUtils {
  @NotNull
  public static final OkHttpClient.Builder addNetworkInterceptor(@NotNull OkHttpClient.Builder builder) {
    Intrinsics.checkParameterIsNotNull(builder, "$this$addNetworkInterceptor");
    FinAppConfig config = FinAppClient.INSTANCE.getFinAppConfig$finapplet_release();
    // body logging only in debug mode
    if (Intrinsics.areEqual(config != null ? Boolean.valueOf(config.isDebugMode()) : null, Boolean.valueOf(true))) {
      HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
      // As a network interceptor at BODY level, it logs headers and bodies of each request and
      // response on the wire.
      loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
      builder.addNetworkInterceptor(loggingInterceptor);
    }

    return builder;
  }
}

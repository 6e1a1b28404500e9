package com.syvonix.lib.applet.display;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;

import org.jetbrains.annotations.NotNull;

import r.e0.d.Intrinsics;

import t.OkHttpClient;
import t.n0.HttpLoggingInterceptor;

public final class HttpClientUtils {
  @NotNull
  public static final OkHttpClient.Builder addNetworkInterceptor(@NotNull OkHttpClient.Builder $this$addNetworkInterceptor) {
    Intrinsics.b($this$addNetworkInterceptor, "$this$addNetworkInterceptor");
    // With no config yet, the comparison below fails and no logging interceptor is added.
    FinAppConfig config = FinAppClient.INSTANCE.getFinAppConfig$finapplet_release();
    // body logging only in debug mode
    if (Intrinsics.a(config != null ? Boolean.valueOf(config.isDebugMode()) : null, Boolean.valueOf(true))) {
      HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
      loggingInterceptor.b(HttpLoggingInterceptor.Level.BODY);
      $this$addNetworkInterceptor.b(loggingInterceptor);
    }

    // The same builder is returned for chaining.
    return $this$addNetworkInterceptor;
  }
}

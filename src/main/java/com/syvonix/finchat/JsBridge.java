/*
 * Connects a BridgeWebView to an activity by creating a fresh WebBridge on every inject call and
 * attaching it, while init does nothing. The route annotation lets the router find this IJsBridge
 * implementation by path.
 */
package com.syvonix.finchat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvonix.finochat.router.RouterMap;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.syvonix.finochat.services.IJsBridge;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

@Route(path = RouterMap.FINCHAT_JS_BRIDGE)
public final class JsBridge implements IJsBridge {

   @Override
   public void init(@Nullable Context context) {
   }

   @Override
   public void inject(@NotNull AppCompatActivity activity, @NotNull com.github.lzyzsd.jsbridge.BridgeWebView webView) {
      // Both arguments must be non-null; the Kotlin checks throw before any bridge is created.
      Intrinsics.checkParameterIsNotNull(activity, "activity");
      Intrinsics.checkParameterIsNotNull(webView, "webView");
      (new WebBridge()).attach(activity, webView);
   }
}

/*
 * One-argument function object, shared through INSTANCE, that ignores its Context and turns on
 * WebView content debugging. The generic invoke casts its argument, delegates and returns Unit.
 */
package com.syvonix.lib.applet.client;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class WebViewDebugAction extends Lambda implements Function1 {
   public static final WebViewDebugAction INSTANCE = new WebViewDebugAction();

   WebViewDebugAction() {
      super(1);
   }

   @Override
   public Object invoke(Object o) {
      invoke((Context) o);
      return Unit.INSTANCE;
   }

   public final void invoke(@NotNull Context context) {
      WebView.setWebContentsDebuggingEnabled(true);
   }
}

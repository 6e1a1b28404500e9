package com.syvonix.finchat;

import android.content.Context;

import androidx.appcompat.app.e;

import com.syvonix.finochat.services.IJsBridge;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import r.e0.d.Intrinsics;

public final class JsBridge implements IJsBridge {

   @Override
   public void init(@Nullable Context context) {
   }

   @Override
   public void inject(@NotNull e activity, @NotNull m.h.a.a.c webView) {
      Intrinsics.b(activity, "activity");
      Intrinsics.b(webView, "webView");
      (new WebBridge()).attach(activity, webView);
   }
}

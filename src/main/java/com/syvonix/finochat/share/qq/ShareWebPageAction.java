/*
 * Zero-argument action for QqShareHelper.shareWebPage that runWhenQqReady invokes after its checks
 * pass. It fills a req_type 1 shareToQQ Bundle with the page fields and the activity's app name,
 * then sends it with the shared client and listener.
 */
package com.syvonix.finochat.share.qq;

import android.app.Activity;
import android.os.Bundle;

import com.syvonix.finochat.components.content.ContextKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ShareWebPageAction extends Lambda implements Function0 {
   final Activity activity;
   final String title;
   final String summary;
   final String imageUrl;
   final String targetUrl;

   ShareWebPageAction(String title, String summary, String targetUrl, String imageUrl, Activity activity) {
      super(0);
      this.title = title;
      this.summary = summary;
      this.targetUrl = targetUrl;
      this.imageUrl = imageUrl;
      this.activity = activity;
   }

   public final void send() {
      Bundle bundle = new Bundle();
      bundle.putInt("req_type", 1);
      bundle.putString("title", this.title);
      bundle.putString("summary", this.summary);
      // Only targetUrl gets a fallback: null or empty becomes the default address, while title,
      // summary and imageUrl are stored as given, null included.
      bundle.putString("targetUrl", QqShareHelper.resolveTargetUrl(QqShareHelper.INSTANCE, this.targetUrl));
      bundle.putString("imageUrl", this.imageUrl);
      // The app name comes from the calling activity, not from the application context.
      bundle.putString("appName", ContextKt.getAppName(this.activity));
      bundle.putInt("cflag", 0);
      QqShareHelper.getTencent(QqShareHelper.INSTANCE).shareToQQ(this.activity, bundle, QqShareHelper.getListener(QqShareHelper.INSTANCE));
   }

   @Override
   public Object invoke() {
      this.send();
      return Unit.INSTANCE;
   }
}

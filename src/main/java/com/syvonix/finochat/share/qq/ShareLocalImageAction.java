/*
 * Zero-argument action that runWhenQqReady invokes once its checks pass; it builds a shareToQQ
 * Bundle for a local image and sends it with the helper's shared client and listener.
 */
package com.syvonix.finochat.share.qq;

import android.app.Activity;
import android.os.Bundle;

import com.syvonix.finochat.components.content.ContextKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ShareLocalImageAction extends Lambda implements Function0 {
   final Activity activity;
   final String imageUrl;

   ShareLocalImageAction(String imageUrl, Activity activity) {
      // Arity 0 matches Function0.
      super(0);
      this.imageUrl = imageUrl;
      this.activity = activity;
   }

   public final void send() {
      Bundle bundle = new Bundle();
      bundle.putInt("req_type", 5);
      // The path goes under "imageLocalUrl", while the web page action puts its image under
      // "imageUrl".
      bundle.putString("imageLocalUrl", this.imageUrl);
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

/*
 * Zero-argument action that QqShareHelper.shareMultiImage builds and runWhenQqReady invokes only
 * after the QQ install and app id checks pass. invoke calls send and returns Unit.
 */
package com.syvonix.finochat.share.qq;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Sends the images and video path, with scene and callBack nested under "extMap". Unlike the other
 * actions, it goes through tencent.publishToQzone rather than tencent.shareToQQ.
 */
final class ShareMultiImageAction extends Lambda implements Function0 {
   final Activity activity;
   final String videoPath;
   final String scene;
   /**
    * Raw list; a null value reaches putStringArrayList as it is.
    */
   final ArrayList imageUrls;
   final String callBack;

   ShareMultiImageAction(ArrayList imageUrls, String videoPath, String scene, String callBack, Activity activity) {
      super(0);
      this.imageUrls = imageUrls;
      this.videoPath = videoPath;
      this.scene = scene;
      this.callBack = callBack;
      this.activity = activity;
   }

   public final void send() {
      Bundle bundle = new Bundle();
      // Uses req_type 4 and, unlike the other two actions, sets no appName or cflag.
      bundle.putInt("req_type", 4);
      bundle.putStringArrayList("imageUrl", this.imageUrls);
      bundle.putString("videoPath", this.videoPath);
      Bundle extras = new Bundle();
      extras.putString("hulian_extra_scene", this.scene);
      extras.putString("hulian_call_back", this.callBack);
      bundle.putBundle("extMap", extras);
      // The outcome still goes to the shared listener, so the success and failure toasts match the
      // other share types.
      QqShareHelper.getTencent(QqShareHelper.INSTANCE).publishToQzone(this.activity, bundle, QqShareHelper.getListener(QqShareHelper.INSTANCE));
   }

   @Override
   public Object invoke() {
      this.send();
      return Unit.INSTANCE;
   }
}

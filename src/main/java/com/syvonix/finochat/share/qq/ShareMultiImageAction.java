package com.syvonix.finochat.share.qq;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import r.Unit;
import r.e0.c.Function0;
import r.e0.d.Lambda;

/**
 * Sends the images and video path, with scene and callBack nested under "extMap". Unlike the other
 * actions, it goes through tencent.b rather than tencent.a.
 */
final class ShareMultiImageAction extends Lambda implements Function0 {
   final Activity activity;
   final String videoPath;
   final String scene;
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
      bundle.putInt("req_type", 4);
      // A null list or null string is still stored under its key.
      bundle.putStringArrayList("imageUrl", this.imageUrls);
      bundle.putString("videoPath", this.videoPath);
      Bundle extras = new Bundle();
      extras.putString("hulian_extra_scene", this.scene);
      extras.putString("hulian_call_back", this.callBack);
      bundle.putBundle("extMap", extras);
      QqShareHelper.getTencent(QqShareHelper.INSTANCE).b(this.activity, bundle, QqShareHelper.getListener(QqShareHelper.INSTANCE));
   }

   @Override
   public Object invoke() {
      this.send();
      return Unit.a;
   }
}

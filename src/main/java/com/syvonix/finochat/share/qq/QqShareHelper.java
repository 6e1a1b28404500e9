/*
 * Singleton that shares content to QQ through one Tencent client and one QqShareListener, both
 * built in the static initializer. Each public share method wraps its arguments in a zero-argument
 * action and hands it to runWhenQqReady. That method runs the action only after checking that QQ
 * is installed and that the app id is set, and otherwise shows a toast. The actions read the
 * shared client and listener back through the static accessors. The activity that receives the
 * share result must pass its Intent to onActivityResult, which gives it to Tencent and then
 * reports the outcome to an optional callback.
 */
package com.syvonix.finochat.share.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.share.R;
import com.syvonix.finochat.share.api.WechatShareApi;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class QqShareHelper {
   /**
    * The only instance, since the constructor is private; the share actions call the static
    * accessors with it.
    */
   public static final QqShareHelper INSTANCE;
   private static final Tencent tencent;
   private static final QqShareListener listener;

   static {
      QqShareHelper helper = new QqShareHelper();
      INSTANCE = helper;
      // The app id and context are read once, when the class loads, so later option changes do not
      // reach this client, while runWhenQqReady reads the app id again on every call.
      tencent = Tencent.createInstance(ServiceFactory.getInstance().getOptions().getShareParams().qqAppId, ServiceFactory.getInstance().getSessionManager().getApplicationContext());
      listener = new QqShareListener();
   }

   private QqShareHelper() {
   }

   // Accessors used by the share actions.
   public static final Tencent getTencent(QqShareHelper helper) {
      return tencent;
   }

   /**
    * Delegates to urlOrDefault: null or "" becomes the fixed default address, while " " has length
    * 1 and passes through unchanged.
    */
   public static final String resolveTargetUrl(QqShareHelper helper, String url) {
      return helper.urlOrDefault(url);
   }

   public static final QqShareListener getListener(QqShareHelper helper) {
      return listener;
   }

   private final String urlOrDefault(String url) {
      boolean isEmpty;
      if (url != null && url.length() != 0) {
         isEmpty = false;
      } else {
         isEmpty = true;
      }

      String result;
      if (isEmpty) {
         result = "https://www.share-home.example/";
      } else {
         result = url;
      }

      return result;
   }

   // Runs the action only when QQ is installed and a QQ app id is configured.
   private final void runWhenQqReady(Function0<Unit> action) {
      Tencent qqTencent = tencent;
      Context context = ServiceFactory.getInstance().getSessionManager().getApplicationContext();
      Intrinsics.checkExpressionValueIsNotNull(context, "ServiceFactory.getInstan\u2026anager.applicationContext");
      Toast toast;
      // The install check runs first, so when QQ is missing and the id is blank, only the
      // not-installed toast appears.
      if (!qqTencent.isQQInstalled(context)) {
         toast = Toast.makeText(ServiceFactory.getInstance().getSessionManager().getApplicationContext(), R.string.fino_share_qq_not_installed, Toast.LENGTH_SHORT);
         toast.show();
         Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
      } else {
         boolean notConfigured = false;
         String qqAppId = ServiceFactory.getInstance().getOptions().getShareParams().qqAppId;
         boolean hasAppId = notConfigured;
         // A null qqAppId counts as not configured. So does any id that StringsKt.isBlank returns true
         // for.
         if (qqAppId != null) {
            hasAppId = notConfigured;
            if (!StringsKt.isBlank((CharSequence)qqAppId)) {
               hasAppId = true;
            }
         }

         if (!hasAppId) {
            toast = Toast.makeText(ServiceFactory.getInstance().getSessionManager().getApplicationContext(), R.string.fino_share_qq_app_id_not_configured, Toast.LENGTH_SHORT);
            toast.show();
            Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
         } else {
            action.invoke();
         }
      }

   }

   /**
    * Every result reaches Tencent.onActivityResultData with the shared listener, whatever the requestCode. The callback is
    * only used below when the key_action extra equals "action_share".
    */
   public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data, @Nullable WechatShareApi.ShareApiCallback<Object> callback) {
      // This runs before the extras are inspected, so the listener's toasts show even when
      // callback is null or the action is not a share.
      Tencent.onActivityResultData(requestCode, resultCode, data, listener);
      if (data != null && Intrinsics.areEqual(data.getStringExtra("key_action"), "action_share")) {
         String result = data.getStringExtra("result");
         String response = data.getStringExtra("response");
         // A null result extra ends here without touching the callback.
         if (result != null) {
            String expected;
            int errorCode;
            // Dispatches on the string's hash, and each case confirms with equals, so any other
            // result value returns without a callback.
            switch(result.hashCode()) {
            case -1367724422:
               expected = "cancel";
               if (result.equals(expected)) {
                  if (callback != null) {
                     callback.onCancel();
                     return;
                  }

                  return;
               }
               return;
            case -599445191:
               expected = "complete";
               if (!result.equals(expected)) {
                  return;
               }

               JSONObject jsonObject;
               String json;
               // A missing response is parsed as {"ret": 0}, so onSuccess still receives a
               // JSONObject.
               if (response == null) {
                  json = "{\"ret\": 0}";
               } else {
                  json = response;
               }

               // Unparsable text such as "abc" breaks out with errorCode -2, but only if a
               // callback exists.
               try {
                  jsonObject = new JSONObject(json);
               } catch (JSONException e) {
                  e.printStackTrace();
                  if (callback == null) {
                     return;
                  }

                  errorCode = -2;
                  break;
               }

               if (callback != null) {
                  callback.onSuccess(jsonObject);
                  return;
               }

               return;
            case 96784904:
               expected = "error";
               // "error" with a non-null callback breaks out with errorCode -1.
               if (!result.equals(expected) || callback == null) {
                  return;
               }

               errorCode = -1;
               break;
            default:
               return;
            }

            // Reached only from the two breaks, and both have already checked that callback is
            // non-null, so onFailure below has a target.
            Context context = ServiceFactory.getInstance().getSessionManager().getApplicationContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "ServiceFactory.getInstan\u2026anager.applicationContext");
            // Both failure codes get the same localized message; only the code tells them apart.
            String message = context.getString(R.string.fino_share_share_failure);
            Intrinsics.checkExpressionValueIsNotNull(message, "applicationContext.getSt\u2026fino_share_share_failure)");
            callback.onFailure(errorCode, message);
         }
      }

   }

   /**
    * imageUrl must be non-null and is sent as a local image path.
    */
   public final void shareImage(@NotNull Activity activity, @NotNull String imageUrl) {
      Intrinsics.checkParameterIsNotNull(activity, "activity");
      Intrinsics.checkParameterIsNotNull(imageUrl, "imageUrl");
      this.runWhenQqReady((Function0)(new ShareLocalImageAction(imageUrl, activity)));
   }

   /**
    * Only activity is checked; a null or empty targetUrl is replaced with the default address when
    * the action sends.
    */
   public final void shareWebPage(@NotNull Activity activity, @Nullable String title, @Nullable String summary, @Nullable String targetUrl, @Nullable String imageUrl) {
      Intrinsics.checkParameterIsNotNull(activity, "activity");
      this.runWhenQqReady((Function0)(new ShareWebPageAction(title, summary, targetUrl, imageUrl, activity)));
   }

   /**
    * All list, path, scene and callBack values pass through unchecked, and null is allowed.
    */
   public final void shareMultiImage(@NotNull Activity activity, @Nullable ArrayList<String> imageUrls, @Nullable String videoPath, @Nullable String scene, @Nullable String callBack) {
      Intrinsics.checkParameterIsNotNull(activity, "activity");
      this.runWhenQqReady((Function0)(new ShareMultiImageAction(imageUrls, videoPath, scene, callBack, activity)));
   }
}

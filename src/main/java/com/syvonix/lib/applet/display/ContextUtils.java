/*
 * Static helpers around an Android Context. They read screen size, status-bar height and
 * orientation from the context's resources, apply an activity transition only when the context is
 * an Activity, and show a short toast on the UI thread.
 */
package com.syvonix.lib.applet.display;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.widget.Toast;

import org.jetbrains.anko.AsyncKt;
import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ContextUtils {
  public static final int getScreenHeight(@NotNull Context context) {
    Intrinsics.checkParameterIsNotNull(context, "$this$screenHeight");
    Resources resources = context.getResources();
    Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
    DisplayMetrics dm = resources.getDisplayMetrics();
    // These are display metrics in pixels, taken from the context's resources.
    return dm.heightPixels;
  }

  public static final int getScreenWidth(@NotNull Context context) {
    Intrinsics.checkParameterIsNotNull(context, "$this$screenWidth");
    Resources resources = context.getResources();
    Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
    DisplayMetrics dm = resources.getDisplayMetrics();
    return dm.widthPixels;
  }

  public static final int getStatusBarHeightInPixel(@NotNull Context context) {
    Intrinsics.checkParameterIsNotNull(context, "$this$getStatusBarHeightInPixel");
    Resources resources = context.getResources();
    // Looks up the platform's own dimension resource by name. getIdentifier returns 0 when no such
    // resource exists, so the method then returns 0.
    int statusBarHeightResId = resources.getIdentifier("status_bar_height", "dimen", "android");
    if (statusBarHeightResId > 0) {
      return context.getResources().getDimensionPixelSize(statusBarHeightResId);
    }

    return 0;
  }

  public static final void overridePendingTransition(@NotNull Context context, int inAnimResId, int outAnimResId) {
    Intrinsics.checkParameterIsNotNull(context, "$this$overridePendingTransition");
    // Only an Activity has pending transitions. For any other context the call does nothing.
    Activity activity = !(context instanceof Activity) ? null : (Activity)context;
    if (activity != null) {
      activity.overridePendingTransition(inAnimResId, outAnimResId);
    }
  }

  public static final int getScreenOrientation(@NotNull Context context) {
    Intrinsics.checkParameterIsNotNull(context, "$this$screenOrientation");
    Resources resources = context.getResources();
    if (resources != null) {
      Configuration configuration = resources.getConfiguration();
      if (configuration != null) {
        return configuration.orientation;
      }
    }

    // When resources or configuration are missing, the result falls back to portrait and not to
    // "undefined".
    return Configuration.ORIENTATION_PORTRAIT;
  }

  public static final void toastOnUiThread(@NotNull Context context, @NotNull CharSequence message) {
    Intrinsics.checkParameterIsNotNull(context, "$this$toastOnUiThread");
    Intrinsics.checkParameterIsNotNull(message, "message");
    // runOnUiThread calls the function with the context. The untyped invoke casts that context and
    // forwards it to the typed invoke, which builds and shows the toast.
    AsyncKt.runOnUiThread(context, new Function1() {
      public Object invoke(Object context) {
        this.invoke((Context)context);
        return Unit.INSTANCE;
      }

      public final void invoke(@NotNull Context it) {
        Intrinsics.checkParameterIsNotNull(it, "$receiver");
        Toast toast = Toast.makeText(it, message, Toast.LENGTH_SHORT);
        toast.show();
        Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
      }
    });
  }
}

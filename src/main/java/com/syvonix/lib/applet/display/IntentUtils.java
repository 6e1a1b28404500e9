/*
 * Intent helpers that add launch flags and start an activity. startBy adds FLAG_ACTIVITY_NEW_TASK
 * through addFlagsIf when the starting context is not an Activity.
 */
package com.syvonix.lib.applet.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class IntentUtils {
  @NotNull
  public static final Intent singleTask(@NotNull Intent intent) {
    Intrinsics.checkParameterIsNotNull(intent, "$this$singleTask");
    // Together these flags start the activity in a new task if needed, reuse an instance already
    // on top, and clear activities above an existing instance.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    return intent;
  }

  @NotNull
  public static final Intent addFlagsIf(@NotNull Intent intent, int flags, @NotNull Function0<Boolean> predicate) {
    Intrinsics.checkParameterIsNotNull(intent, "$this$addFlagsIf");
    Intrinsics.checkParameterIsNotNull(predicate, "predicate");
    // The predicate is run once, on each call.
    if (predicate.invoke().booleanValue()) {
      intent.addFlags(flags);
    }

    return intent;
  }

  public static final void startBy(@NotNull Intent intent, @NotNull Context context) {
    Intrinsics.checkParameterIsNotNull(intent, "$this$startBy");
    Intrinsics.checkParameterIsNotNull(context, "context");
    // a context that is not an activity needs a new task
    Intent startIntent = addFlagsIf(intent, Intent.FLAG_ACTIVITY_NEW_TASK, new Function0() {
      public Object invoke() {
        // The untyped invoke is the one addFlagsIf calls, and it boxes the boolean result.
        return this.isNotActivity();
      }

      public final boolean isNotActivity() {
        return !(context instanceof Activity);
      }
    });
    context.startActivity(startIntent);
  }
}

package com.syvonix.lib.applet.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class IntentUtils {
  @NotNull
  public static final Intent singleTask(@NotNull Intent $this$singleTask) {
    Intrinsics.checkParameterIsNotNull($this$singleTask, "$this$singleTask");
    $this$singleTask.addFlags(268435456);
    $this$singleTask.addFlags(536870912);
    $this$singleTask.addFlags(67108864);
    return $this$singleTask;
  }

  @NotNull
  public static final Intent addFlagsIf(@NotNull Intent $this$addFlagsIf, int flags, @NotNull Function0<Boolean> predicate) {
    Intrinsics.checkParameterIsNotNull($this$addFlagsIf, "$this$addFlagsIf");
    Intrinsics.checkParameterIsNotNull(predicate, "predicate");
    if (predicate.invoke().booleanValue()) {
      $this$addFlagsIf.addFlags(flags);
    }

    return $this$addFlagsIf;
  }

  public static final void startBy(@NotNull Intent $this$startBy, @NotNull Context context) {
    Intrinsics.checkParameterIsNotNull($this$startBy, "$this$startBy");
    Intrinsics.checkParameterIsNotNull(context, "context");
    // a context that is not an activity needs a new task
    Intent intent = addFlagsIf($this$startBy, 268435456, (Function0)(new Function0() {
      public Object invoke() {
        return this.isNotActivity();
      }

      public final boolean isNotActivity() {
        return !(context instanceof Activity);
      }
    }));
    context.startActivity(intent);
  }
}

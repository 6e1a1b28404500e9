package com.syvonix.lib.applet.display;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class NumberUtils {
  @NotNull
  public static final <T extends Number> T orZero(@Nullable T $this$orZero) {
    return orDefault($this$orZero, (T) Integer.valueOf(0));
  }

  @NotNull
  public static final <T extends Number> T orDefault(@Nullable T $this$orDefault, @NotNull T number) {
    Intrinsics.checkParameterIsNotNull(number, "number");
    if ($this$orDefault == null) {
      $this$orDefault = number;
    }

    return $this$orDefault;
  }

  public static final boolean isGreaterThan(@Nullable Integer $this$isGreaterThan, int number) {
    // A null receiver is never greater.
    return $this$isGreaterThan != null && $this$isGreaterThan.intValue() > number;
  }

  public static final boolean isLessThan(@Nullable Integer $this$isLessThan, int number) {
    // A null receiver always counts as less, unlike isGreaterThan.
    return $this$isLessThan == null || $this$isLessThan.intValue() < number;
  }

  /**
   * A null receiver becomes the text "null" before the check.
   */
  public static final <T extends Number> boolean stringContains(@Nullable T $this$stringContains, @NotNull T number) {
    Intrinsics.checkParameterIsNotNull(number, "number");
    return StringsKt.startsWith(String.valueOf($this$stringContains), number.toString(), false);
  }
}

/*
 * Null-to-default helpers for boxed numbers, plus comparisons that pick a fixed answer for null.
 * orDefault swaps a null value for a given number, and each orZero passes it a zero.
 */
package com.syvonix.lib.applet.display;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class NumberUtils {
  @NotNull
  public static final <T extends Number> T orZero(@Nullable T value) {
    // The zero here is an Integer, whatever T is.
    return orDefault(value, (T) Integer.valueOf(0));
  }

  // A null Long, Float or Double gets a zero of its own type, which the Integer above is not.
  @NotNull
  public static final Long orZero(@Nullable Long value) {
    return orDefault(value, 0L);
  }

  @NotNull
  public static final Float orZero(@Nullable Float value) {
    return orDefault(value, 0f);
  }

  @NotNull
  public static final Double orZero(@Nullable Double value) {
    return orDefault(value, 0d);
  }

  @NotNull
  public static final <T extends Number> T orDefault(@Nullable T value, @NotNull T number) {
    Intrinsics.checkParameterIsNotNull(number, "number");
    if (value == null) {
      value = number;
    }

    return value;
  }

  public static final boolean isGreaterThan(@Nullable Integer value, int number) {
    // A null value is never greater.
    return value != null && value.intValue() > number;
  }

  public static final boolean isLessThan(@Nullable Integer value, int number) {
    // A null value counts as less than any number.
    return value == null || value.intValue() < number;
  }

  public static final <T extends Number> boolean stringContains(@Nullable T value, @NotNull T number) {
    Intrinsics.checkParameterIsNotNull(number, "number");
    // Compares decimal text, not values. For example, 123 and 12 give true because "123" starts
    // with "12". A null value becomes "null", which no number's text starts.
    return StringsKt.startsWith(String.valueOf(value), number.toString(), false);
  }
}

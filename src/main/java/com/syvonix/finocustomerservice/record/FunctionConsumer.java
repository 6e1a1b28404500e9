/*
 * Adapts a Kotlin Function1 so it can be used as an RxJava Consumer. The function's return value
 * is only checked for null and otherwise discarded.
 */
package com.syvonix.finocustomerservice.record;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** Passes each item on to a Kotlin function. */
final class FunctionConsumer<T> implements Consumer<T> {
   private final Function1 action;

   FunctionConsumer(Function1 action) {
      this.action = action;
   }

   @Override
   public final void accept(T it) {
      Object result = this.action.invoke(it);
      // If the function returns null, the Kotlin null check throws an IllegalStateException, which
      // fails the accept call.
      Intrinsics.checkExpressionValueIsNotNull(result, "invoke(...)");
   }
}

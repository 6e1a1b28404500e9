package com.syvonix.finocustomerservice.record;

import n.b.k0.Consumer;

import r.e0.c.Function1;
import r.e0.d.Intrinsics;

/**
 * Adapts a Function1 to a Consumer. The function's return value is discarded.
 */
final class FunctionConsumer implements Consumer {
   private final Function1 action;

   FunctionConsumer(Function1 action) {
      this.action = action;
   }

   @Override
   public final void accept(Object it) {
      Object result = this.action.invoke(it);
      Intrinsics.a(result, "invoke(...)");
   }
}

/*
 * Singleton error consumer for product loads. It logs under the PosterViewModel tag with the fixed
 * message "products" and passes the throwable itself, so the stack trace is kept.
 */
package com.syvonix.finocustomerservice.poster.viewmodel;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class ProductsErrorHandler<T> implements Consumer<Throwable> {
   public static final ProductsErrorHandler INSTANCE = new ProductsErrorHandler();

   @Override
   public final void accept(Throwable it) {
      Log.Companion companion = Log.Companion;
      Intrinsics.checkExpressionValueIsNotNull(it, "it");
      companion.e("PosterViewModel", "products", it);
   }
}

/*
 * Singleton error consumer whose accept does nothing, so failed product type loads are dropped
 * without any logging.
 */
package com.syvonix.finocustomerservice.poster.viewmodel;

import io.reactivex.functions.Consumer;

final class ProductTypesErrorHandler<T> implements Consumer<Throwable> {
   public static final ProductTypesErrorHandler INSTANCE = new ProductTypesErrorHandler();

   @Override
   public final void accept(Throwable it) {
   }
}

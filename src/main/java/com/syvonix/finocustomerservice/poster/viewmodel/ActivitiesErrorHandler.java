/*
 * Singleton RxJava error consumer for the activities request. It logs the failure under the
 * PosterViewModel tag with only a text message and no stack trace.
 */
package com.syvonix.finocustomerservice.poster.viewmodel;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class ActivitiesErrorHandler<T> implements Consumer<Throwable> {
   public static final ActivitiesErrorHandler INSTANCE = new ActivitiesErrorHandler();

   @Override
   public final void accept(Throwable it) {
      Log.Companion companion = Log.Companion;
      Intrinsics.checkExpressionValueIsNotNull(it, "it");
      String localizedMessage = it.getLocalizedMessage();
      // A throwable with no localized message falls back to String.valueOf, so the logger never
      // gets null. For a plain throwable with no message, that string is just its class name.
      if (localizedMessage == null) localizedMessage = String.valueOf(it);
      Intrinsics.checkExpressionValueIsNotNull(localizedMessage, "it.localizedMessage");
      companion.e("PosterViewModel", localizedMessage);
   }
}

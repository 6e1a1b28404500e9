package com.syvonix.finocustomerservice.poster.viewmodel;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

/**
 * Logs a failed template request under the PosterViewModel tag, using only the localized message
 * (or the exception's description when it has none) and not the stack trace.
 */
final class TemplatesErrorHandler<T> implements Consumer<Throwable> {
   public static final TemplatesErrorHandler INSTANCE = new TemplatesErrorHandler();

   @Override
   public final void accept(Throwable it) {
      Log.Companion companion = Log.Companion;
      Intrinsics.checkExpressionValueIsNotNull(it, "it");
      String localizedMessage = it.getLocalizedMessage() != null ? it.getLocalizedMessage() : it.toString();
      Intrinsics.checkExpressionValueIsNotNull(localizedMessage, "it.localizedMessage");
      companion.e("PosterViewModel", localizedMessage);
   }
}

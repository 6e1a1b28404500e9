package com.syvonix.finocustomerservice.poster.viewmodel;

import com.syvonix.finochat.utils.Log;

import n.b.k0.Consumer;

import r.e0.d.Intrinsics;

/**
 * Logs a failed activities request under the PosterViewModel tag. Only the localized message is
 * logged, so no stack trace is kept.
 */
final class ActivitiesErrorHandler<T> implements Consumer<Throwable> {
   public static final ActivitiesErrorHandler INSTANCE = new ActivitiesErrorHandler();

   @Override
   public final void accept(Throwable it) {
      Log.Companion companion = Log.Companion;
      Intrinsics.a(it, "it");
      String localizedMessage = it.getLocalizedMessage();
      Intrinsics.a(localizedMessage, "it.localizedMessage");
      companion.e("PosterViewModel", localizedMessage);
   }
}

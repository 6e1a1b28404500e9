package com.syvonix.finocustomerservice.poster.viewmodel;

import com.syvonix.finochat.utils.Log;

import n.b.k0.Consumer;

import r.e0.d.Intrinsics;

/**
 * Logs a failed template type request under the PosterViewModel tag, using only the localized
 * message.
 */
final class TemplateTypesErrorHandler<T> implements Consumer<Throwable> {
   public static final TemplateTypesErrorHandler INSTANCE = new TemplateTypesErrorHandler();

   @Override
   public final void accept(Throwable it) {
      Log.Companion companion = Log.Companion;
      Intrinsics.a(it, "it");
      String localizedMessage = it.getLocalizedMessage();
      Intrinsics.a(localizedMessage, "it.localizedMessage");
      companion.e("PosterViewModel", localizedMessage);
   }
}

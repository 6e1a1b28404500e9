package com.syvonix.finocustomerservice.record;

import com.syvonix.finochat.utils.Log;

import n.b.k0.Consumer;

import r.e0.d.Intrinsics;

/**
 * Logs a failed note add under the EditRemarkActivity tag, keeping the Throwable's stack trace.
 */
final class AddNoteErrorHandler<T> implements Consumer<Throwable> {
   public static final AddNoteErrorHandler INSTANCE = new AddNoteErrorHandler();

   @Override
   public final void accept(Throwable it) {
      Log.Companion companion = Log.Companion;
      Intrinsics.a(it, "it");
      companion.e("EditRemarkActivity", "add note", it);
   }
}

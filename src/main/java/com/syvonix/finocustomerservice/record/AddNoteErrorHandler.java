/*
 * Singleton error consumer that logs a failed note save under the EditRemarkActivity tag. It uses
 * the fixed message "add note" and passes the full throwable, keeping its stack trace.
 */
package com.syvonix.finocustomerservice.record;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class AddNoteErrorHandler<T> implements Consumer<Throwable> {
   public static final AddNoteErrorHandler INSTANCE = new AddNoteErrorHandler();

   @Override
   public final void accept(Throwable it) {
      Log.Companion companion = Log.Companion;
      Intrinsics.checkExpressionValueIsNotNull(it, "it");
      companion.e("EditRemarkActivity", "add note", it);
   }
}

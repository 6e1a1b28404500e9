/*
 * Shared error consumer for the task file upload; it logs each failure under the
 * TaskCreateViewModel tag and does nothing else.
 */
package com.syvonix.finowork.task;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

final class UploadErrorLogger<T> implements Consumer<Throwable> {
   public static final UploadErrorLogger instance = new UploadErrorLogger<>();

   @Override
   public final void accept(Throwable it) {
      Log.Companion companion = Log.Companion;
      companion.e("TaskCreateViewModel", "uploadFile", it);
   }
}

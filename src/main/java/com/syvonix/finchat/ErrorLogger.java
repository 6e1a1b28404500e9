/*
 * Error handler for the count refresh in BadgeManagerImpl; it logs the throwable under the
 * BadgeManagerImpl tag and leaves every count unchanged.
 */
package com.syvonix.finchat;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.util.Log;

final class ErrorLogger<T> implements Consumer<Throwable> {
   public static final ErrorLogger instance = new ErrorLogger<>();

   @Override
   public final void accept(Throwable it) {
      Log.e("BadgeManagerImpl", "", it);
   }
}

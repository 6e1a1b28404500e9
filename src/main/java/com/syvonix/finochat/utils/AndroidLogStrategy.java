/*
 * Passes each message unchanged to the Android system log, with the tag prefixed by the log-tag
 * prefix read from the current SDK options on every call, so a new prefix applies to the next
 * message.
 */
package com.syvonix.finochat.utils;

import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.ServiceFactory;

import com.orhanobut.logger.FormatStrategy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AndroidLogStrategy implements FormatStrategy {
   public static final AndroidLogStrategy INSTANCE;

   static {
      AndroidLogStrategy instance = new AndroidLogStrategy();
      INSTANCE = instance;
   }

   @Override
   public final void log(int priority, @Nullable String tag, @NotNull String message) {
      FinoChatOption options = ServiceFactory.getInstance().getOptions();
      // A null tag becomes the text "null" after the prefix.
      String logTag = options.getLogTagPrefix() + tag;
      android.util.Log.println(priority, logTag, message);
   }
}

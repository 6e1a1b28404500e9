/*
 * Routes logging calls to the Logger library. Each static method on Log forwards unchanged to the
 * matching Companion method. Companion calls Logger through a tagged printer from Logger.t or, for
 * most throwable overloads, through Logger.log with an explicit priority. Output reaches the
 * Android log only through the adapter that init registers, which filters by the level in the
 * current SDK options and hands messages to AndroidLogStrategy to prefix the tag. MatrixLog sends
 * the matrix session library's log calls down the same path.
 */
package com.syvonix.finochat.utils;

import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.Arrays;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.Printer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.util.Injection;

public final class Log {
   /**
    * The single Companion instance; its constructor is private, so every call goes through this
    * field.
    */
   public static final Log.Companion Companion = new Log.Companion();

   /**
    * The Object overload lets Logger turn the value into text itself instead of treating it as a
    * format string.
    */
   public static final void d(@NotNull String tag, @Nullable Object object) {
      Companion.d(tag, object);
   }

   public static final void d(@NotNull String tag, @NotNull String message) {
      Companion.d(tag, message);
   }

   public static final void d(@NotNull String tag, @NotNull String message, @NotNull Throwable throwable) {
      Companion.d(tag, message, throwable);
   }

   public static final void d(@NotNull String tag, @NotNull String message, @NotNull Object... args) {
      Companion.d(tag, message, args);
   }

   public static final void e(@NotNull String tag, @NotNull String message) {
      Companion.e(tag, message);
   }

   public static final void e(@NotNull String tag, @NotNull String message, @NotNull Throwable throwable) {
      Companion.e(tag, message, throwable);
   }

   public static final void e(@NotNull String tag, @NotNull String message, @NotNull Object... args) {
      Companion.e(tag, message, args);
   }

   public static final void e(@NotNull String tag, @Nullable Throwable throwable, @NotNull String message, @NotNull Object... args) {
      Companion.e(tag, throwable, message, args);
   }

   public static final void i(@NotNull String tag, @NotNull String message) {
      Companion.i(tag, message);
   }

   public static final void i(@NotNull String tag, @NotNull String message, @NotNull Throwable throwable) {
      Companion.i(tag, message, throwable);
   }

   public static final void i(@NotNull String tag, @NotNull String message, @NotNull Object... args) {
      Companion.i(tag, message, args);
   }

   public static final void init() {
      Companion.init();
   }

   public static final void json(@NotNull String tag, @Nullable String message) {
      Companion.json(tag, message);
   }

   public static final void log(int priority, @Nullable String tag, @Nullable String message, @Nullable Throwable throwable) {
      Companion.log(priority, tag, message, throwable);
   }

   @NotNull
   public static final Printer t(@NotNull String tag) {
      return Companion.t(tag);
   }

   public static final void v(@NotNull String tag, @NotNull String message) {
      Companion.v(tag, message);
   }

   public static final void v(@NotNull String tag, @NotNull String message, @NotNull Throwable throwable) {
      Companion.v(tag, message, throwable);
   }

   public static final void v(@NotNull String tag, @NotNull String message, @NotNull Object... args) {
      Companion.v(tag, message, args);
   }

   public static final void w(@NotNull String tag, @NotNull String message) {
      Companion.w(tag, message);
   }

   public static final void w(@NotNull String tag, @NotNull String message, @NotNull Throwable throwable) {
      Companion.w(tag, message, throwable);
   }

   public static final void w(@NotNull String tag, @NotNull String message, @NotNull Object... args) {
      Companion.w(tag, message, args);
   }

   public static final void w(@NotNull String tag, @NotNull Throwable throwable) {
      Companion.w(tag, throwable);
   }

   public static final void wtf(@NotNull String tag, @NotNull String message) {
      Companion.wtf(tag, message);
   }

   public static final void wtf(@NotNull String tag, @NotNull String message, @NotNull Throwable throwable) {
      Companion.wtf(tag, message, throwable);
   }

   public static final void wtf(@NotNull String tag, @NotNull String message, @NotNull Object... args) {
      Companion.wtf(tag, message, args);
   }

   public static final void wtf(@NotNull String tag, @NotNull Throwable throwable) {
      Companion.wtf(tag, throwable);
   }

   public static final void xml(@NotNull String tag, @Nullable String message) {
      Companion.xml(tag, message);
   }

   public static final class Companion {
      public final void d(@NotNull String tag, @Nullable Object object) {
         Logger.t(tag).d(object);
      }

      public final void d(@NotNull String tag, @NotNull String message) {
         Logger.t(tag).d(message);
      }

      /**
       * 3 is android.util.Log.DEBUG; the throwable overloads of i, v and w below use 4, 2 and 5
       * for INFO, VERBOSE and WARN, and the wtf overloads that call Logger.log use 7 for ASSERT.
       */
      public final void d(@NotNull String tag, @NotNull String message, @NotNull Throwable throwable) {
         Logger.log(3, tag, message, throwable);
      }

      public final void d(@NotNull String tag, @NotNull String message, @NotNull Object... args) {
         // The varargs array is copied and passed to the printer, which uses it as format
         // arguments for the message.
         Logger.t(tag).d(message, Arrays.copyOf(args, args.length));
      }

      public final void e(@NotNull String tag, @NotNull String message) {
         // An empty argument array means the message is logged as is, without formatting.
         Logger.t(tag).e(message, new Object[0]);
      }

      public final void e(@NotNull String tag, @NotNull String message, @NotNull Throwable throwable) {
         Logger.t(tag).e(throwable, message);
      }

      public final void e(@NotNull String tag, @NotNull String message, @NotNull Object... args) {
         // Casting null to Throwable selects the printer overload that takes a throwable, so the
         // varargs stay format arguments.
         Logger.t(tag).e((Throwable)null, message, Arrays.copyOf(args, args.length));
      }

      public final void e(@NotNull String tag, @Nullable Throwable throwable, @NotNull String message, @NotNull Object... args) {
         Logger.t(tag).e(throwable, message, Arrays.copyOf(args, args.length));
      }

      public final void i(@NotNull String tag, @NotNull String message) {
         Logger.t(tag).i(message);
      }

      public final void i(@NotNull String tag, @NotNull String message, @NotNull Throwable throwable) {
         Logger.log(4, tag, message, throwable);
      }

      public final void i(@NotNull String tag, @NotNull String message, @NotNull Object... args) {
         Logger.t(tag).i(message, Arrays.copyOf(args, args.length));
      }

      /**
       * Must run before any message is printed; each call adds another adapter to Logger, and a
       * message is printed once for each registered adapter.
       */
      public final void init() {
         final FormatStrategy strategy = AndroidLogStrategy.INSTANCE;
         // Only messages at or above the configured log level are printed.
         AndroidLogAdapter adapter = new AndroidLogAdapter(strategy) {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
               FinoChatOption finoOptions = ServiceFactory.getInstance().getOptions();
               int logLevel = finoOptions.getLogLevel().intValue();
               return Integer.compare(priority, logLevel) >= 0;
            }
         };
         Logger.addLogAdapter(adapter);
      }

      public final void json(@NotNull String tag, @Nullable String message) {
         // Logger's json printer pretty-prints the text before logging it.
         Logger.t(tag).json(message);
      }

      public final void log(int priority, @Nullable String tag, @Nullable String message, @Nullable Throwable throwable) {
         Logger.log(priority, tag, message, throwable);
      }

      @NotNull
      public final Printer t(@NotNull String tag) {
         // Logger.t sets a one-time tag used by the next log call on the returned printer.
         return Logger.t(tag);
      }

      public final void v(@NotNull String tag, @NotNull String message) {
         // As with e, the empty array means no formatting is applied.
         Logger.t(tag).v(message, new Object[0]);
      }

      public final void v(@NotNull String tag, @NotNull String message, @NotNull Throwable throwable) {
         Logger.log(2, tag, message, throwable);
      }

      public final void v(@NotNull String tag, @NotNull String message, @NotNull Object... args) {
         Logger.t(tag).v(message, Arrays.copyOf(args, args.length));
      }

      public final void w(@NotNull String tag, @NotNull String message) {
         Logger.t(tag).w(message, new Object[0]);
      }

      public final void w(@NotNull String tag, @NotNull String message, @NotNull Throwable throwable) {
         Logger.log(5, tag, message, throwable);
      }

      public final void w(@NotNull String tag, @NotNull String message, @NotNull Object... args) {
         Logger.t(tag).w(message, Arrays.copyOf(args, args.length));
      }

      public final void w(@NotNull String tag, @NotNull Throwable throwable) {
         // No message is given, so only the throwable is logged.
         Logger.log(5, tag, (String)null, throwable);
      }

      public final void wtf(@NotNull String tag, @NotNull String message) {
         // This overload goes through Logger.log at priority 7 directly, while the varargs
         // overload below uses the printer's wtf.
         Logger.log(7, tag, message, (Throwable)null);
      }

      public final void wtf(@NotNull String tag, @NotNull String message, @NotNull Throwable throwable) {
         Logger.log(7, tag, message, throwable);
      }

      public final void wtf(@NotNull String tag, @NotNull String message, @NotNull Object... args) {
         Logger.t(tag).wtf(message, Arrays.copyOf(args, args.length));
      }

      public final void wtf(@NotNull String tag, @NotNull Throwable throwable) {
         String text;
         // A throwable without a message is logged with an empty string as its text.
         String throwableMessage = throwable.getMessage();
         if(throwableMessage == null) {
            text = "";
         } else {
            text = throwableMessage;
         }

         this.wtf(tag, text, throwable);
      }

      public final void xml(@NotNull String tag, @Nullable String message) {
         // Logger's xml printer pretty-prints the text before logging it.
         Logger.t(tag).xml(message);
      }

      private Companion() {
      }
   }

   public static final class MatrixLog implements Injection.Logger {
      /**
       * The level from the matrix library is passed on unchanged as the priority, so it is
       * filtered by the same options level as SDK messages.
       */
      @Override
      public void log(int level, @Nullable String tag, @Nullable String message, @Nullable Throwable throwable) {
         Log.Companion.log(level, tag, message, throwable);
      }
   }
}

package com.syvonix.lib.applet.connection.log;

import android.util.Log;

public class LoggerFactory {

    /**
     * Creates a logger that writes to logcat when enabled, otherwise one that drops all messages.
     */
    public static Logger create(boolean enabled) {
        return enabled ?
                new AndroidLogger() : new NoOpLogger();
    }

    /**
     * Logger writing to logcat.
     */
    private static class AndroidLogger implements Logger {

        /**
         * The name of a method further up the call stack, used as log tag.
         */
        private String getCallerMethodName() {
            // Index 3 counts frames: 0 is this method, 1 the Logger method, 2 the code that
            // logged, 3 its caller. So the tag names the caller of the logging method. Adding
            // another wrapper layer between them shifts the tag to a different frame.
            StackTraceElement[] stackTraceElements = new Exception().getStackTrace();
            return stackTraceElements[3].getMethodName();
        }

        /**
         * Formats the message only when arguments are given.
         */
        private String formatMessage(String message, Object... arguments) {
            // Without arguments the message is logged verbatim, so a stray '%' is harmless. With
            // arguments, String.format throws IllegalFormatException if the placeholders do not
            // match.
            return (arguments.length == 0) ? message : String.format(message, arguments);
        }

        @Override
        public void info(String message, Object... arguments) {
            Log.i(getCallerMethodName(), formatMessage(message, arguments));
        }

        @Override
        public void error(Throwable throwable, String message, Object... arguments) {
            Log.e(getCallerMethodName(), formatMessage(message, arguments), throwable);
        }

        @Override
        public void warn(String message, Object... arguments) {
            Log.w(getCallerMethodName(), formatMessage(message, arguments));
        }

        @Override
        public void debug(String message, Object... arguments) {
            Log.d(getCallerMethodName(), formatMessage(message, arguments));
        }

        @Override
        public void logError(String message, Object... arguments) {
            // Same level as error(), but no stack trace is attached.
            Log.e(getCallerMethodName(), formatMessage(message, arguments));
        }
    }

    /**
     * Logger that discards all messages.
     */
    private static class NoOpLogger implements Logger {
        @Override
        public void info(String message, Object... arguments) {

        }

        @Override
        public void error(Throwable throwable, String message, Object... arguments) {

        }

        @Override
        public void warn(String message, Object... arguments) {

        }

        @Override
        public void debug(String message, Object... arguments) {

        }

        @Override
        public void logError(String message, Object... arguments) {

        }
    }
}

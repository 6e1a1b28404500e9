package org.gallarel.androidsdk.util;

/**
 * The SDK's logger: hands each line to the Injection.Logger the app registers, else to android.util.Log.
 */
public class Log {
    public static final int VERBOSE = android.util.Log.VERBOSE, DEBUG = android.util.Log.DEBUG, INFO = android.util.Log.INFO,
            WARN = android.util.Log.WARN, ERROR = android.util.Log.ERROR;

    private static void log(int level, String tag, String msg, Throwable t) {
        Injection.Logger logger = Injection.get(Injection.Logger.class);
        if (logger != null) {
            logger.log(level, tag, msg, t);
        } else {
            android.util.Log.println(level, String.valueOf(tag), msg + (t != null ? "\n" + android.util.Log.getStackTraceString(t) : ""));
        }
    }

    public static void v(String tag, String msg) { log(VERBOSE, tag, msg, null); }
    public static void d(String tag, String msg) { log(DEBUG, tag, msg, null); }
    public static void i(String tag, String msg) { log(INFO, tag, msg, null); }
    public static void w(String tag, String msg) { log(WARN, tag, msg, null); }
    public static void w(String tag, String msg, Throwable t) { log(WARN, tag, msg, t); }
    public static void e(String tag, String msg) { log(ERROR, tag, msg, null); }
    public static void e(String tag, String msg, Throwable t) { log(ERROR, tag, msg, t); }
}

/*
 * Wraps Android Log under default or caller-given tags and times the stages of an applet launch.
 * trace keeps, per applet id, an ordered list of event name and timestamp pairs in a static map. A
 * start event resets that list, and every later event logs the gap since the previous event. A
 * display event also logs the total since the list's first entry. Error logging turns an exception
 * and its cause chain into one string first. getProcessName finds the current process name by pid,
 * and isMainProcess compares that name with the package name.
 */
package com.syvonix.lib.applet.client;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Log管理类
 */
public class FinAppTrace {

    public static final String EVENT_START = "start";
    public static final String EVENT_UNZIP = "unzip";
    public static final String EVENT_UNZIP_DONE = "unzip_done";
    public static final String EVENT_DOWNLOAD = "download";
    public static final String EVENT_DOWNLOAD_DONE = "download_done";
    public static final String EVENT_LAUNCH = "launch";
    public static final String EVENT_GET_INFO = "get_info";
    public static final String EVENT_GET_INFO_DONE = "get_info_done";
    public static final String EVENT_SERVICE_READY = "service_ready";
    public static final String EVENT_DISPLAY = "display";
    private static final String TRACE = "APPLET_TRACE";
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
    /**
     * Entries are replaced or reset by start events but are never removed from this map.
     */
    private static Map<String, List<Pair<String, Long>>> eventTimestamp = new HashMap<>();

    private FinAppTrace() {
    }

    private static final String TAG = "FinAppTrace";

    public static void trace(final String id, final String event) {
        trace(id, event, System.currentTimeMillis());
    }

    /**
     * For example, start at 1000 and download at 1300 logs a cost of 300. Display at 2500 then
     * logs 1200 since download and a launch cost of 1500 since start. If an id has no entries,
     * lastEvent is null and lastTimestamp is 0, so the logged cost equals the raw timestamp.
     */
    public static void trace(final String id, final String event, final long timestamp) {
        List<Pair<String, Long>> eventList = eventTimestamp.get(id);
        if (eventList == null) {
            eventList = new ArrayList<>();
        }
        if (EVENT_START.equals(event)) {
            // Clears the list before adding, so repeated launches of the same id measure only from
            // the newest start.
            eventList.clear();
            eventList.add(new Pair<>(event, timestamp));
            eventTimestamp.put(id, eventList);
            d(TRACE, id + ":applet start:" + format.format(System.currentTimeMillis()));
        } else {
            int l = eventList.size();
            String lastEvent = null;
            Long lastTimestamp = 0L;
            if (l > 0) {
                lastEvent = eventList.get(l - 1).first;
                lastTimestamp = eventList.get(l - 1).second;
            }
            eventList.add(new Pair<>(event, timestamp));
            eventTimestamp.put(id, eventList);
            d(TRACE, id + ":applet " + lastEvent + " -> " + event + " cost time: " + (timestamp - lastTimestamp));
            d(TRACE, id + ":applet " + event + ":" + format.format(timestamp));
            if (event.equals(EVENT_DISPLAY)) {
                // Uses the list's first entry, which is the start event only if start was traced
                // for this id. Otherwise it is the earliest later event.
                d(TRACE, id + ":applet launch cost time: " + (timestamp - eventList.get(0).second));
            }
        }
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, Exception exception) {
        e(tag, getAllStackInformation(exception));
    }

    public static void e(Exception exception) {
        e(TAG, exception);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    /**
     * Prints the top trace, then walks getCause and prints each nested cause's trace into the same
     * writer. Any failure yields a fixed placeholder string instead of throwing.
     */
    private static String getAllStackInformation(Throwable exception) {
        String strStackInformation;
        try {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            Throwable err = exception;
            err.printStackTrace(printWriter);
            while (err.getCause() != null) {
                err = err.getCause();
                err.printStackTrace(printWriter);
            }
            printWriter.close();
            strStackInformation = writer.toString();
        } catch (Throwable e) {
            e("class FinAppTrace.java - method getAllStackInformation(Throwable) catch error " + e);
            strStackInformation = "unknown: get stack information error";
        }
        return strStackInformation;
    }

    public static String getProcessName(Context context) {
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        int myPid = android.os.Process.myPid();
        // Keeps the name of the last process whose pid matches, and returns an empty string if
        // none matches.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == myPid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    public static boolean isMainProcess(Context context) {
        String name = getProcessName(context);
        // Under Android's default naming the main process carries the package name, so an empty or
        // different name returns false.
        return name != null ? name.equals(context.getPackageName()) : true;
    }
}

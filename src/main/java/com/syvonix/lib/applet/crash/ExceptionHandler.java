/*
 * Installs one process-wide uncaught-exception handler when the class loads, and keeps the handler
 * that was in place before. When a thread dies, the throwable is checked for a stack frame from a
 * com.syvonix.lib.applet class, and only such crashes are recorded. A crash is recorded in one of
 * two ways: with app details through the activity last given to setCurrentActivity, or through the
 * SDK event recorder with blank details when no activity has been set. The throwable then goes to
 * the previous handler, or is logged when there was none.
 */
package com.syvonix.lib.applet.crash;

import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.device.SdkDependencies;
import com.syvonix.lib.applet.display.NumberUtils;
import com.syvonix.lib.applet.main.BaseAppletActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/**
 * Records uncaught exceptions thrown from applet code as crash events, then hands them on to the
 * previous default handler.
 */
public final class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Static fields initialize in textual order, so this reads the default handler before the
     * static block below replaces it. It holds the handler that was set before this class loaded,
     * and may be null.
     */
    private static final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Shared by all threads and overwritten on each setCurrentActivity call. Until the first call
     * it stays null, and crashes are then recorded without app details.
     */
    private static BaseAppletActivity currentActivity;

    private ExceptionHandler() {
    }

    public static final ExceptionHandler instance = new ExceptionHandler();

    static {
        Thread.setDefaultUncaughtExceptionHandler(instance);
        FinAppTrace.d("ExceptionHandler", "init");
    }

    /**
     * Has no body. Reaching it forces the class to load, and loading runs the static block that
     * installs the handler.
     */
    public final void init() {
        // calling this loads the class, which installs the handler
    }

    public final void setCurrentActivity(@NotNull BaseAppletActivity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        currentActivity = activity;
    }

    @Override
    public void uncaughtException(@NotNull Thread t, @NotNull Throwable e) {
        Intrinsics.checkParameterIsNotNull(t, "t");
        Intrinsics.checkParameterIsNotNull(e, "e");
        // The crash is recorded first, so the record is made before the previous handler receives
        // the throwable.
        handleException(e);
        if (defaultHandler == null) {
            FinAppTrace.e("ExceptionHandler", stackTraceToString(e));
        } else {
            defaultHandler.uncaughtException(t, e);
        }
    }

    private String stackTraceToString(Throwable e) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        printWriter.close();
        return writer.toString();
    }

    /**
     * Only throwables with at least one frame from a com.syvonix.lib.applet class are recorded.
     * Others are just logged and passed on.
     */
    private void handleException(Throwable e) {
        FinAppTrace.d("ExceptionHandler", "handleException");
        StackTraceElement[] stackTraceElements = e.getStackTrace();
        // A throwable with no frames cannot be tied to applet code, so nothing is recorded.
        if (stackTraceElements == null || stackTraceElements.length == 0) {
            FinAppTrace.d("ExceptionHandler", "handleException " + "stackTraceElements is empty");
            return;
        }
        StackTraceElement firstAppletElement = null;
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            // Substring match on the class name, so a class in any subpackage also counts. The
            // first match ends the scan.
            if (stackTraceElement.getClassName().contains("com.syvonix.lib.applet")) {
                firstAppletElement = stackTraceElement;
                break;
            }
        }
        if (firstAppletElement != null) {
            String crashInfo = stackTraceToString(e);
            FinAppTrace.d("ExceptionHandler", "handleException " + crashInfo);
            if (currentActivity == null) {
                SdkDependencies.getEventRecorder().recordSandboxCrash("", "", 0, false, crashInfo, System.currentTimeMillis());
                return;
            }
            FinAppInfo appInfo = currentActivity.getMFinAppInfo();
            String appIdOrNull = appInfo != null ? appInfo.getAppId() : null;
            String appId = appIdOrNull != null ? appIdOrNull : "";
            String versionOrNull = appInfo != null ? appInfo.getAppVersion() : null;
            String version = versionOrNull != null ? versionOrNull : "";
            // A missing app info boxes nothing, and orZero turns that null into sequence 0.
            int versionSeq = NumberUtils.orZero(appInfo != null ? Integer.valueOf(appInfo.getSequence()) : null).intValue();
            // areEqual is true only for a non-null Boolean true, so a null app info or a null flag
            // both give false.
            boolean isPrerelease = Intrinsics.areEqual(appInfo != null ? appInfo.isGrayVersion() : null, true) ? true : false;
            // The timestamp is read inside the lambda, so it is taken when the remote call runs.
            // The crash text and app fields are passed to pauseTask on the remote process.
            currentActivity.invokeAidlServerApi("recordSandboxCrashEvent", remoteProcess -> {
                remoteProcess.pauseTask(appId, version, versionSeq, isPrerelease, crashInfo, System.currentTimeMillis());
                return Unit.INSTANCE;
            });
        } else {
            FinAppTrace.d("ExceptionHandler", "handleException " + "firstAppletElement is null");
        }
    }
}

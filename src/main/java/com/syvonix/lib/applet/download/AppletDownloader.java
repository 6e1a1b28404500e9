/*
 * Downloads an applet archive over HTTP into a directory and reports the outcome to a callback.
 * download checks the URL and enqueues the request on a shared, lazily built OkHttp client. On a
 * 200 response, the response handler streams the body into a file under the target directory,
 * named from the id, version and sequence. A success, or a 200 whose save failed, is posted to the
 * main-thread handler. Network failures and non-200 statuses call the callback directly on the
 * response thread and also record an access exception through the event recorder.
 */
package com.syvonix.lib.applet.download;

import android.os.Handler;
import android.os.Looper;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.device.SdkDependencies;
import com.syvonix.lib.applet.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import kotlin.Lazy;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference0Impl;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import okhttp3.Request;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class AppletDownloader {
    /**
     * Holds one reference describing the client property, filled in the static block before client
     * is created.
     */
    static final KProperty[] properties;

    /**
     * Bound to the main looper; download posts its 200 outcomes through it so they run on the UI
     * thread.
     */
    private static final Handler mainHandler;

    /**
     * OkHttpClient built by ClientFactory on the first getClient call and reused for every
     * download after that.
     */
    private static final Lazy client;

    // property metadata for the lazily created client
    static {
        KProperty[] propertyArray = new KProperty[1];
        PropertyReference0Impl clientProperty = new PropertyReference0Impl(Reflection.getOrCreateKotlinPackage(AppletDownloader.class, "finapplet_release"), "client", "getClient()Lokhttp3/OkHttpClient;");
        Reflection.property0(clientProperty);
        propertyArray[0] = clientProperty;
        properties = propertyArray;
        mainHandler = new Handler(Looper.getMainLooper());
        client = LazyKt.lazy(ClientFactory.INSTANCE);
    }

    public static final Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Public entry point to combinePath; onResponse uses it to build the archive path.
     */
    public static final String joinPath(String parent, String child) {
        return combinePath(parent, child);
    }

    public static final String getArchiveName(String appletId, String appletVersion, int sequence) {
        return buildArchiveName(appletId, appletVersion, sequence);
    }

    /**
     * Records a failed download stamped with the current time; it is called for network failures
     * and non-200 statuses, but not for a 200 whose save failed.
     */
    public static final void reportDownload(String appletId, String appletVersion, int sequence, boolean preload,
            String appletUrl, String msg) {
        recordDownload(appletId, appletVersion, sequence, preload, appletUrl, msg);
    }

    /**
     * Returns as soon as the request is enqueued. Error codes are -1 for a blank URL, -2 for a
     * network failure, -3 for a 200 whose file was not saved, and -4 for a non-200 status.
     */
    public static final void download(@NotNull final String appletUrl, @NotNull final String appletId, @NotNull final String appletVersion,
            final int sequence, final boolean preload, @NotNull final String appletDir, @NotNull final FinCallback<Map<String, String>> callback) {
        Request request;
        OkHttpClient client;
        // An empty or whitespace-only URL is rejected before any Request is built, so this error
        // reaches the callback synchronously on the caller's thread.
        if (StringsKt.isBlank((CharSequence) appletUrl)) {
            callback.onError(-1, "Url is blank");
            return;
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(appletUrl);
        request = requestBuilder.build();
        client = getClient();
        client.newCall(request).enqueue(new Callback() {

            // Connection-level failure: the callback gets the raw exception message, which may be
            // null, while the report gets an empty string in its place.
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                String appPathError = e.getMessage();
                callback.onError(-2, appPathError);
                AppletDownloader.reportDownload(appletId, appletVersion, sequence, preload, appletUrl, appPathError == null ? "" : appPathError);
            }

            @Override
            public void onResponse(@NotNull Call p0, @NotNull Response response) {
                // If the directory still does not exist after this, opening the output stream
                // throws FileNotFoundException, which the catch below turns into a -3 result for a
                // 200 response.
                File appletFolder = new File(appletDir);
                if (!appletFolder.exists()) {
                    try {
                        appletFolder.mkdirs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // For example, dir "/data/applets/", id "abc", version "1.2" and sequence 3 give
                // "/data/applets/abc-1.2-3.zip".
                final String appPath = joinPath(appletDir, getArchiveName(appletId, appletVersion, sequence));
                // Lets the posted Runnable read the file set in the try block. It stays null
                // unless a 200 body was opened for writing, and is reset to null on IOException.
                final ObjectRef<File> fileRef = new ObjectRef<>();
                FileOutputStream output = null;
                InputStream input = null;
                try {
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        // a missing body is treated as a hard failure
                        Intrinsics.throwNpe();
                    }
                    input = responseBody.byteStream();

                    // The body is saved only for a 200 status, so a non-200 body never replaces
                    // an existing file at appPath.
                    if (response.code() == 200) {
                        fileRef.element = new File(appPath);
                        output = new FileOutputStream(fileRef.element);
                        byte[] buffer = new byte[4096];

                        IntRef len = new IntRef();
                        // Copies in 4096-byte chunks until read returns -1 at end of stream.
                        while ((len.element = input.read(buffer)) >= 0) {
                            output.write(buffer, 0, len.element);
                        }
                        output.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Clearing the file marks the save as failed, so a 200 response reports -3
                    // instead of handing back the path.
                    fileRef.element = null;
                } finally {
                    // Closes both streams whether or not the copy finished; either one may still
                    // be null here.
                    IoUtils.closeQuietly(input, output);
                }

                // The status is read again outside the try, so the outcome is decided even when
                // saving threw an IOException.
                int status = response.code();
                String appPathError;
                FinAppTrace.d("FinAppDownloader", "statusCode : " + status);
                if (status == 200) {
                    // fileRef is read inside the posted task, after the writing above has finished
                    // on this thread.
                    getMainHandler().post(new Runnable() {

                        @Override
                        public final void run() {
                            if ((File) fileRef.element == null) {
                                callback.onError(-3, "Applet file is null");
                            } else {
                                // The result map has a single entry, appPath, holding the full
                                // archive path.
                                callback.onSuccess(MapsKt.hashMapOf(new kotlin.Pair[]{TuplesKt.to("appPath", appPath)}));
                            }
                        }
                    });
                } else {
                    // For a non-200 status, the HTTP reason phrase, or an empty string, is both
                    // passed to the callback and recorded.
                    appPathError = response.message();
                    if (appPathError == null) {
                        appPathError = "";
                    }

                    callback.onError(-4, appPathError);
                    AppletDownloader.reportDownload(appletId, appletVersion, sequence, preload, appletUrl, appPathError);
                }
            }
        });
    }

    /**
     * Builds the client through ClientFactory on the first call and returns the same instance
     * afterwards.
     */
    private static OkHttpClient getClient() {
        Lazy lazy = client;
        KProperty property = properties[0];
        return (OkHttpClient) lazy.getValue();
    }

    /**
     * Drops one trailing slash from parent before joining, so parent "a/" or "a" with child "b"
     * both give "a/b".
     */
    private static String combinePath(String parent, String child) {
        return (StringsKt.removeSuffix(parent, "/")) + '/' + child;
    }

    /**
     * Negative sequences are clamped to 0, so ("x", "2.0", -5) gives "x-2.0-0.zip".
     */
    private static String buildArchiveName(String appletId, String appletVersion, int sequence) {
        return appletId + '-' + appletVersion + '-'
                + Math.max(sequence, 0) + ".zip";
    }

    /**
     * Forwards to the SDK event recorder as an access exception, stamped with
     * System.currentTimeMillis().
     */
    private static void recordDownload(String appletId, String appletVersion, int sequence, boolean preload,
            String appletUrl, String msg) {
        SdkDependencies.getEventRecorder().recordAccessException(
                appletId,
                appletVersion,
                sequence,
                preload,
                appletUrl,
                msg,
                System.currentTimeMillis()
        );

    }
}

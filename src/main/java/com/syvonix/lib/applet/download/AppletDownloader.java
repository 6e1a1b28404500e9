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

import r.e;
import r.e0.d.b0;
import r.e0.d.c0;
import r.e0.d.l_2;
import r.e0.d.u_2;
import r.e0.d.z;
import r.g_2;
import r.i0.j_2;
import r.k0.m_2;
import r.r_2;
import r.z.d0;

import t.e0;
import t.f_2;
import t.g0;
import t.h0;

public final class AppletDownloader {
    static final j_2[] properties;

    private static final Handler mainHandler;

    private static final e client;

    // property metadata for the lazily created client
    static {
        j_2[] propertyArray = new j_2[1];
        u_2 clientProperty = new u_2(c0.a(AppletDownloader.class, "finapplet_release"), "client", "getClient()Lokhttp3/OkHttpClient;");
        c0.a(clientProperty);
        propertyArray[0] = clientProperty;
        properties = propertyArray;
        mainHandler = new Handler(Looper.getMainLooper());
        client = g_2.a(ClientFactory.INSTANCE);
    }

    public static final Handler getMainHandler() {
        return mainHandler;
    }

    public static final String joinPath(String parent, String child) {
        return combinePath(parent, child);
    }

    public static final String getArchiveName(String appletId, String appletVersion, int sequence) {
        return buildArchiveName(appletId, appletVersion, sequence);
    }

    public static final void reportDownload(String appletId, String appletVersion, int sequence, boolean preload,
            String appletUrl, String msg) {
        recordDownload(appletId, appletVersion, sequence, preload, appletUrl, msg);
    }

    /**
     * Error codes: -1 blank URL, -2 network failure, -3 body not saved, -4 non-200 status. Only -2
     * and -4 are recorded as download failures.
     */
    public static final void download(@NotNull final String appletUrl, @NotNull final String appletId, @NotNull final String appletVersion,
            final int sequence, final boolean preload, @NotNull final String appletDir, @NotNull final FinCallback<Map<String, String>> callback) {
        e0 request;
        t.b0 client;
        // Returns before any request is made, so a blank URL is never recorded.
        if (m_2.a((CharSequence) appletUrl)) {
            callback.onError(-1, "Url is blank");
            return;
        }
        e0.a requestBuilder = new e0.a();
        requestBuilder.b(appletUrl);
        request = requestBuilder.a();
        client = getClient();
        client.a(request).a(new t.g_2() {

            @Override
            public void onFailure(@NotNull f_2 call, @NotNull IOException e) {
                String appPathError = e.getMessage();
                // Called directly, not posted to the main handler.
                callback.onError(-2, appPathError);
                AppletDownloader.reportDownload(appletId, appletVersion, sequence, preload, appletUrl, appPathError == null ? "" : appPathError);
            }

            @Override
            public void onResponse(@NotNull f_2 p0, @NotNull g0 response) {
                File appletFolder = new File(appletDir);
                if (!appletFolder.exists()) {
                    try {
                        // A failed mkdirs shows up below as an IOException from FileOutputStream,
                        // which gives -3 on a 200 response.
                        appletFolder.mkdirs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Example: id "a1", version "1.0", sequence -2 gives a file named "a1-1.0-0.zip"
                // inside appletDir.
                final String appPath = joinPath(appletDir, getArchiveName(appletId, appletVersion, sequence));
                final b0<File> fileRef = new b0<>();
                FileOutputStream output = null;
                InputStream input = null;
                try {
                    h0 responseBody = response.a();
                    if (responseBody == null) {
                        // a missing body is treated as a hard failure
                        l_2.b();
                    }
                    input = responseBody.byteStream();

                    // The body is saved before the status is checked, so non-200 bodies also end
                    // up at appPath.
                    fileRef.a = new File(appPath);
                    output = new FileOutputStream(fileRef.a);
                    byte[] buffer = new byte[4096];

                    z len = new z();
                    // read returns -1 at end of stream; a zero-byte read writes nothing and loops
                    // again.
                    while ((len.a = input.read(buffer)) >= 0) {
                        output.write(buffer, 0, len.a);
                    }
                    output.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Clearing the file turns a 200 response into -3 instead of success.
                    fileRef.a = null;
                } finally {
                    IoUtils.closeQuietly(input, output);
                }

                int status = response.d();
                String appPathError;
                FinAppTrace.d("FinAppDownloader", "statusCode : " + status);
                // Only exactly 200 succeeds; other 2xx codes take the -4 path.
                if (status == 200) {
                    // Both outcomes of a 200 run on the main thread, and -3 is not recorded.
                    getMainHandler().post(new Runnable() {

                        @Override
                        public final void run() {
                            if ((File) fileRef.a == null) {
                                callback.onError(-3, "Applet file is null");
                            } else {
                                callback.onSuccess(d0.a(new r.l_2[]{r_2.a("appPath", appPath)}));
                            }
                        }
                    });
                } else {
                    appPathError = response.t();
                    if (appPathError == null) {
                        appPathError = "";
                    }

                    // Unlike the 200 branch, this runs on the thread that delivered the response,
                    // without posting.
                    callback.onError(-4, appPathError);
                    AppletDownloader.reportDownload(appletId, appletVersion, sequence, preload, appletUrl, appPathError);
                }
            }
        });
    }

    private static t.b0 getClient() {
        e lazy = client;
        j_2 property = properties[0];
        return (t.b0) lazy.getValue();
    }

    private static String combinePath(String parent, String child) {
        return (m_2.b(parent, "/")) + '/' + child;
    }

    private static String buildArchiveName(String appletId, String appletVersion, int sequence) {
        // Negative sequences clamp to 0, so -5 and 0 share the name "id-ver-0.zip".
        return appletId + '-' + appletVersion + '-'
                + Math.max(sequence, 0) + ".zip";
    }

    private static void recordDownload(String appletId, String appletVersion, int sequence, boolean preload,
            String appletUrl, String msg) {
        // Timestamp is taken at recording time, not when the download started.
        SdkDependencies.getEventRecorder2().recordDownloadFailure(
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

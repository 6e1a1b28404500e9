package com.syvonix.lib.applet.api.network;

import android.content.Context;
import android.text.TextUtils;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.domain.DomainChecker;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppDataSource;
import com.syvonix.lib.applet.utils.FileUtil;
import com.syvonix.lib.applet.utils.HttpUtils;
import com.syvonix.lib.applet.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.anko.AsyncKt;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class FileDownloader {
    private final Context context;
    private final ApiListener apiListener;

    /**
     * The URL must be non-blank, a domain checker must be registered and accept it as a download
     * URL, and the temp path must be non-empty; failing any of these calls onFail without sending
     * a request.
     */
    public final void download(@NotNull JSONObject param, @NotNull final ICallback callback) {
        Intrinsics.checkParameterIsNotNull(param, "param");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        String url = param.optString("url");
        if (url == null || StringsKt.isBlank((CharSequence) url)) {
            callback.onFail();
        } else {
            DomainChecker domainChecker = FinAppDataSource.INSTANCE.getDomainChecker();
            if (domainChecker == null) {
                callback.onFail();
            } else {
                if (domainChecker.isDownloadUrl(url)) {
                    final String tempPath = this.apiListener.getAppConfig().getMiniAppTempPath(this.context);
                    Intrinsics.checkExpressionValueIsNotNull(tempPath, "mApiListener.getAppConfi\u2026tMiniAppTempPath(context)");
                    if (TextUtils.isEmpty(tempPath)) {
                        callback.onFail();
                        return;
                    }

                    // Request headers come from the optional "header" object; no method is set, so
                    // the builder's default GET is used.
                    Headers headers = Headers.of(HttpUtils.toStringMap(param.optJSONObject("header")));
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.headers(headers);
                    requestBuilder.url(url);
                    Request request = requestBuilder.build();
                    Callback responseCallback = new Callback() {
                        @Override
                        public void onFailure(@NotNull Call call, @NotNull IOException e) {
                            Intrinsics.checkParameterIsNotNull(call, "call");
                            Intrinsics.checkParameterIsNotNull(e, "e");
                            final class FailureAction extends Lambda implements Function1 {
                                FailureAction() {
                                    super(1);
                                }

                                public final void invoke(@NotNull Context context) {
                                    Intrinsics.checkParameterIsNotNull(context, "$receiver");
                                    callback.onFail();
                                }

                                @Override
                                public Object invoke(Object receiver) {
                                    this.invoke((Context) receiver);
                                    return Unit.INSTANCE;
                                }
                            }
                            // Failures go through runOnUiThread, so callback methods run on the
                            // main thread, as on the result path below.
                            AsyncKt.runOnUiThread(FileDownloader.this.context, new FailureAction());
                        }

                        @Override
                        public void onResponse(@NotNull Call call, @NotNull Response response) {
                            Intrinsics.checkParameterIsNotNull(call, "call");
                            Intrinsics.checkParameterIsNotNull(response, "response");
                            InputStream inputStream = null;
                            FileOutputStream fos = null;
                            File saveFile = null;

                            try {
                                // The saved file's extension is taken from the encoded URL path of
                                // the final request, not from any response header.
                                String contentDisposition = response.request().url().encodedPath();
                                // createTempFile adds a unique part after the tmp_<millis>_
                                // prefix, so two downloads in the same millisecond still get
                                // distinct files.
                                saveFile = File.createTempFile("tmp_" + System.currentTimeMillis() + "_", FileUtil.getExtension(contentDisposition), new File(tempPath));
                                ResponseBody body = response.body();
                                if (body == null) {
                                    Intrinsics.throwNpe();
                                }

                                inputStream = body.byteStream();
                                fos = new FileOutputStream(saveFile);
                                byte[] buffer = new byte[4096];
                                IntRef length = new IntRef();

                                // read returns -1 only at end of stream, so the loop copies chunks
                                // of up to 4096 bytes until then.
                                while((length.element = inputStream.read(buffer)) >= 0) {
                                    fos.write(buffer, 0, length.element);
                                }

                                fos.flush();
                            } catch (IOException e) {
                                FinAppTrace.e("DownloadModuleHandler", "downloadFile write exception: " + e.getMessage());
                                if (saveFile != null) {
                                    IoUtils.closeQuietly(inputStream, fos);
                                    saveFile.delete();
                                }
                                saveFile = null;
                            } finally {
                                // Streams are closed here on every path; in the error branch they
                                // were already closed so that the delete could proceed.
                                IoUtils.closeQuietly(inputStream, fos);
                            }

                            // The HTTP status is not checked. Any response whose body was saved is
                            // reported as success together with its code, e.g. 404.
                            final int statusCode = response.code();
                            final String savedFilePath = saveFile != null ? "finfile://" + saveFile.getName() : null;
                            final class ResultAction extends Lambda implements Function1 {
                                ResultAction() {
                                    super(1);
                                }

                                public final void invoke(@NotNull Context context) {
                                    Intrinsics.checkParameterIsNotNull(context, "$receiver");
                                    String value = savedFilePath;
                                    // A null or blank path means the write failed, so control goes
                                    // to onFail; a JSON error while assembling the result also
                                    // ends in onFail.
                                    if (value != null && !StringsKt.isBlank((CharSequence) value)) {
                                        JSONObject result = new JSONObject();

                                        try {
                                            result.put("statusCode", statusCode);
                                            result.put("tempFilePath", savedFilePath);
                                            callback.onSuccess(result);
                                            return;
                                        } catch (JSONException jex) {
                                            FinAppTrace.e("DownloadModuleHandler", "downloadFile assemble result exception!");
                                        }
                                    }

                                    callback.onFail();
                                }

                                @Override
                                public Object invoke(Object receiver) {
                                    this.invoke((Context) receiver);
                                    return Unit.INSTANCE;
                                }
                            }
                            AsyncKt.runOnUiThread(FileDownloader.this.context, new ResultAction());
                        }
                    };
                    HttpUtils.enqueue(request, responseCallback);
                } else {
                    callback.onFail();
                }
            }
        }
    }

    public FileDownloader(@NotNull Context context, @NotNull ApiListener apiListener) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(apiListener, "mApiListener");
        this.context = context;
        this.apiListener = apiListener;
    }

    static {
        new Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

/*
 * Web chrome client that forwards page progress and title changes to a ChromeCallback. It hands
 * file-upload requests to a FileChooserHelper built for the activity on first use. On every
 * progress update it also sets a global JavaScript environment marker in the page and logs the
 * script's result through JsResultLogger. The host must pass its activity results to
 * onActivityResult so the helper receives the outcome of a chooser it started.
 */
package com.syvonix.lib.applet.page.view.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class FinWebChromeClient extends WebChromeClient {

    public interface ChromeCallback {
        void onProgress(@Nullable WebView webView, int progress);
        void onTitle(@Nullable WebView webView, @Nullable String title);

    }

    private final Activity activity;
    private final ChromeCallback callback;
    /**
     * Kotlin lazy delegate: the helper is built once, on the first file request or forwarded
     * activity result, and is then reused by both paths.
     */
    private final Lazy filePicker$delegate = LazyKt.lazy(new Function0<FileChooserHelper>() {
        @Override
        public FileChooserHelper invoke() {
            return new FileChooserHelper(activity);
        }
    });

    public FinWebChromeClient(@NotNull Activity activity, @NotNull ChromeCallback callback) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        this.activity = activity;
        this.callback = callback;
    }

    private final FileChooserHelper getFilePicker() {
        Lazy mapDelegate = filePicker$delegate;
        return (FileChooserHelper) mapDelegate.getValue();
    }

    /**
     * Forwards every result unfiltered, whatever its request code. If no file request has been
     * made yet, calling this first creates the helper.
     */
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        getFilePicker().onActivityResult(requestCode, resultCode, data);
    }

    private void injectHostEnvironment(@Nullable WebView webView) {
        String js = "javascript:" +
            "window.__fcjs_environment='miniprogram'";
        if (webView != null) {
            webView.evaluateJavascript(js, JsResultLogger.INSTANCE);
        }
    }

    @Override
    public void onProgressChanged(@Nullable WebView webView, int i) {
        super.onProgressChanged(webView, i);
        // Runs on every progress tick rather than once, so the marker is set again for each page
        // loaded into this view.
        injectHostEnvironment(webView);
        callback.onProgress(webView, i);
    }

    @Override
    public void onReceivedTitle(@Nullable WebView webView, @Nullable String s) {
        super.onReceivedTitle(webView, s);
        callback.onTitle(webView, s);
    }

    /**
     * Single-Uri upload entry point. onShowFileChooser below is the array-based one, and both go
     * to the same helper.
     */
    @Override
    public void openFileChooser(@NotNull ValueCallback<Uri> valueCallback, @NotNull String acceptType, @NotNull String capture) {
        Intrinsics.checkParameterIsNotNull(valueCallback, "valueCallback");
        Intrinsics.checkParameterIsNotNull(acceptType, "acceptType");
        Intrinsics.checkParameterIsNotNull(capture, "capture");
        getFilePicker().openFileChooser(valueCallback, acceptType, capture);
    }

    /**
     * The helper's boolean is passed straight back to the engine. uploadMsg may be null and is not
     * checked here.
     */
    @Override
    public boolean onShowFileChooser(@NotNull WebView webView, @Nullable ValueCallback<Uri[]> uploadMsg, @NotNull FileChooserParams fileChooserParams) {
        Intrinsics.checkParameterIsNotNull(webView, "webView");
        Intrinsics.checkParameterIsNotNull(fileChooserParams, "fileChooserParams");
        return getFilePicker().onShowFileChooser(uploadMsg, fileChooserParams);
    }
}

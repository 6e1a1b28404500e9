// Stand-in for the Tencent X5 web view engine (com.tencent.smtt). Central serves its loader
// (tbssdk), but that fetches the engine from the maker's server at start and has no document
// reader, so none of it can be had here:
// this package's browser callbacks, which the system web view's calls are handed on to.
package com.tencent.smtt.sdk;

import android.net.Uri;

public class WebChromeClient extends android.webkit.WebChromeClient {

    /** What a page's file input asks for. */
    public abstract static class FileChooserParams {
        public static final int MODE_OPEN = 0;
        public static final int MODE_OPEN_MULTIPLE = 1;

        public abstract int getMode();

        public abstract String[] getAcceptTypes();

        public abstract boolean isCaptureEnabled();
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    /** Returning false leaves the file input unanswered here: the system web view cancels it. */
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        return false;
    }

    /** The older single-file form; unless handled, the page gets no file. */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        uploadFile.onReceiveValue(null);
    }

    @Override
    public final void onProgressChanged(android.webkit.WebView view, int newProgress) {
        onProgressChanged((WebView) view, newProgress);
    }

    @Override
    public final void onReceivedTitle(android.webkit.WebView view, String title) {
        onReceivedTitle((WebView) view, title);
    }

    @Override
    public final boolean onShowFileChooser(android.webkit.WebView view, android.webkit.ValueCallback<Uri[]> filePathCallback,
                                           final android.webkit.WebChromeClient.FileChooserParams params) {
        ValueCallback<Uri[]> callback = filePathCallback == null ? null : filePathCallback::onReceiveValue;
        return onShowFileChooser((WebView) view, callback, new FileChooserParams() {
            @Override
            public int getMode() {
                return params.getMode();
            }

            @Override
            public String[] getAcceptTypes() {
                return params.getAcceptTypes();
            }

            @Override
            public boolean isCaptureEnabled() {
                return params.isCaptureEnabled();
            }
        });
    }
}

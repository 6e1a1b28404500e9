package com.syvonix.lib.applet.page.view.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.domain.DomainChecker;
import com.syvonix.lib.applet.main.FinAppDataSource;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FinWebViewClient extends WebViewClient {

    private AppConfig appConfig;
    /**
     * May be null; every callback checks it before notifying.
     */
    private PageStateListener listener;
    /**
     * URL passed to the most recent onPageStarted; null until the first page starts.
     */
    private String currentUrl;

    public interface PageStateListener {
        //当访问历史更新时调用，以便通知应用程序历史记录的更改。
        void onHistoryUpdated(WebView webView, String url, boolean isReload);

        //在页面加载完成时调用。
        void onPageFinishedCallback(WebView webView, String url);

        //在页面开始加载时调用。
        void onPageStarted2(WebView webView, String url);

        //在页面加载出错时调用，以便通知应用程序发生了错误。
        void onErrorCallback(WebView webView, String url, boolean isMainFrame);
    }

    public FinWebViewClient(AppConfig appConfig, PageStateListener listener) {
        this.appConfig = appConfig;
        this.listener = listener;
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the prefix test. The
     * trailing separator stops a sibling match: with base /data/tmp, /data/tmpx/a.png fails
     * because it does not start with "/data/tmp/". Any IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private WebResourceResponse buildFileResponse(String basePath, String fileName) {
        // fileName keeps its prefix, so "tmp_a.png" is read as tmp_a.png inside the temp
        // directory.
        File foundFile = new File(basePath, fileName);
        if (!isInsideDir(new File(basePath), foundFile)) {
            return null;
        }
        if (foundFile.exists() || foundFile.isFile()) {
            try {
                WebResourceResponse response = new WebResourceResponse("image/*", "UTF-8", new FileInputStream(foundFile));
                Map<String, String> headers = new HashMap<>();
                headers.put("Access-Control-Allow-Origin", "*");
                headers.put("Access-Control-Allow-Headers", "Content-Type");
                response.setResponseHeaders(headers);
                return response;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Nullable
    private WebResourceResponse resolveFileResponse(Context context, String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith("finfile://")) {
            return null;
        }

        String fileName = url.substring(10);
        if (TextUtils.isEmpty(fileName)) return null;

        // Only the tmp_ and store_ prefixes select a directory. Any other name leaves basePath
        // null, and the method returns null.
        String basePath = null;
        if (fileName.startsWith("tmp_")) {
            basePath = appConfig.getTmpDirPath(context);
        } else if (fileName.startsWith("store_")) {
            basePath = appConfig.getStoreDirPath(context);
        }

        if (TextUtils.isEmpty(basePath)) {
            return null;
        }

        return buildFileResponse(basePath, fileName);
    }

    /**
     * Used as the evaluateJavascript result callback; it logs whatever the injected script
     * returns.
     */
    private static void logJsResult(String value) {
        FinAppTrace.d("FinWebViewClient", "onReceiveValue : " + value);
    }

    private void injectHostEnvironment(@Nullable WebView webView) {
        String js = "javascript:" +
                "window.__fcjs_environment='miniprogram'";
        if (webView != null) {
            webView.evaluateJavascript(js, FinWebViewClient::logJsResult);
        }
    }

    /**
     * 处理 WebView 访问历史记录更新的回调方法。  每当 WebView 的访问历史记录更新时，该方法会被调用。
     * @param url The URL of the page.
     */
    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (listener != null) {
            listener.onHistoryUpdated(view, url, isReload);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        injectHostEnvironment(view);
        if (listener != null) {
            listener.onPageFinishedCallback(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Stored for shouldOverrideUrlLoading, which explicitly reloads a navigation that targets
        // this URL instead of deferring to the default.
        currentUrl = url;
        injectHostEnvironment(view);

        if (listener != null) {
            listener.onPageStarted2(view, url);
        }
    }

    /**
     * 处理 WebView 加载页面错误的回调方法，将出错的 URL 及是否主框架通知给监听器。
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (listener != null) {
            listener.onErrorCallback(view, request.getUrl().toString(), request.isForMainFrame());
        }
    }

    /**
     * 拦截 WebView 请求：finfile:// 请求返回本地文件，其他请求交给默认处理。
     */
    @TargetApi(21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        FinAppTrace.d("InterceptRequest", String.format("url=%s", url));
        WebResourceResponse response = resolveFileResponse(view.getContext(), url);
        return response != null ? response : super.shouldInterceptRequest(view, request);
    }

    /**
     * 拦截 WebView 请求：finfile:// 请求返回本地文件，其他请求交给 super.shouldInterceptRequest(view, url) 处理。
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        FinAppTrace.d("InterceptRequest", String.format("url=%s", url));
        WebResourceResponse response = resolveFileResponse(view.getContext(), url);
        return response != null ? response : super.shouldInterceptRequest(view, url);
    }

    /**
     * 拦截 WebView 的 URL 加载行为
     * 非业务域名的 URL 跳转到提示页面
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // A null domain checker rejects every URL, so each navigation then shows the notice page.
        DomainChecker domainChecker = FinAppDataSource.INSTANCE.getDomainChecker();
        if (domainChecker != null && domainChecker.isBusinessUrl(url)) {
            // A navigation to the URL whose load last started is loaded again explicitly and
            // consumed by returning true. Any other business URL gets the default result.
            if (currentUrl != null && currentUrl.equals(url)) {
                view.loadUrl(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
        // Non-business URLs are consumed, and the view loads the bundled notice page instead.
        view.loadUrl("file:///android_asset/web/nonBusinessDomain.html");
        return true;
    }

    /**
     * String overload for engines that pass no WebResourceRequest; it applies the same domain and
     * current-URL rules.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        DomainChecker domainChecker = FinAppDataSource.INSTANCE.getDomainChecker();
        if (domainChecker != null && domainChecker.isBusinessUrl(url)) {
            if (currentUrl != null && currentUrl.equals(url)) {
                view.loadUrl(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
        view.loadUrl("file:///android_asset/web/nonBusinessDomain.html");
        return true;
    }
}

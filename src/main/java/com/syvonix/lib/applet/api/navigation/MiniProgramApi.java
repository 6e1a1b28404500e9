/*
 * Serves the single bridge event invokeMiniProgramAPI, through which H5 pages inside the applet
 * call mini-program functions by name. invoke hands the request to dispatchApi, which reads
 * param.name and routes it to one handler; most handlers take their input from param.arg and
 * answer through the ICallback. Page navigation goes through navigatePage, which normalises the
 * url before passing it to the activity's onPageEvent. Images, applet-to-applet navigation,
 * documents and downloads are delegated to helper handlers; the image and navigate handlers are
 * created lazily on first use. onActivityResult forwards request codes 1 and 2 to the same lazily
 * created image handler.
 */
package com.syvonix.lib.applet.api.navigation;

import android.content.Intent;
import android.net.Uri;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.api.WebApiInvoker;
import com.syvonix.lib.applet.api.file.FileOperations;
import com.syvonix.lib.applet.api.image.ImageModuleHandler;
import com.syvonix.lib.applet.api.network.FileDownloader;
import com.syvonix.lib.applet.api.misc.AppletNavigateModuleHandler;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.interfaces.IReporter;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.page.view.webview.FinHTMLWebLayout;
import com.syvonix.lib.applet.page.PageView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

/**
 * 开放给applet内部的H5页面调用的小程序API
 */

public final class MiniProgramApi extends BaseApi {
    /**
     * Kotlin property references for the two lazy delegates: index 0 is the image handler and
     * index 1 the navigate handler, and the getters read their entries by these indices.
     */
    static final KProperty[] $$delegatedProperties;
    private final FinAppHomeActivity activity;
    /**
     * Filled on the first getImageModuleHandler call; the Lazy then keeps returning that same
     * handler, so picker results and later calls share its state.
     */
    private final Lazy imageModuleHandler$delegate;
    private final FileOperations documentHandler;
    private final FileDownloader downloadHandler;
    /**
     * Filled on the first getAppletNavigateModuleHandler call and reused afterwards, in the same
     * way as the image handler delegate.
     */
    private final Lazy appletNavigateModuleHandler$delegate;

    static {
        PropertyReference1Impl imageModuleProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MiniProgramApi.class), "imageModuleHandler", "getImageModuleHandler()Lcom/syvonix/lib/applet/api/media/ImageModuleHandler;");
        Reflection.property1(imageModuleProperty);
        PropertyReference1Impl navigateModuleProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MiniProgramApi.class), "appletNavigateModuleHandler", "getAppletNavigateModuleHandler()Lcom/syvonix/lib/applet/api/openapi/AppletNavigateModuleHandler;");
        Reflection.property1(navigateModuleProperty);
        $$delegatedProperties = new KProperty[]{imageModuleProperty, navigateModuleProperty};
        new Companion(null);
    }

    public MiniProgramApi(@NotNull FinAppHomeActivity activity, @NotNull ApiListener apiListener) {
        super(activity);
        // Each initializer keeps apiListener, so the handlers built later get the same listener as
        // the document and download handlers built right below.
        this.imageModuleHandler$delegate = LazyKt.lazy(new MiniProgramApi.ImageModuleInitializer(apiListener));
        this.appletNavigateModuleHandler$delegate = LazyKt.lazy(new MiniProgramApi.NavigateModuleInitializer(apiListener));
        this.activity = activity;
        this.documentHandler = new FileOperations(activity, apiListener);
        this.downloadHandler = new FileDownloader(activity, apiListener);
    }

    /**
     * Builds a flat object of applet fields and replaces each null with an empty string, so the
     * page receives every key; path comes from the current page view, or is empty when no page is
     * shown.
     */
    private final void getAppletInfo(ICallback callback) {
        FinAppInfo info = this.activity.getAppInfo();
        try {
            String path;
            JSONObject result = new JSONObject();
            String appId = info.getAppId();
            if (appId == null) {
                appId = "";
            }
            result.put("appId", appId);
            String appTitle = info.getAppTitle();
            if (appTitle == null) {
                appTitle = "";
            }
            result.put("appTitle", appTitle);
            String appAvatar = info.getAppAvatar();
            if (appAvatar == null) {
                appAvatar = "";
            }
            result.put("appAvatar", appAvatar);
            String appDescription = info.getAppDescription();
            if (appDescription == null) {
                appDescription = "";
            }
            result.put("appDescription", appDescription);
            String appThumbnail = info.getAppThumbnail();
            if (appThumbnail == null) {
                appThumbnail = "";
            }
            result.put("appThumbnail", appThumbnail);
            String userId = info.getUserId();
            if (userId == null) {
                userId = "";
            }
            result.put("userId", userId);
            PageView page = this.activity.getCurrentPageView();
            if (page != null) {
                path = page.getPagePath();
            } else {
                path = null;
            }
            if (path == null) {
                path = "";
            }
            // put returns the same object, so the result passed to onSuccess already contains
            // path.
            callback.onSuccess(result.put("path", path));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail();
        }
    }

    /**
     * Copies only count, sizeType and sourceType from arg into a fresh object; a missing count
     * becomes 0 through optInt, and a missing array is null, which put drops as a key.
     */
    private final void chooseImage(JSONObject param, ICallback callback) {
        JSONObject args = param.optJSONObject("arg");
        if (args == null) {
            callback.onFail();
        } else {
            try {
                JSONObject camera = new JSONObject();
                camera.put("count", args.optInt("count"));
                camera.put("sizeType", args.optJSONArray("sizeType"));
                camera.put("sourceType", args.optJSONArray("sourceType"));
                this.getImageModuleHandler().showSourceSheet(camera, callback);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFail();
            }
        }
    }

    /**
     * Answers with miniprogram set to true and reads no input.
     */
    private final void getEnv(ICallback callback) {
        try {
            JSONObject result = new JSONObject();
            result.put("miniprogram", true);
            callback.onSuccess(result);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail();
        }
    }

    /**
     * Returns the single handler held by the lazy delegate, running ImageModuleInitializer on the
     * first call only; the property reference read here does not affect the result.
     */
    private final ImageModuleHandler getImageModuleHandler() {
        Lazy lazy = this.imageModuleHandler$delegate;
        KProperty property = MiniProgramApi.$$delegatedProperties[0];
        return (ImageModuleHandler) lazy.getValue();
    }

    /**
     * An empty param or a blank name fails at once. A name that matches no case reaches default
     * and returns without any callback, so the page gets no reply.
     */
    private final void dispatchApi(JSONObject param, ICallback callback) {
        if (param.length() < 1) {
            callback.onFail();
            return;
        }
        String method = param.optString("name");
        // optString yields an empty string for a missing name, so the blank check is what catches
        // an absent name.
        if (method == null || StringsKt.isBlank((CharSequence) method)) {
            callback.onFail();
            return;
        }

        // Matching is exact and case-sensitive, so "NavigateTo" falls to default.
        switch (method) {
            case "navigateBackMiniProgram":
                this.navigateBackMiniProgram(param, callback);
                return;
            case "chooseImage":
                this.chooseImage(param, callback);
                return;
            case "downloadFile":
                this.downloadFile(param, callback);
                return;
            case "reLaunch":
                this.reLaunch(param, callback);
                return;
            case "redirectTo":
                this.redirectTo(param, callback);
                return;
            case "getAppletInfo":
                this.getAppletInfo(callback);
                return;
            case "openDocument":
                this.openDocument(param, callback);
                return;
            case "navigateToMiniProgram":
                this.navigateToMiniProgram(param, callback);
                return;
            case "getEnv":
                this.getEnv(callback);
                return;
            case "navigateTo":
                this.navigateTo(param, callback);
                return;
            case "navigateBack":
                this.navigateBack(param, callback);
                return;
            case "switchTab":
                this.switchTab(param, callback);
                return;
            case "postMessage":
                this.postMessage(param, callback);
                return;
            case "close":
                this.close(callback);
                return;
            default:
                return;
        }
    }

    /**
     * switchTab, reLaunch, redirectTo, navigateTo and navigateBack all share navigatePage and
     * differ only in the method name handed to the activity.
     */
    private final void switchTab(JSONObject param, ICallback callback) {
        this.navigatePage("switchTab", param, callback);
    }

    private final void reLaunch(JSONObject param, ICallback callback) {
        this.navigatePage("reLaunch", param, callback);
    }

    private final void redirectTo(JSONObject param, ICallback callback) {
        this.navigatePage("redirectTo", param, callback);
    }

    /**
     * Only checks that arg is a JSON object; the navigate handler then receives the whole param,
     * and any exception it throws becomes onFail.
     */
    private final void navigateBackMiniProgram(JSONObject param, ICallback callback) {
        JSONObject args = param.optJSONObject("arg");
        if (args == null) {
            callback.onFail();
        } else {
            try {
                this.getAppletNavigateModuleHandler().navigateBack(param, callback);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFail();
            }
        }
    }

    /**
     * Same shape as navigateBackMiniProgram: arg must be an object, the full param goes to
     * navigateTo of the lazily created navigate handler, and exceptions become onFail.
     */
    private final void navigateToMiniProgram(JSONObject param, ICallback callback) {
        JSONObject args = param.optJSONObject("arg");
        if (args == null) {
            callback.onFail();
        } else {
            try {
                this.getAppletNavigateModuleHandler().navigateTo(param, callback);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFail();
            }
        }
    }

    private final void navigateTo(JSONObject param, ICallback callback) {
        this.navigatePage("navigateTo", param, callback);
    }

    /**
     * Returns the single navigate handler, creating it through NavigateModuleInitializer on the
     * first call.
     */
    private final AppletNavigateModuleHandler getAppletNavigateModuleHandler() {
        Lazy lazy = this.appletNavigateModuleHandler$delegate;
        KProperty property = MiniProgramApi.$$delegatedProperties[1];
        return (AppletNavigateModuleHandler) lazy.getValue();
    }

    private final void navigateBack(JSONObject param, ICallback callback) {
        this.navigatePage("navigateBack", param, callback);
    }

    /**
     * Checks arg, rewrites arg.url for every method except navigateBack, then passes arg as JSON
     * text to the activity's onPageEvent together with the callback, so the activity gives the
     * reply.
     */
    private final void navigatePage(String method, JSONObject param, ICallback callback) {
        JSONObject arg = param.optJSONObject("arg");
        if (arg == null) {
            callback.onFail();
        } else {
            // navigateBack needs no url, so its arg is forwarded unchanged.
            if (!"navigateBack".equals(method)) {
                String urlTemp = arg.optString("url");
                FinAppTrace.d("InnerApi", "onPageEvent url : " + urlTemp);
                boolean urlBlank;
                if (urlTemp != null && !StringsKt.isBlank((CharSequence) urlTemp)) {
                    urlBlank = false;
                } else {
                    urlBlank = true;
                }

                // A missing or blank url fails before any parsing.
                if (urlBlank) {
                    callback.onFail();
                    return;
                }

                // Only one leading slash is removed. The result parses as a relative URI, so
                // getEncodedPath is the page path, as written, without the query.
                String rest = StringsKt.removePrefix(urlTemp, (CharSequence) "/");
                Uri uri = Uri.parse(rest);
                String newUrl = uri.getEncodedPath();
                FinAppTrace.d("InnerApi", "onPageEvent path : " + newUrl);
                boolean pathBlank;
                if (newUrl != null && !StringsKt.isBlank((CharSequence) newUrl)) {
                    pathBlank = false;
                } else {
                    pathBlank = true;
                }

                if (pathBlank) {
                    callback.onFail();
                    return;
                }

                // Example: url "/pages/home?id=3" gives rest "pages/home?id=3", path "pages/home"
                // and query "?id=3", so the url becomes "pages/home.html?id=3"; the query keeps
                // its leading ? because only the path is cut off.
                String query = StringsKt.removePrefix(rest, (CharSequence) newUrl);
                FinAppTrace.d("InnerApi", "onPageEvent rest : " + query);
                // 页面路径统一补全为.html
                newUrl = StringsKt.endsWith(newUrl, ".html", false) ? newUrl : newUrl + ".html";

                try {
                    // A failure here is only logged; arg keeps its original url and navigation
                    // still goes ahead.
                    arg.put("url", newUrl + query);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // navigatePage itself never calls onSuccess on this path; the callback travels with
            // the event and the activity answers it.
            this.activity.onPageEvent(callback, method, arg.toString());
        }
    }

    /**
     * Finds the target web view by unwrapping the callback: only an InvokeCallback whose reporter
     * is a FinHTMLWebLayout yields a real page web view id, and every other case sends id 0.
     */
    private final void postMessage(JSONObject param, ICallback callback) {
        WebApiInvoker.InvokeCallback invokeCallback = callback instanceof WebApiInvoker.InvokeCallback
                ? (WebApiInvoker.InvokeCallback) callback : null;
        IReporter reporter;
        if (invokeCallback != null) {
            reporter = invokeCallback.getReporter();
        } else {
            reporter = null;
        }
        FinHTMLWebLayout webLayout = reporter instanceof FinHTMLWebLayout ? (FinHTMLWebLayout) reporter : null;
        int webViewId = webLayout != null ? webLayout.getCurrentPageWebViewId() : 0;

        JSONObject message;
        // optString turns a missing arg into an empty string and a nested object into its JSON
        // text, so both cases reach the parse below.
        String arg = param.optString("arg");

        try {
            message = new JSONObject(arg);
        } catch (JSONException e) {
            e.printStackTrace();
            message = null;
        }
        // 不是JSON对象时作为字符串传递
        if (message == null) {
            // Example: the text hello fails to parse and is sent as "hello" with quotes, while
            // {"a":1} parses and is sent as written; JSON array text also fails the object parse
            // and is sent quoted.
            arg = JSONObject.quote(arg);
        }

        // The message is sent before success is reported, and success is reported whether or not a
        // web view id was found.
        this.activity.notifyWebView("onBindMessage", arg, webViewId);
        callback.onSuccess((JSONObject) null);
    }

    /**
     * Passes only filePath and fileType to the document handler; missing keys become empty strings
     * through optString, and the handler decides how to treat them.
     */
    private final void openDocument(JSONObject param, ICallback callback) {
        JSONObject args = param.optJSONObject("arg");
        if (args == null) {
            callback.onFail();
        } else {
            try {
                JSONObject request = new JSONObject();
                request.put("filePath", args.optString("filePath"));
                request.put("fileType", args.optString("fileType"));
                this.documentHandler.openDocument(request, callback);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFail();
            }
        }
    }

    /**
     * header is copied with optString, so an object header reaches the downloader as JSON text and
     * a missing one as an empty string.
     */
    private final void downloadFile(JSONObject param, ICallback callback) {
        JSONObject args = param.optJSONObject("arg");
        if (args == null) {
            callback.onFail();
        } else {
            try {
                JSONObject request = new JSONObject();
                request.put("url", args.optString("url"));
                request.put("header", args.optString("header"));
                this.downloadHandler.download(request, callback);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFail();
            }
        }
    }

    /**
     * Moves the whole task to the background instead of finishing the activity, then reports
     * success at once.
     */
    private final void close(ICallback callback) {
        this.activity.moveTaskToBack(true);
        callback.onSuccess((JSONObject) null);
    }

    @Override
    @NotNull
    public String[] apis() {
        return new String[]{"invokeMiniProgramAPI"};
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        // Quick hash check, then equals; any other event is ignored without a callback.
        if (event.hashCode() == 1297989445 && event.equals("invokeMiniProgramAPI")) {
            this.dispatchApi(param, callback);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data, @NotNull ICallback callback) {
        // Only request codes 1 and 2 are forwarded, and other results are dropped here; this call
        // creates the image handler if it did not exist yet.
        if (requestCode == 1 || requestCode == 2) {
            this.getImageModuleHandler().onActivityResult(requestCode, resultCode, data, callback);
        }
    }

    /**
     * Factory run at most once by the lazy delegate; it reads the outer activity field when first
     * called, which happens after the constructor has assigned it.
     */
    private final class ImageModuleInitializer extends Lambda<ImageModuleHandler> implements Function0<ImageModuleHandler> {
        private final ApiListener apiListener;

        ImageModuleInitializer(ApiListener apiListener) {
            super(0);
            this.apiListener = apiListener;
        }

        @Override
        @NotNull
        public final ImageModuleHandler invoke() {
            return new ImageModuleHandler(activity, apiListener);
        }
    }

    /**
     * Same pattern as ImageModuleInitializer, building the navigate handler with the stored
     * listener on first use.
     */
    private final class NavigateModuleInitializer extends Lambda<AppletNavigateModuleHandler> implements Function0<AppletNavigateModuleHandler> {
        private final ApiListener apiListener;

        NavigateModuleInitializer(ApiListener apiListener) {
            super(0);
            this.apiListener = apiListener;
        }

        @Override
        @NotNull
        public final AppletNavigateModuleHandler invoke() {
            return new AppletNavigateModuleHandler(activity, apiListener);
        }
    }

    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

package com.syvonix.lib.applet.api.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.modules.imageloader.ImageLoadCallback;
import com.syvonix.lib.applet.modules.imageloader.ImageLoader;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.ipc.FinAppAidlServer;
import com.syvonix.lib.applet.ipc.IApiCallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.page.PageView;

import java.io.File;
import java.io.IOException;

import org.jetbrains.anko.ToastsKt;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.StringsKt;

public class ShareAppMessageApi extends BaseApi {
    private static final String TAG = "d";
    private Context context;
    private ApiListener apiListener;

    public ShareAppMessageApi(Context context, ApiListener apiListener) {
        super(context);
        this.context = context;
        this.apiListener = apiListener;
    }

    @Override
    public String[] apis() {
        return new String[]{
                "shareAppMessage"
        };
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        if ("shareAppMessage".equals(event)) {
            handleShare(event, param, callback);
        }
    }

    private void handleShare(String event, JSONObject param, ICallback callback) {
        FinAppTrace.d(TAG, String.format("invoke event:%s", event));
        // A null or empty parameter object fails before the activity is touched.
        if (param == null || param.length() == 0) {
            callback.onFail();
            return;
        }
        // With "isCheck" set, the call ends with onCancel and nothing is sent.
        if (param.optBoolean("isCheck")) {
            callback.onCancel();
            return;
        }
        // The stored context is cast to FinAppHomeActivity, so this API works only when created
        // with that activity; any other context throws ClassCastException here.
        FinAppInfo info = ((FinAppHomeActivity) context).getAppInfo();

        FinAppHomeActivity activity = (FinAppHomeActivity) this.context;
        String imageUrl = param.optString("imageUrl");
        // No bitmap is loaded for a network URL; the URL still reaches the host inside param,
        // which sendShareMessage sends as "params".
        if (URLUtil.isNetworkUrl(imageUrl)) {
            requestShare(activity, info, param, null, callback);
        } else {
            loadShareImage(activity, imageUrl, new FinCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap result) {
                    requestShare(activity, info, param, result, callback);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // The toast must be shown on the UI thread, and the image callback may arrive
                    // on another thread.
                    activity.runOnUiThread(() -> {
                        ToastsKt.toast(activity, "获取图片信息失败");
                        callback.onFail();
                    });
                }

                @Override
                public void onProgress(int current, String message) {
                }
            });
        }
    }

    private void requestShare(FinAppHomeActivity activity,
                              FinAppInfo info,
                              JSONObject param,
                              Bitmap shareImg,
                              ICallback callback) {
        // The lambda runs with the server once invokeAidlServerApi supplies it; sendShareMessage
        // returns Object so it fits the lambda's return type.
        apiListener.invokeAidlServerApi("shareAppMessage", server ->
                sendShareMessage(info, param, callback, shareImg, activity, server)
        );
    }

    @SuppressLint("CheckResult")
    private void loadShareImage(FinAppHomeActivity activity, String imageUrl, FinCallback<Bitmap> callback) {

        PageView pageView = activity.getPageView();
        if (TextUtils.isEmpty(imageUrl)) {
            callback.onSuccess(pageView.captureSnapshot());
        } else if (URLUtil.isNetworkUrl(imageUrl)) {
            ImageLoader.Companion.get(activity).load(imageUrl, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(Bitmap bitmap) {
                    callback.onSuccess(bitmap);
                }

                @Override
                public void onLoadFailure() {
                    callback.onSuccess(pageView.captureSnapshot());
                }
            });
        } else {
            Bitmap image;
            if (imageUrl.startsWith("finfile://")) {
                String path = StringsKt.removePrefix(imageUrl, (CharSequence) "finfile://");
                String filePath = resolveInside(apiListener.getAppConfig().getMiniAppTempPath(activity), path);
                image = filePath == null ? null : BitmapFactory.decodeFile(filePath);
                if (image == null) {
                    image = pageView.captureSnapshot();
                }
            } else {
                String path;
                // A leading slash is dropped so "/img/a.png" resolves as "img/a.png" under the
                // source directory.
                if (imageUrl.startsWith("/")) {
                    path = imageUrl.substring(1);
                } else {
                    path = imageUrl;
                }
                String filePath = resolveInside(apiListener.getAppConfig().getMiniAppSourcePath(activity), path);
                image = filePath == null ? null : BitmapFactory.decodeFile(filePath);
                if (image == null) {
                    image = pageView.captureSnapshot();
                }
            }
            callback.onSuccess(image);
        }

    }

    /**
     * Appends relative straight onto base, canonicalizes both, and returns the target only if it
     * stays under base; e.g. "../x.png" escapes and yields null, which makes the caller use a
     * snapshot. Because the strings are joined without a separator, base is expected to end with
     * one.
     */
    private static String resolveInside(String base, String relative) {
        try {
            String basePath = new File(base).getCanonicalPath();
            // The trailing separator stops a sibling such as "/data/src2" from passing the prefix
            // test for "/data/src".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            String targetPath = new File(base + relative).getCanonicalPath();
            return targetPath.startsWith(basePath) ? targetPath : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Builds the request JSON from the app's title, avatar, id and user id plus the original
     * parameters, then hands it and the bitmap (null for network URLs) to server.setIcon. It
     * always returns null.
     */
    private Object sendShareMessage(FinAppInfo info, JSONObject param, ICallback callback, Bitmap shareImage, FinAppHomeActivity activity, FinAppAidlServer server) {
        try {
            JSONObject object = new JSONObject();
            try {
                object.put("appTitle", info.getAppTitle());
                object.put("appAvatar", info.getAppAvatar());
                object.put("appId", info.getAppId());
                object.put("userId", info.getUserId());
                object.put("params", param);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onFail();
                return null;
            }

            // Any host outcome, whether result, cancel or failure, brings the applet back to the
            // front.
            server.setIcon(object.toString(), shareImage, new IApiCallback.ApiCallbackStub() {
                @Override
                public void onResult(String result) {
                    dismissActivity();
                }

                @Override
                public void onCancel() {
                    dismissActivity();
                }

                @Override
                public void onFailure() {
                    dismissActivity();
                }

                private void dismissActivity() {
                    activity.bringToFront();
                }
            });
            // Success is reported as soon as setIcon returns, before the host gives any outcome.
            callback.onSuccess(null);
        } catch (RemoteException e) {
            e.printStackTrace();
            callback.onFail();
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }
}

/*
 * Exposes QQ, QZone and Weibo sharing as one routed service. Each interface method forwards its
 * arguments unchanged to either the QQ helper singleton or the Weibo helper singleton, and this
 * class keeps no state of its own. For Weibo, registerAppToWeiBo must run before a share or a
 * result call has any effect, because the Weibo helper skips both while no share handler is
 * registered.
 */
package com.syvonix.finochat.share.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvonix.finochat.router.RouterMap;
import com.syvonix.finochat.share.api.OtherShareApi;
import com.syvonix.finochat.share.api.WechatShareApi;
import com.syvonix.finochat.share.qq.QqShareHelper;
import com.syvonix.finochat.share.weibo.WeiboShareHelper;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registered with ARouter under the share-service path, so the router can resolve this
 * implementation from that path.
 */
@Route(path = RouterMap.SHARE_SERVICE)
public final class ShareApiImpl implements OtherShareApi {

    /**
     * Nothing to set up here: the Weibo helper installs its SDK when its class is first loaded,
     * which happens on the first Weibo call below.
     */
    @Override
    public void init(@Nullable Context context) {
    }

    @Override
    public void onQQShareActivityResult(int requestCode, int resultCode, @Nullable Intent data, @Nullable WechatShareApi.ShareApiCallback<Object> callback) {
        QqShareHelper.INSTANCE.onActivityResult(requestCode, resultCode, data, callback);
    }

    @Override
    public void onWeiBoActivityResult(int requestCode, int resultCode, @Nullable Intent data, @Nullable WechatShareApi.ShareApiCallback<Object> callback) {
        // Uses the handler stored by registerAppToWeiBo; if none is stored yet, the callback is
        // never invoked.
        WeiboShareHelper.instance.onActivityResult(requestCode, resultCode, data, callback);
    }

    @Override
    public void registerAppToWeiBo(@NotNull Activity activity) {
        WeiboShareHelper.instance.registerApp(activity);
    }

    @Override
    public void shareImageTextToQQ(@NotNull Activity activity, @Nullable String title, @Nullable String summary,
                                   @Nullable String imageUrl, @Nullable String targetUrl) {
        QqShareHelper.INSTANCE.shareWebPage(activity, title, summary, imageUrl, targetUrl);
    }

    @Override
    public void shareImageToQQ(@NotNull Activity activity, @NotNull String imageUrl) {
        QqShareHelper.INSTANCE.shareImage(activity, imageUrl);
    }

    @Override
    public void shareMessageToWeiBo(@NotNull String textTitle, @NotNull String textContent, @Nullable String textLink, @Nullable Bitmap image, @Nullable List<String> images, @Nullable String video) {
        // Null values, an empty image list and an empty video path are all dropped by the helper
        // before the message is built.
        WeiboShareHelper.instance.shareTextAndMedia(textTitle, textContent, textLink, image, images, video);
    }

    @Override
    public void shareToQZone(@NotNull Activity activity, @Nullable ArrayList<String> images, @Nullable String title, @Nullable String summary, @Nullable String targetUrl) {
        QqShareHelper.INSTANCE.shareMultiImage(activity, images, title, summary, targetUrl);
    }

}

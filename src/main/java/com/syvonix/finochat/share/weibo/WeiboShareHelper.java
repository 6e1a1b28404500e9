/*
 * Builds and sends Weibo share messages and turns the Weibo result intent into share-callback
 * events. Loading the class installs the Weibo SDK with the configured app key. registerApp then
 * stores a share handler in a static field that both shareTextAndMedia and onActivityResult read,
 * so sharing and result handling do nothing until it has run. shareTextAndMedia converts its
 * arguments into SDK objects, and shareMessage assembles and sends the message only after
 * runWhenWeiboReady has confirmed that the Weibo app is installed and an app key is set.
 */
package com.syvonix.finochat.share.weibo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.share.R;
import com.syvonix.finochat.share.api.WechatShareApi;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

/**
 * @description 分享到微博的辅助类，[registerApp]注册，[onActivityResult]处理分享返回结果
 */
public final class WeiboShareHelper {
    /**
     * Static initialisers run in textual order, so this instance is created before the SDK install
     * below.
     */
    public static final WeiboShareHelper instance = new WeiboShareHelper();

    static {
        // Runs once, on first use of the class, and reads the context and app key from
        // ServiceFactory at that moment. A key configured later is not used for this install,
        // although runWhenWeiboReady rereads the key on every share.
        Context context = ServiceFactory.getInstance().getSessionManager().getApplicationContext();
        Context applicationContext = ServiceFactory.getInstance().getSessionManager().getApplicationContext();
        String weiBoAppKey = ServiceFactory.getInstance().getOptions().getShareParams().weiBoAppKey;

        // 初始化并注册
        WbSdk.install(context, new AuthInfo(applicationContext, weiBoAppKey, "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
    }

    /**
     * Assigned only by registerApp and replaced on each call, so it holds the most recently
     * registered activity's handler; it stays null until the first registration.
     */
    @SuppressLint("StaticFieldLeak")
    private static WbShareHandler shareHandler = null;

    private WeiboShareHelper() {
    }

    private ImageObject toImageObject(Bitmap bitmap) {
        ImageObject object = new ImageObject();
        object.setImageObject(bitmap);
        return object;
    }

    /**
     * Each path becomes a file Uri, in the same order as the input list.
     */
    private MultiImageObject toMultiImageObject(List<String> paths) {
        MultiImageObject object = new MultiImageObject();
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        for (String path : paths) {
            uriList.add(Uri.fromFile(new File(path)));
        }
        object.imageList = uriList;
        return object;
    }

    private TextObject toTextObject(String title, String content, String link) {
        TextObject object = new TextObject();
        object.title = title;
        object.text = content;
        object.actionUrl = link;
        return object;
    }

    private VideoSourceObject toVideoSourceObject(String filePath) {
        VideoSourceObject object = new VideoSourceObject();
        object.videoPath = Uri.fromFile(new File(filePath));
        return object;
    }

    /**
     * Any media argument may be null. The multi-image part is also dropped when the installed
     * Weibo app reports that it cannot take multiple images.
     */
    private void shareMessage(final TextObject textObject, final ImageObject imageObject, final MultiImageObject multiImageObject, final VideoSourceObject videoSourceObject) {
        runWhenWeiboReady(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
                weiboMessage.textObject = textObject;
                weiboMessage.imageObject = imageObject;

                Context context = ServiceFactory.getInstance().getSessionManager().getApplicationContext();
                weiboMessage.multiImageObject = WbSdk.supportMultiImage(context) ? multiImageObject : null;

                weiboMessage.videoSourceObject = videoSourceObject;

                // Checked inside the deferred block, so a share made before registerApp passes the
                // readiness check and then sends nothing, with no toast.
                if (shareHandler != null) {
                    shareHandler.shareMessage(weiboMessage, false);
                }
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Runs the block only if the Weibo app is installed and the app key is neither null nor blank;
     * otherwise it shows a short toast. The install check comes first, so with the app missing the
     * user sees only the not-installed message. With the app present and a key of "   ", the blank
     * check fails and the app-key message is shown instead.
     */
    private void runWhenWeiboReady(Function0<Unit> run) {
        Context context = ServiceFactory.getInstance().getSessionManager().getApplicationContext();
        int res = 0;
        if (!WbSdk.isWbInstall(context)) {
            res = R.string.fino_share_weibo_not_installed;
        } else if (!(ServiceFactory.getInstance().getOptions().getShareParams().weiBoAppKey == null
                || StringsKt.isBlank((CharSequence) ServiceFactory.getInstance().getOptions().getShareParams().weiBoAppKey))) {
            run.invoke();
            return;
        } else {
            res = R.string.fino_share_weibo_appkey_not_configured;
        }
        Toast toast = Toast
                .makeText(ServiceFactory.getInstance().getSessionManager().getApplicationContext(), res, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Routes the result intent through the stored handler into exactly one callback: success with
     * a null result, cancel, or failure. Without a registered handler nothing is called, and a
     * null callback is ignored in every branch.
     */
    public final void onActivityResult(int requestCode, int resultCode, @Nullable final Intent intent, @Nullable final WechatShareApi.ShareApiCallback<Object> callback) {
        if (shareHandler != null) {
            shareHandler.doResultIntent(intent, new WbShareCallback() {
                @Override
                public void onWbShareSuccess() {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onWbShareCancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onWbShareFail() {
                    if (callback != null) {
                        // Stays -1 when the intent or its extras are missing or the extra is
                        // absent. For example, a failure with a null intent reports -1 together
                        // with the generic failure text.
                        int errCode = -1;
                        if (intent != null && intent.getExtras() != null) {
                            errCode = intent.getExtras().getInt("_weibo_resp_errcode", -1);
                        }
                        callback.onFailure(errCode, ServiceFactory.getInstance().getSessionManager().getApplicationContext().getString(R.string.fino_share_share_failure));
                    }
                }
            });
        }
    }

    /**
     * The new handler is stored only after its registerApp returns, so if that call throws, the
     * previous handler stays in place.
     */
    public final void registerApp(@NotNull Activity activity) {
        WbShareHandler handler = new WbShareHandler(activity);
        handler.registerApp();
        shareHandler = handler;
    }

    public final void shareTextAndMedia(@NotNull String textTitle,
                                        @NotNull String textContent,
                                        @Nullable String textLink,
                                        @Nullable Bitmap image,
                                        @Nullable List<String> images,
                                        @Nullable String video) {
        // The text object is always built. A null bitmap, a null or empty image list and a null or
        // empty video path each become null. For example, images = [] with video "" sends the text
        // plus, at most, the single bitmap.
        shareMessage(
                toTextObject(textTitle, textContent, textLink),
                image == null ? null : toImageObject(image),
                images == null || images.isEmpty() ? null : toMultiImageObject(images),
                video == null || video.length() == 0 ? null : toVideoSourceObject(video));
    }
}

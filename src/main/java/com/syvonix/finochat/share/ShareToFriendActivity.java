package com.syvonix.finochat.share;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.model.forward.ForwardText;
import com.syvonix.finochat.model.forward.ForwardUrl;
import com.syvonix.finochat.model.share.SharedUrl;
import com.syvonix.finochat.repository.upload.SharedDataItem;
import com.syvonix.finochat.services.IForwardManager;
import com.syvonix.finochat.services.IRoomManager;
import com.syvonix.finochat.share.base.BaseShareActivity;
import com.syvonix.finochat.utils.Log;

import java.util.ArrayList;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.Nullable;

public final class ShareToFriendActivity extends BaseShareActivity {

    @Override
    public void handleIncomingIntent() {
        ClipData clipData;
        if (Intrinsics.areEqual(this.getIntent().getType(), "text/plain")) {
            clipData = this.getIntent().getClipData();
            if ((clipData != null ? clipData.getItemCount() : 0) > 0) {
                Boolean isContentUri = null;
                if (clipData != null) {
                    ClipData.Item item = clipData.getItemAt(0);
                    if (item != null) {
                        Uri uri = item.getUri();
                        if (uri != null) {
                            String uriString = uri.toString();
                            if (uriString != null) {
                                isContentUri = StringsKt.startsWith(uriString, "content://", false);
                            }
                        }
                    }
                }

                // Comparing with true makes a null result, from a missing item, URI or string,
                // count as no content URI.
                if (Intrinsics.areEqual(isContentUri, Boolean.valueOf(true))) {
                    this.shareFilesToRoom();
                    return;
                }
            }

            this.handleTextIntent();
        } else if (this.hasSharedDataItems()) {
            this.shareFilesToRoom();
            return;
        } else {
            this.finish();
        }
    }

    @SuppressLint("CheckResult")
    private final void handleTextIntent() {
        Intent intent = this.getIntent();
        Bundle extras;
        Object extraText;
        final String originalText;
        // The text comes from the EXTRA_TEXT extra converted with toString, or is null when the
        // intent, its extras or that extra is missing.
        if (intent != null && (extras = intent.getExtras()) != null
                && (extraText = extras.get("android.intent.extra.TEXT")) != null) {
            originalText = extraText.toString();
        } else {
            originalText = null;
        }

        // A findUrl error is logged and reported, and the activity is finished.
        ReactiveXKt.asyncIO(this.findUrl(originalText)).subscribe(new Consumer<String>() {
            @Override
            public void accept(@Nullable String foundUrl) {
                // Without a URL in the shared text, the text itself is forwarded
                if (foundUrl == null || StringsKt.isBlank(foundUrl)) {
                    // For example, hello there with no URL is forwarded as plain text; the second
                    // ForwardText argument is always null here.
                    forwardText(originalText);
                } else {
                    // Only the URL returned by findUrl is passed on, not the rest of the shared
                    // text.
                    shareUrl(foundUrl);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable it) {
                FindUrlErrorLogger.INSTANCE.logError(it);
                Toast toast = Toast.makeText(ShareToFriendActivity.this, "发送失败", Toast.LENGTH_SHORT);
                toast.show();
                ShareToFriendActivity.this.finish();
            }
        });
    }

    private final void forwardText(String text) {
        ARouter.getInstance().navigation(IForwardManager.class).sendForward(this, new ForwardText(text, null));
        this.finish();
    }

    @SuppressLint("CheckResult")
    private final void shareUrl(String text) {
        ReactiveXKt.asyncIO(this.getSharedUrlObservable(text)).subscribe(new Consumer<SharedUrl>() {
            @Override
            public void accept(@Nullable SharedUrl sharedUrl) {
                // A null SharedUrl only shows the failure toast; in both branches the activity is
                // finished afterwards.
                if (sharedUrl == null) {
                    Toast toast = Toast.makeText(ShareToFriendActivity.this, "发送失败", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // The page URL fills both the third and seventh arguments, with an empty
                    // string in the sixth; title, description, image URL and source are copied
                    // across.
                    ForwardUrl forwardUrl = new ForwardUrl(sharedUrl.getTitle(), sharedUrl.getDescription(), sharedUrl.getUrl(), sharedUrl.getImageUrl(), sharedUrl.getSource(), "", sharedUrl.getUrl());
                    ARouter.getInstance().navigation(IForwardManager.class).sendForward(ShareToFriendActivity.this, forwardUrl);
                }

                ShareToFriendActivity.this.finish();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable it) {
                // Errors from getSharedUrlObservable show the same toast as a null result, and are
                // also logged with the ShareActivity tag.
                Toast toast = Toast.makeText(ShareToFriendActivity.this, "发送失败", Toast.LENGTH_SHORT);
                toast.show();
                Log.Companion log = Log.Companion;
                log.e("ShareActivity", "getSharedUrlObservable : " + it.getLocalizedMessage());
                ShareToFriendActivity.this.finish();
            }
        });
    }

    private final void shareFilesToRoom() {
        ArrayList<SharedDataItem> items = this.getSharedDataItems();
        // With null items nothing is sent, but the activity still finishes.
        if (items != null) {
            ARouter.getInstance().navigation(IRoomManager.class).shareFilesToRoom(this, items);
        }

        this.finish();
    }

    /**
     * Stateless singleton used by handleTextIntent through logError; accept only delegates to it,
     * so the instance can also serve as an RxJava error Consumer.
     */
    static final class FindUrlErrorLogger implements Consumer<Throwable> {
        public static final FindUrlErrorLogger INSTANCE = new FindUrlErrorLogger();

        public final void logError(Throwable it) {
            Log.Companion log = Log.Companion;
            log.e("ShareActivity", "findUrl : " + it.getLocalizedMessage());
        }

        @Override
        public void accept(Throwable it) {
            logError(it);
        }
    }
}

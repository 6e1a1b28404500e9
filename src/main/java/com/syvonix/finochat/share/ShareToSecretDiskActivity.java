/*
 * Saves an incoming share to the net disk. Plain text goes through findUrl: a found URL is
 * resolved with getSharedUrlObservable and saved as an m.url message, otherwise the text is saved
 * as an m.text message, both serialized to JSON and passed to NetdiskService.favorite. Non-text
 * shares are uploaded with a lazily created FileUploader whose listener shows a toast for each
 * failed file and one confirmation once every file has finished. The activity finishes right after
 * the upload starts, so those toasts come from listener callbacks that arrive later.
 */
package com.syvonix.finochat.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.components.utils.gson.GsonKt;
import com.syvonix.finochat.model.share.SharedUrl;
import com.syvonix.finochat.model.space.FileReq;
import com.syvonix.finochat.model.space.UploadFile;
import com.syvonix.finochat.repository.netdisk.NetdiskService;
import com.syvonix.finochat.repository.upload.FileUploadListener;
import com.syvonix.finochat.repository.upload.FileUploader;
import com.syvonix.finochat.share.base.BaseShareActivity;
import com.syvonix.finochat.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;

import io.reactivex.functions.Consumer;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.rest.model.message.UrlInfo;
import org.gallarel.androidsdk.rest.model.message.UrlMessage;

public final class ShareToSecretDiskActivity extends BaseShareActivity {

    /**
     * Built on first use by getFileUploader, so a plain-text share never creates an uploader.
     */
    private final Lazy<FileUploader> fileUploaderLazy;
    /**
     * Number of files reported finished with status 5; compared with the item count to decide when
     * to show the single confirmation.
     */
    private int sentCount;

    public ShareToSecretDiskActivity() {

        this.fileUploaderLazy = LazyKt.lazy(new Function0<FileUploader>() {
            @NotNull
            @Override
            public FileUploader invoke() {
                return new FileUploader(ShareToSecretDiskActivity.this, null);
            }
        });
    }

    @Override
    public void handleIncomingIntent() {
        if (Intrinsics.areEqual(this.getIntent().getType(), "text/plain")) {
            this.handleTextIntent();
        } else if (this.hasSharedDataItems()) {
            this.uploadFilesToDisk();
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
        // EXTRA_TEXT is read as any object and converted with toString; a missing intent, extras
        // or extra leaves the text null, which sendText rejects.
        if (intent != null && (extras = intent.getExtras()) != null
                && (extraText = extras.get("android.intent.extra.TEXT")) != null) {
            originalText = extraText.toString();
        } else {
            originalText = null;
        }

        ReactiveXKt.asyncIO(this.findUrl(originalText)).subscribe(new Consumer<String>() {
            @Override
            public void accept(@Nullable String foundUrl) {
                // Without a URL in the shared text, the text itself is saved
                if (foundUrl == null || StringsKt.isBlank(foundUrl)) {
                    sendText(originalText);
                } else {
                    favoriteUrl(foundUrl);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable it) {
                // A findUrl error is logged, reported with the favorite_failed toast and ends the
                // activity.
                FindUrlErrorLogger.INSTANCE.logError(it);
                Toast toast = Toast.makeText(ShareToSecretDiskActivity.this, R.string.favorite_failed, Toast.LENGTH_SHORT);
                toast.show();
                ShareToSecretDiskActivity.this.finish();
            }
        });
    }

    private final void uploadFilesToDisk() {
        // Final so the listener can compare its finished count with this list's size; the same
        // list is handed to startUpload.
        final ArrayList files = this.getSharedDataItems();
        // The listener is attached before startUpload is called; progress and event callbacks are
        // left empty.
        this.getFileUploader().setListener(new FileUploadListener() {
            @Override
            public void onProgressChanged(@NotNull String fileId, int progress) {
            }

            @Override
            public void onStatusChanged(@NotNull String fileId, int status) {
                Activity activity;
                Runnable runnable;
                // 4: upload failed
                if (status == 4) {
                    // Looks up the failed file by id in the uploader's list, taking the first
                    // match or null; e.g. ids [a, b] with fileId b gives b, with fileId c gives
                    // null.
                    Iterator<UploadFile> iterator = ShareToSecretDiskActivity.this.getFileUploader().getUploadFileList().iterator();

                    UploadFile uploadFile;
                    while (true) {
                        if (iterator.hasNext()) {
                            uploadFile = iterator.next();
                            if (!Intrinsics.areEqual(uploadFile.getId(), fileId)) {
                                continue;
                            }
                            break;
                        }

                        uploadFile = null;
                        break;
                    }

                    // A missing file or a null response code falls through to the generic
                    // send_failure toast, since only response code 406 selects the storage-full
                    // toast.
                    UploadFile failedFile = uploadFile;
                    Integer rspCode;
                    if (failedFile != null) {
                        rspCode = failedFile.getRspCode();
                    } else {
                        rspCode = null;
                    }

                    // 406: no storage space left
                    if (rspCode != null && rspCode == 406) {
                        activity = ShareToSecretDiskActivity.this;
                        runnable = new Runnable() {
                            @Override
                            public final void run() {
                                Toast toast = Toast.makeText(ShareToSecretDiskActivity.this,
                                        R.string.fc_storage_is_full_tip,
                                        Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        };
                    } else {
                        activity = ShareToSecretDiskActivity.this;
                        runnable = new Runnable() {
                            @Override
                            public final void run() {
                                Toast toast = Toast.makeText(ShareToSecretDiskActivity.this,
                                        R.string.send_failure,
                                        Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        };
                    }

                    // Both toasts are posted with runOnUiThread, so they are shown on the main
                    // thread whichever thread reports the status.
                    activity.runOnUiThread(runnable);
                } else if (status == 5) {
                    // 5: upload finished; confirm once every file is done
                    ShareToSecretDiskActivity.this.sentCount = ShareToSecretDiskActivity.this.sentCount + 1;
                    // Only finished uploads count: with 3 files the count goes 1, 2, 3 and the
                    // toast shows on the third; if one of the 3 fails the count stops at 2 and no
                    // confirmation appears. A null list never shows it.
                    if (files != null && ShareToSecretDiskActivity.this.sentCount == files.size()) {
                        ShareToSecretDiskActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                Toast toast = Toast.makeText(ShareToSecretDiskActivity.this,
                                        R.string.has_sent,
                                        Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        });
                    }
                }
            }

            @Override
            public void onEventAvailable(@NotNull Event event, @NotNull ArrayList<String> roomIds) {
            }
        });
        this.getFileUploader().startUpload(files);
        // Finishes right after starting the upload without waiting for any status; the listener
        // keeps posting toasts through this activity's runOnUiThread.
        this.finish();
    }

    @SuppressLint("CheckResult")
    private final void sendText(String text) {
        // Null or blank text, e.g. only spaces, is reported with favorite_failed and finishes;
        // otherwise the text is saved as an m.text message.
        if (text == null || StringsKt.isBlank(text)) {
            Toast toast = Toast.makeText(this, R.string.favorite_failed, Toast.LENGTH_SHORT);
            toast.show();
            this.finish();
        } else {
            this.favoriteMessage(this.toTextMessage(text));
        }
    }

    @SuppressLint("CheckResult")
    private final void favoriteUrl(String text) {
        ReactiveXKt.asyncIO(this.getSharedUrlObservable(text)).subscribe(new Consumer<SharedUrl>() {
            @Override
            public void accept(@Nullable SharedUrl sharedUrl) {
                // A null SharedUrl is reported and ends the activity; a result is saved as an
                // m.url message through favoriteMessage.
                if (sharedUrl == null) {
                    Toast toast = Toast.makeText(ShareToSecretDiskActivity.this, R.string.favorite_failed, Toast.LENGTH_SHORT);
                    toast.show();
                    ShareToSecretDiskActivity.this.finish();
                } else {
                    favoriteMessage(toUrlMessage(sharedUrl));
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable it) {
                // Errors show the same toast as a null result and are also logged with the
                // ShareActivity tag before finishing.
                Toast toast = Toast.makeText(ShareToSecretDiskActivity.this, R.string.favorite_failed, Toast.LENGTH_SHORT);
                toast.show();
                Log.Companion log = Log.Companion;
                log.e("ShareActivity", "getSharedUrlObservable : " + it.getLocalizedMessage());
                ShareToSecretDiskActivity.this.finish();
            }
        });
    }

    @SuppressLint("CheckResult")
    private final void favoriteMessage(Message message) {
        // The message's own msgtype and its Gson JSON fill the first two FileReq fields; for text
        // hi the first field is m.text.
        NetdiskService.INSTANCE.favorite(this, new FileReq(message.msgtype, GsonKt.toJson(message), "", "", null));
    }

    private final FileUploader getFileUploader() {
        // The first call builds the FileUploader with this activity and null; later calls reuse
        // it.
        return this.fileUploaderLazy.getValue();
    }

    private final Message toTextMessage(String body) {
        Message message = new Message();
        message.msgtype = "m.text";
        message.body = body;
        return message;
    }

    /**
     * The description fills both body and info.description; the page URL fills url and its host
     * fills domain.
     */
    private final UrlMessage toUrlMessage(SharedUrl sharedUrl) {
        UrlMessage message = new UrlMessage();
        message.msgtype = "m.url";
        message.body = sharedUrl.getDescription();
        message.info = new UrlInfo();
        message.info.title = sharedUrl.getTitle();
        message.info.description = sharedUrl.getDescription();
        message.info.domain = Uri.parse(sharedUrl.getUrl()).getHost();
        message.info.url = sharedUrl.getUrl();
        message.info.image = sharedUrl.getImageUrl();
        message.info.source = sharedUrl.getSource();
        return message;
    }

    /**
     * Shared error logger for findUrl; it only logs, and the caller reports the failure and
     * closes the activity.
     */
    static final class FindUrlErrorLogger implements Consumer<Throwable> {
        public static final FindUrlErrorLogger INSTANCE = new FindUrlErrorLogger();

        public final void logError(Throwable it) {
            Log.Companion log = Log.Companion;
            log.e("ShareActivity", "findUrl : " + it.getLocalizedMessage());
        }

        /**
         * accept only delegates to logError, so the instance can also be passed as an RxJava error
         * Consumer; handleTextIntent calls logError directly.
         */
        @Override
        public void accept(Throwable it) {
            logError(it);
        }
    }
}

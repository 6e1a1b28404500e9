/*
 * Handles a successfully downloaded media file by uploading it again into the given room. When the
 * uploader produces the resulting media message, that message's JSON is handed to the forward
 * manager together with the source room id. The forward helper's encrypted-room branch is what
 * starts this path, and upload status is only logged through ForwardUploadListener.
 */
package com.syvonix.finochatmessage.chat.listener;

import android.app.Activity;
import android.net.Uri;

import com.syvonix.finochat.components.utils.gson.GsonKt;
import com.syvonix.finochat.model.forward.ForwardContent;
import com.syvonix.finochat.repository.upload.FileUploader;
import com.syvonix.finochat.repository.upload.SharedDataItem;
import com.syvonix.finochat.services.IForwardManager;
import com.syvonix.finochat.utils.Log;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.model.message.MediaMessage;

import com.alibaba.android.arouter.launcher.ARouter;

import io.reactivex.functions.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class DownloadForwardConsumer<T> implements Consumer<File> {

    private final Activity activity;
    private final Room room;
    private final String roomId;

    DownloadForwardConsumer(Activity activity, Room room, String roomId) {
        this.activity = activity;
        this.room = room;
        this.roomId = roomId;
    }

    @Override
    public final void accept(File it) {
        Log.Companion companion = Log.Companion;
        companion.d("ForwardOption", "download success:" + it.getAbsolutePath());
        // The uploader works against the room passed in by the forward helper, which can differ
        // from any room chosen later in the forward screen.
        FileUploader fileUploader = new FileUploader(this.activity, this.room);
        fileUploader.setStoreEvent(false);
        fileUploader.setListener(new ForwardUploadListener());
        // This callback runs when the uploader has a media message ready. The message's JSON, not
        // the original event content, is what gets forwarded, paired with the source room id, or
        // with an empty string when that id is null.
        fileUploader.setOnMessageReady(new Function1<MediaMessage, Unit>() {
            @Override
            public Unit invoke(@NotNull MediaMessage message) {
                String content = GsonKt.toJson(message);
                String msgContent = roomId == null ? "" : roomId;
                ForwardContent forwardContent = new ForwardContent(content, msgContent);
                ARouter.getInstance().navigation(IForwardManager.class).sendForward(activity, forwardContent);
                return Unit.INSTANCE;
            }
        });
        // The one downloaded file is wrapped as a single-item list of shared data, addressed by
        // its file URI.
        fileUploader.startUpload(kotlin.collections.CollectionsKt.arrayListOf(new SharedDataItem[]{new SharedDataItem(Uri.fromFile(it), null, false)}));
    }
}

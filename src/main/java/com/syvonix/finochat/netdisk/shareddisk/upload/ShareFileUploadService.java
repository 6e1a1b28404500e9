/*
 * An Android service that owns a FileUploader2 and drives it from intents. The public helpers
 * (startUpload, startUploadFile, cancelUpload, deleteUpload) each send an intent with an action
 * string and an "EXTRA_DATA" extra to this service, and onStartCommand maps each action to an
 * uploader call. onCreate builds the uploader and registers the service as its listener, so event,
 * progress and status callbacks are logged here and passed on to the single listener set through
 * setListener. A bound client gets the service object from ServiceBinder to read getUploadTasks or
 * set that listener. The stop action calls stopSelf and drops both the listener and the uploader,
 * after which the calls that depend on the uploader do nothing.
 */
package com.syvonix.finochat.netdisk.shareddisk.upload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.syvonix.finochat.model.space.UploadFile;
import com.syvonix.finochat.repository.upload.FileUploadListener;
import com.syvonix.finochat.utils.Log;

import app.upload.FileUploader2;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.model.Event;

public final class ShareFileUploadService extends Service implements FileUploadListener {
    /**
     * One binder per service instance; every onBind returns this same object.
     */
    private final ServiceBinder binder = new ServiceBinder();
    /**
     * Null before onCreate and after releaseService, which is why each use checks for null first.
     */
    private FileUploader2 uploadManager;
    /**
     * Only one forwarding target is kept; setListener replaces any earlier one.
     */
    private FileUploadListener listener;

    static {
        new Companion(null);
    }

    @Nullable
    public final List<UploadFileExtra> getUploadTasks() {
        FileUploader2 fileUploader2 = uploadManager;
        // Returns null when there is no uploader, either before onCreate or after the stop action.
        return fileUploader2 != null ? fileUploader2.getUploadList() : null;
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // TextUtils.isEmpty rejects both null and "", so unset or blank actions are ignored.
            if (!TextUtils.isEmpty(action) && action != null) {
                String emptyId = "";
                // Cases are matched on the string's hash and then confirmed with equals, so a
                // different action whose hash happens to match still reaches break without doing
                // anything.
                switch (action.hashCode()) {
                    case -1597117376:
                        if (action.equals("action.start.by.shared.data")) {
                            handleSharedDataStart(intent);
                        }
                        break;
                    case -1179537023:
                        if (action.equals("action.stop.service")) {
                            releaseService();
                        }
                        break;
                    case -1063767562:
                        if (action.equals("action.start.by.upload.file")) {
                            handleUploadFileStart(intent);
                        }
                        break;
                    case 444633150:
                        if (action.equals("action.pause")) {
                            // pausing is recognised but does nothing
                        }
                        break;
                    case 526322994:
                        if (action.equals("action.cancel")) {
                            Bundle extras = intent.getExtras();
                            if (extras != null) {
                                String uploadId = extras.getString("EXTRA_DATA");
                                // A missing id becomes "", which the isEmpty check just below then
                                // skips.
                                if (uploadId == null) {
                                    uploadId = emptyId;
                                }
                                if (!TextUtils.isEmpty(uploadId)) {
                                    FileUploader2 fileUploader2 = uploadManager;
                                    if (fileUploader2 != null) {
                                        // Cancels the upload whose id came from cancelUpload
                                        // through sendFileAction.
                                        fileUploader2.cancelUpload(uploadId);
                                    }
                                }
                            }
                        }
                        break;
                    case 558589027:
                        if (action.equals("action.delete")) {
                            Bundle extras = intent.getExtras();
                            if (extras != null) {
                                String uploadId = extras.getString("EXTRA_DATA");
                                if (uploadId == null) {
                                    uploadId = emptyId;
                                }
                                if (!TextUtils.isEmpty(uploadId)) {
                                    FileUploader2 fileUploader2 = uploadManager;
                                    if (fileUploader2 != null) {
                                        // Removes the upload whose id came from deleteUpload
                                        // through sendFileAction.
                                        fileUploader2.removeUpload(uploadId);
                                    }
                                }
                            }
                        }
                        break;
                    case 959620837:
                        if (action.equals("action.resume")) {
                            // resuming is recognised but does nothing
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // The super result gives the platform's default restart behaviour for a started service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A new uploader is made per service instance, with this service as the first argument.
        this.uploadManager = new FileUploader2(this, null, 2, null);
        FileUploader2 fileUploader2 = this.uploadManager;
        if (fileUploader2 != null) {
            // Registering the service as listener is what routes the uploader's callbacks into the
            // onEventAvailable, onProgressChanged and onStatusChanged methods below.
            fileUploader2.setListener(this);
        }
    }

    /**
     * Like the other helpers, this does no work itself; it only sends an intent through the given
     * context, and the running service instance carries it out in onStartCommand.
     */
    public final void cancelUpload(@NotNull Context context, @NotNull UploadFile uploadFile) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(uploadFile, "file");
        sendFileAction(context, uploadFile, "action.cancel");
    }

    public final void deleteUpload(@NotNull Context context, @NotNull UploadFile uploadFile) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(uploadFile, "file");
        sendFileAction(context, uploadFile, "action.delete");
    }

    public final void startUpload(@NotNull Context context, @Nullable ArrayList<ExtSharedDataItem> items) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // A null list sends nothing.
        if (items != null) {
            try {
                Intent intent = new Intent(context, ShareFileUploadService.class);
                intent.setAction("action.start.by.shared.data");
                // The list is stored as a parcelable array list under "EXTRA_DATA";
                // handleSharedDataStart reads it back under the same key, so both sides must agree
                // on it.
                intent.putExtra("EXTRA_DATA", items);
                context.startService(intent);
            } catch (Exception e) {
                // Any failure in building the intent or calling startService is logged and
                // swallowed, so the caller gets no error.
                Log.Companion.e("FileUploadService", "startUpload", e);
            }
        }
    }

    public final void startUploadFile(@NotNull Context context, @NotNull UploadFile uploadFile) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(uploadFile, "file");
        sendFileAction(context, uploadFile, "action.start.by.upload.file");
    }

    private final void sendFileAction(Context context, UploadFile uploadFile, String action) {
        if (uploadFile != null) {
            Intent intent = new Intent(context, ShareFileUploadService.class);
            intent.setAction(action);
            // Only the file's id travels in the intent; the action alone decides whether the
            // receiver cancels, deletes or retries that id.
            intent.putExtra("EXTRA_DATA", uploadFile.getId());
            context.startService(intent);
        }
    }

    private final void handleSharedDataStart(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Reads the list that startUpload stored; each element was rebuilt through
            // ExtSharedDataItem.CREATOR.
            ArrayList<ExtSharedDataItem> parcelableArrayList = extras.getParcelableArrayList("EXTRA_DATA");
            FileUploader2 fileUploader2 = uploadManager;
            if (fileUploader2 != null) {
                fileUploader2.uploadItems(parcelableArrayList);
            }
        }
    }

    private final void handleUploadFileStart(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String uploadId = extras.getString("EXTRA_DATA");
            if (!TextUtils.isEmpty(uploadId)) {
                FileUploader2 fileUploader2 = uploadManager;
                if (fileUploader2 != null) {
                    // Starting by file means retrying an upload the uploader already tracks by
                    // this id, not adding a new one.
                    fileUploader2.retryUpload(uploadId);
                }
            }
        }
    }

    private final void releaseService() {
        // stopSelf only asks the platform to stop the service; the two fields are cleared right
        // away, so callbacks arriving after this are not forwarded and later commands to this
        // instance find no uploader.
        stopSelf();
        this.listener = null;
        this.uploadManager = null;
    }

    @Override
    public void onEventAvailable(@NotNull Event event, @NotNull ArrayList<String> roomIds) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(roomIds, "roomIds");
        // Every forwarded callback is logged first, whether or not a listener is set.
        org.gallarel.androidsdk.util.Log.i("FileUploadService", "onEventAvailable(" + event + ", " + roomIds + ")");
        FileUploadListener fileUploadListener = this.listener;
        if (fileUploadListener != null) {
            fileUploadListener.onEventAvailable(event, roomIds);
        }
    }

    @Override
    public void onProgressChanged(@NotNull String fileId, int progress) {
        Intrinsics.checkParameterIsNotNull(fileId, "fileId");
        org.gallarel.androidsdk.util.Log.i("FileUploadService", "onProgressChanged(" + fileId + ", " + progress + ")");
        FileUploadListener fileUploadListener = this.listener;
        if (fileUploadListener != null) {
            fileUploadListener.onProgressChanged(fileId, progress);
        }
    }

    @Override
    public void onStatusChanged(@NotNull String fileId, int status) {
        Intrinsics.checkParameterIsNotNull(fileId, "fileId");
        // Status changes are logged at error level, while the other two callbacks log at info
        // level.
        org.gallarel.androidsdk.util.Log.e("FileUploadService", "onStatusChanged(" + fileId + ", " + status + ")");
        FileUploadListener fileUploadListener = this.listener;
        if (fileUploadListener != null) {
            fileUploadListener.onStatusChanged(fileId, status);
        }
    }

    /**
     * Passing null detaches the current listener, so callbacks are only logged.
     */
    public final void setListener(@Nullable FileUploadListener fileUploadListener) {
        this.listener = fileUploadListener;
    }

    @Override
    @Nullable
    public IBinder onBind(@NotNull Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        return this.binder;
    }

    public final class ServiceBinder extends Binder {
        @NotNull
        public final ShareFileUploadService getService() {
            // Gives in-process clients the enclosing service object, so they can call its methods
            // directly.
            return ShareFileUploadService.this;
        }

        public ServiceBinder() {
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

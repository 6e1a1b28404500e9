/*
 * Runs file uploads in an Android service that clients both bind to and start. A bound client
 * calls startUpload, pauseUpload, resumeUpload or cancelUpload, and each of these only sends an
 * intent back to this service. onStartCommand then dispatches by action to the FileUploader
 * created in onCreate. The uploader reports to this service, which logs each callback and forwards
 * it to the listener a client set with setFileUploadListener. Stopping clears both the uploader
 * and the listener, so later commands and callbacks are dropped by their null checks.
 */
package com.syvonix.finochat.repository.upload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.syvonix.finochat.model.space.UploadFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.util.Log;

public final class FileUploadService extends Service implements FileUploadListener {
    private static final String ACTION_CANCEL = "action.cancel";
    private static final String ACTION_PAUSE = "action.pause";
    private static final String ACTION_RESUME = "action.resume";
    private static final String ACTION_START_BY_SHARED_DATA = "action.start.by.shared.data";
    private static final String ACTION_START_BY_UPLOAD_FILE = "action.start.by.upload.file";
    private static final String ACTION_STOP_SERVICE = "action.stop.service";
    private static final String EXTRA_DATA = "EXTRA_DATA";
    public static final Companion Companion = new Companion();
    private static final String TAG = "FileUploadService";
    /**
     * Returned from onBind; getService hands bound clients this instance so they can call its
     * methods directly.
     */
    private final FileUploadBinder binder = new FileUploadBinder();
    private FileUploadListener fileUploadListener;
    private FileUploader fileUploader;

    public final class FileUploadBinder extends Binder {
        public FileUploadBinder() {
        }

        @NotNull
        public final FileUploadService getService() {
            return FileUploadService.this;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Lets a caller without a bound instance end the service by sending the stop action.
         */
        public final void stopService(@NotNull Context context) {
            Intent intent = new Intent(context, FileUploadService.class);
            intent.setAction(FileUploadService.ACTION_STOP_SERVICE);
            context.startService(intent);
        }
    }

    /**
     * A null file sends nothing. The file's id travels as a string extra, which the action
     * handlers below read back from EXTRA_DATA.
     */
    private final void doAction(Context context, UploadFile uploadFile, String action) {
        if (uploadFile != null) {
            Intent intent = new Intent(context, FileUploadService.class);
            intent.setAction(action);
            intent.putExtra(EXTRA_DATA, uploadFile.getId());
            context.startService(intent);
        }
    }

    /**
     * stopSelf is requested first, then both references are cleared; the null checks on
     * fileUploader turn any command that arrives afterward into a no-op.
     */
    private final void stopService() {
        stopSelf();
        this.fileUploadListener = null;
        this.fileUploader = null;
    }

    private final void uploadBySharedDataItem(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Only the shared-data start path stores a parcelable list under EXTRA_DATA; the other
            // actions store a file id string there.
            ArrayList<SharedDataItem> parcelableArrayList = extras.getParcelableArrayList(EXTRA_DATA);
            FileUploader uploader = this.fileUploader;
            if (uploader != null) {
                uploader.startUpload(parcelableArrayList);
            }
        }
    }

    private final void uploadByUploadFileId(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String string = extras.getString(EXTRA_DATA);
            if (string != null) {
                // Only a non-empty id reaches the uploader.
                if ((string.length() == 0 ? 1 : 0) == 0) {
                    FileUploader uploader = this.fileUploader;
                    if (uploader != null) {
                        uploader.startUpload(string);
                    }
                }
            }
        }
    }

    public final void cancelUpload(@NotNull Context context, @NotNull UploadFile uploadFile) {
        doAction(context, uploadFile, ACTION_CANCEL);
    }

    /**
     * Null once the service has been stopped, because stopService clears fileUploader.
     */
    @Nullable
    public final List<UploadFile> getUploadFiles() {
        FileUploader uploader = this.fileUploader;
        if (uploader != null) {
            return uploader.getUploadFileList();
        }
        return null;
    }

    @Override
    @Nullable
    public IBinder onBind(@NotNull Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The platform calls onCreate before any command or bind is served, so the uploader exists
        // by then, and this service registers itself to receive its callbacks.
        this.fileUploader = new FileUploader(this, null);
        FileUploader uploader = this.fileUploader;
        if (uploader != null) {
            uploader.setListener(this);
        }
    }

    @Override
    public void onEventAvailable(@NotNull Event event, @NotNull ArrayList<String> roomIds) {
        // Each callback is logged with its arguments before forwarding, whether or not a listener
        // is set.
        Log.i(TAG, "onEventAvailable(" + event + ", " + roomIds + ")");
        FileUploadListener listener = this.fileUploadListener;
        if (listener != null) {
            listener.onEventAvailable(event, roomIds);
        }
    }

    @Override
    public void onProgressChanged(@NotNull String fileId, int progress) {
        Log.i(TAG, "onProgressChanged(" + fileId + ", " + progress + ")");
        FileUploadListener listener = this.fileUploadListener;
        if (listener != null) {
            listener.onProgressChanged(fileId, progress);
        }
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // A null intent, which the platform passes when it restarts a sticky service, is handed
        // straight to the base class; every path returns the base class's default restart mode.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return super.onStartCommand(intent, flags, startId);
        }
        if (action != null) {
            switch (action) {
                case ACTION_START_BY_SHARED_DATA:
                    uploadBySharedDataItem(intent);
                    break;
                case ACTION_STOP_SERVICE:
                    stopService();
                    break;
                case ACTION_START_BY_UPLOAD_FILE:
                    uploadByUploadFileId(intent);
                    break;
                case ACTION_PAUSE:
                case ACTION_RESUME:
                    // pause and resume are not handled here
                    break;
                case ACTION_CANCEL:
                    // Cancel reads the id the same way uploadByUploadFileId does and ignores a
                    // missing or empty one.
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        String string = extras.getString(EXTRA_DATA);
                        if (string != null) {
                            if ((string.length() == 0 ? 1 : 0) == 0) {
                                FileUploader uploader = this.fileUploader;
                                if (uploader != null) {
                                    uploader.cancelUpload(string);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStatusChanged(@NotNull String fileId, int status) {
        Log.i(TAG, "onStatusChanged(" + fileId + ", " + status + ")");
        FileUploadListener listener = this.fileUploadListener;
        if (listener != null) {
            listener.onStatusChanged(fileId, status);
        }
    }

    public final void pauseUpload(@NotNull Context context, @NotNull UploadFile uploadFile) {
        doAction(context, uploadFile, ACTION_PAUSE);
    }

    public final void resumeUpload(@NotNull Context context, @NotNull UploadFile uploadFile) {
        doAction(context, uploadFile, ACTION_RESUME);
    }

    /**
     * Null is accepted and makes the forwarding callbacks above drop their events.
     */
    public final void setFileUploadListener(@Nullable FileUploadListener fileUploadListener) {
        this.fileUploadListener = fileUploadListener;
    }

    public final void startUpload(@NotNull Context context, @NotNull UploadFile uploadFile) {
        doAction(context, uploadFile, ACTION_START_BY_UPLOAD_FILE);
    }

    /**
     * Unlike doAction, this sends the whole list as a parcelable array extra; a null list sends
     * nothing.
     */
    public final void startUpload(@NotNull Context context, @Nullable ArrayList<SharedDataItem> items) {
        if (items != null) {
            Intent intent = new Intent(context, FileUploadService.class);
            intent.setAction(ACTION_START_BY_SHARED_DATA);
            intent.putParcelableArrayListExtra(EXTRA_DATA, items);
            context.startService(intent);
        }
    }
}

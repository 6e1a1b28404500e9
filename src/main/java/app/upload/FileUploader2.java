/*
 * Uploads shared items (images, videos and other files) to shared storage through the current
 * session's media cache, and tracks each upload until it finishes. For each item, uploadItems
 * dispatches on the MIME type and copies the content into the cache to get a local URL. The
 * upload*Content methods then build a chat message, register an UploadFileExtra in uploadFiles
 * keyed by that local URL, create a local room event when a room is set, and hand the stream to
 * uploadContent2Share. The nested listeners receive the transfer callbacks and set progress and
 * status codes on the shared entry, which also feeds the global unfinished-task count. On
 * completion they switch to the main thread, drop the entry, record the server URL and update or
 * announce the room event.
 */
package app.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.model.space.UploadFile;
import com.syvonix.finochat.netdisk.shareddisk.upload.ExtSharedDataItem;
import com.syvonix.finochat.netdisk.shareddisk.upload.UploadFileExtra;
import com.syvonix.finochat.netdisk.shareddisk.upload.UploadTaskCounter;
import com.syvonix.finochat.repository.upload.FileUploadListener;
import com.syvonix.finochat.repository.upload.ResourceUtils;
import com.syvonix.finochat.rest.RetrofitUtil;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.utility.utils.ContextKt;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.db.MXMediasCache;
import org.gallarel.androidsdk.listeners.IMXMediaUploadListener;
import org.gallarel.androidsdk.listeners.MXMediaUploadListener;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.FileMessage;
import org.gallarel.androidsdk.rest.model.message.ImageMessage;
import org.gallarel.androidsdk.rest.model.message.MediaMessage;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.rest.model.message.VideoMessage;
import org.gallarel.androidsdk.util.JsonUtils;
import org.gallarel.androidsdk.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

/**
 * One uploader serves at most one room, fixed at construction; several uploads can run at once,
 * each tracked in uploadFiles.
 */
public final class FileUploader2 {

    /**
     * Receives progress, status and event-available notifications keyed by file id; while null,
     * those updates are only applied to the UploadFile objects.
     */
    @Nullable
    private FileUploadListener listener;

    /**
     * Read through getMediaCallback by each completion handler, which passes it the final message
     * carrying the server URL; when null, no callback runs.
     */
    @Nullable
    private Function1<? super MediaMessage, Unit> mediaCallback;

    private final Context context;

    /**
     * When null, no local event is created or stored, and uploads pass a null room id to the
     * cache.
     */
    @Nullable
    private final Room room;
    /**
     * Captured once in the constructor; it is null when there is no session manager or no current
     * session, and every upload method then skips the upload call.
     */
    private final MXMediasCache mediasCache;

    /**
     * Maps a file id, which is the local path or URL of the content, to its tracking entry.
     * Entries are added when an upload starts and removed on cancel, removal or completion. A
     * failed upload keeps its entry, so retryUpload can still find it.
     */
    @NotNull
    private HashMap<String, UploadFileExtra> uploadFiles;

    /**
     * Set to true in the constructor and checked by createEvent before it stores the pending event
     * in the room.
     */
    private boolean storeOutgoingEvents;

    static {
        new Companion(null);
    }

    /**
     * Looks up the media cache from the current session once, so a session that starts or changes
     * later is not picked up by this instance.
     */
    public FileUploader2(@NotNull Context context, @Nullable Room room) {
        this.context = context;
        this.room = room;
        ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
        MXSession session = sessionManager != null ? sessionManager.getCurrentSession() : null;
        this.mediasCache = session != null ? session.getMediasCache() : null;

        this.uploadFiles = new HashMap<>();
        this.storeOutgoingEvents = true;

        Point maxSize = new Point(0, 0);
        ContextKt.screenSize(context, maxSize);

        if (maxSize.x < maxSize.y) {
            Math.round((float) maxSize.x * 0.6f);
            Math.round((float) maxSize.y * 0.4f);
        } else {
            Math.round((float) maxSize.x * 0.4f);
            Math.round((float) maxSize.y * 0.6f);
        }
    }

    /**
     * Bit 2 of the mask means the caller left out the room, so null is used in its place; for
     * example, i = 2 yields an uploader with no room even if one was passed.
     */
    public FileUploader2(Context context, Room room, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (i & 2) != 0 ? null : room);
    }

    /**
     * Returns 0 when the thumbnail path is empty or names no existing file, and 1 when there is no
     * video path or the video file is missing. Only when both files exist is a value derived from
     * their byte lengths. The caller turns this value into the share of progress given to the
     * video transfer.
     */
    private final float computeSizeRatio(String thumbnailPath, String videoPath) {
        boolean hasVideoPath = true;
        if (thumbnailPath == null || thumbnailPath.length() == 0) {
            return 0.0f;
        } else {
            if (videoPath == null || videoPath.length() == 0) {
                hasVideoPath = false;
            }
            if (!hasVideoPath) {
                return 1.0f;
            } else {
                File thumbnailFile = new File(thumbnailPath);
                File videoFile = new File(videoPath);
                if (!thumbnailFile.exists()) {
                    return 0.0f;
                } else {
                    if (videoFile.exists()) {
                        return Math.min(1L, thumbnailFile.length() / (thumbnailFile.length() + videoFile.length()));
                    } else {
                        return 1.0f;
                    }
                }
            }
        }
    }

    /**
     * Collects the item's file name, size, disk type and group id and name as string metadata; it
     * is sent with the upload and stored in the tracking entry so that a retry can resend it.
     */
    private final HashMap<String, String> buildExtraInfo(ExtSharedDataItem item) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("fileName", item.getSharedDataItem().getFileName(context));
        extra.put("fileSize", String.valueOf(item.getSharedDataItem().getFileSize(context)));
        extra.put("netdiskType", item.getNetDiskType().getType());
        extra.put("group", item.getGroup().getId());
        extra.put("groupName", item.getGroup().getName());
        return extra;
    }

    /**
     * Returns null when there is no room. Otherwise the event is built with the current user id,
     * which can be null if no session exists, and the room id.
     */
    private final Event createEvent(Message message) {
        Event event = null;
        Room room = this.room;
        if (room != null) {
            MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
            event = new Event(
                    message,
                    session != null ? session.getMyUserId() : null,
                    room.getRoomId()
            );

            // The pending event is stored and the store committed right away, so the outgoing
            // message is persisted before the slower upload completes.
            if (storeOutgoingEvents) {
                room.storeOutgoingEvent(event);
                MXSession currentSession = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
                if (currentSession != null) {
                    MXDataHandler dataHandler = currentSession.getDataHandler();
                    if (dataHandler != null) {
                        IMXStore store = dataHandler.getStore();
                        if (store != null) {
                            store.commit();
                        }
                    }
                }
            }
        }
        return event;
    }

    /**
     * Marks the pending event as undeliverable, then shows the server's message, or the default
     * upload-error string when there is none, as a long toast. Failures in that subscription go to
     * UploadErrorLogger.
     */
    @SuppressLint("CheckResult")
    private final void showUploadError(int rspCode, String message, Event event) {
        event.mSentState = Event.SentState.UNDELIVERABLE;
        ReactiveXKt.asyncIO(Single.just(event)).subscribe((Consumer<Event>) (it) -> {
                    Toast.makeText(context, message != null ? message : context.getString(R.string.file_upload_error), Toast.LENGTH_LONG).show();
                },
                UploadErrorLogger.INSTANCE
        );
    }

    /**
     * Stores the progress on the file first, then reports the stored value to the listener under
     * the file's id.
     */
    private final void updateProgress(UploadFile uploadFile, int progress) {
        uploadFile.setProgress(progress);
        FileUploadListener listener = this.listener;
        if (listener != null) {
            listener.onProgressChanged(uploadFile.getId(), uploadFile.getProgress());
        }
    }

    /**
     * Bit 8 of the mask forces isSecretKey to false; every call in this class passes 8, so those
     * uploads never carry the secret-key flag.
     */
    public static void uploadFileContent$default(
            FileUploader2 uploader,
            String title,
            String path,
            String mimeType,
            boolean isSecretKey,
            String namespace,
            HashMap<String, String> extra,
            int i,
            Object o
    ) {
        if (!((i & 8) == 0)) {
            isSecretKey = false;
        }
        uploader.uploadFileContent(title, path, mimeType, isSecretKey, namespace, extra);
    }

    /**
     * Parses the thumbnail path and checks that its file can be opened before starting; a parse or
     * open failure is logged and the upload is abandoned. The progress share handed on is 1 -
     * portion, so a portion of 0.25 gives the video transfer 0.75 of the bar.
     */
    private final void uploadVideoFile(
            String title,
            String thumbnailPath,
            String thumbnailMimeType,
            String videoUrl,
            String mimeType,
            float portion,
            String nameSpace,
            HashMap<String, String> extraInfo
    ) {
        Uri uri;

        try {
            uri = Uri.parse(thumbnailPath);
        } catch (Exception e) {
            Log.e("FileUploader", "uploadVideoContent failed with " + e.getLocalizedMessage());
            uri = null;
        }

        // the thumbnail file has to be readable before the video is uploaded
        try {
            new FileInputStream(new File(uri != null ? uri.getPath() : null));
        } catch (Exception e) {
            Log.e("FileUploader", "uploadVideoContent : media parsing failed " + e.getLocalizedMessage());
            return;
        }

        this.uploadVideoContent(title, videoUrl, "", thumbnailMimeType, videoUrl, mimeType, 1 - portion, nameSpace, extraInfo);
    }

    /**
     * Builds a VideoMessage with size and thumbnail info, opens the local video as the upload
     * stream, and reuses or creates the tracking entry. It then creates an optional SENDING event
     * and starts the shared upload with a VideoUploadListener that owns the stream from then on.
     */
    private final void uploadVideoContent(
            String title,
            String thumbnailSource,
            String thumbAbsPath,
            String thumbnailMimeType,
            String url,
            String mimeType,
            float portionOfContent,
            String nameSpace,
            HashMap<String, String> extraInfo
    ) {
        try {
            VideoMessage videoMessage = new VideoMessage();
            videoMessage.body = title;
            videoMessage.url = url;
            Uri origUri;
            try {
                origUri = Uri.parse(url);
                Uri thumbnailUri = Uri.parse(thumbnailSource);
                // The -1L passed here is forwarded unchanged as the last argument of
                // fillVideoInfo.
                Room.fillVideoInfo(context, videoMessage, origUri, mimeType, thumbnailUri, thumbnailMimeType, -1L);

                // The body falls back to the last path segment of the video URI when no title was
                // given.
                if (videoMessage.body == null) {
                    videoMessage.body = origUri != null ? origUri.getLastPathSegment() : null;
                }

                videoMessage.info.thumbnail_url = thumbAbsPath;
            } catch (Exception e) {
                Log.e("FileUploader", "uploadVideoContent failed with " + e.getLocalizedMessage());
                return;
            }

            // Held in an ObjectRef so that the listener closes the same stream when the upload
            // completes.
            ObjectRef iStream = new ObjectRef();
            iStream.element = null;
            try {
                // A path that cannot be opened aborts the upload before any tracking entry or
                // event exists, so nothing is left to clean up.
                iStream.element = new FileInputStream(new File(origUri != null ? origUri.getPath() : null));
            } catch (Exception e) {
                Log.e("FileUploader", "uploadVideoContent : media parsing failed " + e.getLocalizedMessage());
                InputStream openedStream = (InputStream) iStream.element;
                if (openedStream != null) {
                    openedStream.close();
                }

                return;
            }

            // An existing entry for this URL, as on a retry, is reused so it keeps its extra info;
            // otherwise a new UploadFile is created with id and url both set to the local URL and
            // status and progress 0.
            ObjectRef uploadFileItem = new ObjectRef();
            uploadFileItem.element = uploadFiles.get(url);
            if (((UploadFileExtra) uploadFileItem.element) == null) {
                UploadFile uploadFile = new UploadFile(url != null ? url : "", title != null ? title : "", url != null ? url : "", mimeType != null ? mimeType : "", false, 0, 0, null, null
                );
                uploadFileItem.element = new UploadFileExtra(uploadFile, extraInfo);
                uploadFiles.put(((UploadFileExtra) uploadFileItem.element).getFile().getId(), (UploadFileExtra) uploadFileItem.element);
            }

            // The event is created only when a room is set, and is marked SENDING until a listener
            // marks it otherwise.
            Event event = hasRoom() ? createEvent(videoMessage) : null;
            if (event != null) {
                event.mSentState = Event.SentState.SENDING;
            }

            // Without a media cache no transfer starts, so no listener callback follows for this
            // entry.
            if (null != this.mediasCache) {
                // The serialized message travels with the upload as its content description, with
                // message type m.video and the room id when a room is set.
                this.mediasCache.uploadContent2Share((InputStream) iStream.element,
                        title,
                        mimeType,
                        url,
                        RetrofitUtil.PREFIX,
                        "m.video",
                        this.room != null ? room.getRoomId() : null, (new Gson()).toJson(videoMessage),
                        false,
                        nameSpace != null ? nameSpace : "",
                        extraInfo,
                        new VideoUploadListener(
                                this,
                                uploadFileItem,
                                portionOfContent,
                                event,
                                url,
                                mimeType,
                                videoMessage,
                                thumbAbsPath,
                                iStream
                        ));
            }
        } catch (Throwable t) {
            // Rethrows checked exceptions, such as an IOException from close(), without wrapping
            // them.
            throw sneakyThrow(t);
        }
    }

    /**
     * A null namespace throws before anything else runs; the callers in this class always pass a
     * non-null value.
     */
    private final void uploadVideoFromPaths(
            String title,
            String thumbnailPath,
            String thumbnailMimeType,
            String videoUrl,
            String mimeType,
            String nameSpace,
            HashMap<String, String> extraInfo
    ) {
        float ratio = this.computeSizeRatio(thumbnailPath, videoUrl);
        if (nameSpace == null) {
            throw new NullPointerException();
        }
        this.uploadVideoFile(title, thumbnailPath, thumbnailMimeType, videoUrl, mimeType, ratio, nameSpace, extraInfo);
    }

    /**
     * A null thumbnail path sends the content as a plain file; otherwise it goes down the video
     * path with a JPEG thumbnail. As a result, a video whose thumbnail could not be made is
     * uploaded as a generic file.
     */
    private final void uploadMediaInternal(String title, String path, String videoThumbnailPath, String mimeType, String nameSpace, HashMap<String, String> extraInfo) {
        if (videoThumbnailPath == null) {
            uploadFileContent$default(this, title, path, mimeType, false, nameSpace, extraInfo, 8, null);
        } else {
            this.uploadVideoFromPaths(title, videoThumbnailPath, "image/jpeg", path, mimeType, nameSpace, extraInfo);
        }
    }

    /**
     * A null URL, for example when the media cache was missing and saveMedia was never called,
     * ends the upload with no entry created. A null namespace is replaced by an empty string.
     */
    private final void uploadFromUrl(String title, String url, String mimeType, String nameSpace, HashMap<String, String> extraInfo) {
        if (url == null) {
            return;
        }
        this.uploadImage(url, title, mimeType, nameSpace == null ? "" : nameSpace, extraInfo);
    }

    /**
     * The argument order changes here: the URL comes first and the title, used as the image tag,
     * second.
     */
    private final void uploadImage(String imageUrl, String imageTag, String mimeType, String nameSpace, HashMap<String, String> extraInfo) {
        uploadImageContent(imageUrl, imageTag, mimeType, nameSpace, extraInfo);
    }

    /**
     * Works like uploadVideoContent but for images. It opens the local file, fills in image info,
     * picks a body text, reuses or creates the tracking entry, and starts the upload with an
     * ImageUploadListener. The stream is opened before the info is filled, so a failure in
     * fillImageInfo closes it before returning.
     */
    private final void uploadImageContent(
            String url,
            String tag,
            String mimeType,
            String nameSpace,
            HashMap<String, String> params
    ) {
        try {
            ObjectRef stream = new ObjectRef();
            stream.element = null;
            ImageMessage imgMessage = new ImageMessage();
            imgMessage.url = url;
            imgMessage.body = tag;

            try {
                Uri imgUri = Uri.parse(url);
                String path = imgUri.getPath();
                File imgFile = new File(path);

                stream.element = new FileInputStream(imgFile);

                // Image info is filled only when the message has none yet.
                if (null == imgMessage.info) {
                    Room.fillImageInfo(context, imgMessage, imgUri, mimeType);
                }

                // An empty tag falls back to the file's last path segment, and if that is empty
                // too, to the literal text Image.
                CharSequence body = imgMessage.body;
                if (body == null || body.length() == 0) {
                    imgMessage.body = imgUri.getLastPathSegment();
                }
            } catch (Exception e) {
                Log.e("FileUploader", "uploadImageContent failed with " + e.getMessage());
                InputStream openedStream = (InputStream) stream.element;
                if (openedStream != null) {
                    openedStream.close();
                }

                return;
            }

            if (TextUtils.isEmpty(imgMessage.body)) {
                imgMessage.body = "Image";
            }

            // Reuses an existing entry for this URL, which keeps a retried image's status history
            // and extra info.
            ObjectRef uploadFileItem = new ObjectRef();
            uploadFileItem.element = this.uploadFiles.get(url);
            if (((UploadFileExtra) uploadFileItem.element) == null) {
                UploadFile uploadFile = new UploadFile(url != null ? url : "",
                        tag != null ? tag : "",
                        url != null ? url : "",
                        mimeType != null ? mimeType : "", false, 0, 0, null, null
                );
                uploadFileItem.element = new UploadFileExtra(uploadFile, params);
                this.uploadFiles.put(((UploadFileExtra) uploadFileItem.element).getFile().getId(), (UploadFileExtra) uploadFileItem.element);
            }

            Event event = hasRoom() ? createEvent(imgMessage) : null;
            if (event != null) {
                event.mSentState = Event.SentState.SENDING;
            }

            if (null != this.mediasCache) {
                // The title sent with the upload is the final message body, so it may be the path
                // segment or Image rather than the given tag.
                mediasCache.uploadContent2Share(
                        (InputStream) stream.element,
                        imgMessage.body,
                        mimeType,
                        url,
                        RetrofitUtil.PREFIX,
                        "m.image",
                        this.room != null ? room.getRoomId() : null,
                        (new Gson()).toJson(imgMessage), false,
                        nameSpace != null ? nameSpace : "",
                        params,
                        new ImageUploadListener(
                                this,
                                uploadFileItem,
                                event,
                                url,
                                mimeType,
                                imgMessage,
                                stream
                        )
                );
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Makes a small frame from the video at the local path and saves it through the media cache.
     * It returns the saved path, or null when the URL is empty, there is no cache, or creating or
     * saving the frame throws.
     */
    private final String getVideoThumbnailUrl(String url) {
        if (url != null && !url.isEmpty()) {
            String thumbnailPath = null;
            try {
                Uri uri = Uri.parse(url);
                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
                if (this.mediasCache != null) {
                    thumbnailPath = mediasCache.saveBitmap(thumbnail, null);
                }
            } catch (Exception ex) {
                Log.e("FileUploader", "getVideoThumbnailUrl failed with " + ex.getLocalizedMessage());
            }

            return thumbnailPath;
        } else {
            return null;
        }
    }

    /**
     * Copies the shared content into the media cache to get a local URL, then closes the source
     * resource before the upload starts, because the cache holds its own copy. In the file name,
     * &, = and % are replaced with underscores, so a&b=1%.jpg becomes a_b_1_.jpg.
     */
    private final void uploadImageItem(ExtSharedDataItem item) {
        String mimeType = item.getSharedDataItem().getMimeType(context);
        ResourceUtils.Resource resource = ResourceUtils.openResource(context, item.getSharedDataItem().getUri(), mimeType);

        String url = null;
        if (mediasCache != null) {
            url = mediasCache.saveMedia(resource != null ? resource.mContentStream : null, null, mimeType);
        }

        if (resource != null) {
            resource.close();
        }

        // A null namespace becomes an empty string, so later steps never see null here.
        String nameSpace = item.getSharedDataItem().getNameSpace();
        if (nameSpace == null) {
            nameSpace = "";
        }

        String fileName = item.getSharedDataItem().getFileName(context);
        uploadFromUrl(StringsKt.replace(
                StringsKt.replace(StringsKt.replace(fileName, "&", "_", false),
                        "=", "_", false),
                "%", "_", false),
                url, mimeType, nameSpace, this.buildExtraInfo(item)
        );
    }

    /**
     * Saves the video into the cache, tries to make a thumbnail from the saved copy, and hands
     * both to uploadMediaInternal. Any exception, including one from closing the resource, skips
     * this item without further notice.
     */
    private final void uploadVideoItem(ExtSharedDataItem item) {
        try {
            String mimeType = item.getSharedDataItem().getMimeType(context);

            String fileName = item.getSharedDataItem().getFileName(context);
            String title = StringsKt.replace(StringsKt.replace(StringsKt.replace(fileName, "&", "_", false), "=", "_", false), "%", "_", false);
            ResourceUtils.Resource resource = ResourceUtils.openResource(context, item.getSharedDataItem().getUri(), mimeType);

            String url = null;
            if (null != mediasCache) {
                url = mediasCache.saveMedia(resource != null ? resource.mContentStream : null, null, mimeType);
            }

            // When url is null because the cache is missing, this returns null as well.
            String videoThumbnail = getVideoThumbnailUrl(url);
            String nameSpace = item.getSharedDataItem().getNameSpace();
            if (nameSpace == null) {
                nameSpace = "";
            }

            uploadMediaInternal(title, url, videoThumbnail, mimeType, nameSpace, this.buildExtraInfo(item));
            // The resource is closed only after the upload has been handed off, since by then the
            // cache copy is read rather than the source.
            if (resource != null) {
                resource.close();
            }
        } catch (Exception e) {
            // a failing item is skipped silently
        }
    }

    /**
     * Status codes set in this class are 1 on start, 3 on cancel or removal, 4 on error and 5 on
     * completion. After notifying the listener, this counts every tracked entry whose status is
     * not 5 and publishes that number as the global count of running tasks.
     */
    private final void updateStatus(UploadFile uploadFile, int status) {
        uploadFile.setStatus(status);
        FileUploadListener listener = this.listener;
        if (listener != null) {
            listener.onStatusChanged(uploadFile.getId(), uploadFile.getStatus());
        }

        // The count is rebuilt from the map on every call, so an entry removed before the call is
        // no longer counted.
        UploadTaskCounter counter = UploadTaskCounter.instance;
        List<UploadFileExtra> unfinished = new ArrayList<>();
        for (UploadFileExtra extra : this.getUploadList()) {
            // status 5 marks a finished upload
            if (extra.getFile().getStatus() != 5) {
                unfinished.add(extra);
            }
        }

        counter.setGoingTaskCount(unfinished.size());
    }

    /**
     * Dispatches by MIME prefix, and a null MIME type falls through to the plain-file path.
     * Exceptions are swallowed so that one bad item does not stop uploadItems from processing the
     * rest.
     */
    private final void uploadItem(ExtSharedDataItem item) {
        try {
            String mimeType = item.getSharedDataItem().getMimeType(context);
            if (mimeType != null ? StringsKt.startsWith(mimeType, "image/", false) : false) {
                uploadImageItem(item);
            } else if (mimeType != null ? StringsKt.startsWith(mimeType, "video/", false) : false) {
                uploadVideoItem(item);
            } else {
                uploadFileItem(item);
            }
        } catch (Exception e) {
            // a failing item is skipped silently
        }
    }

    /**
     * Has no local try block, so failures here reach the catch in uploadItem. A missing cache
     * gives a null URL, which fails the upload inside uploadFileContent.
     */
    private final void uploadFileItem(ExtSharedDataItem item) {
        String mimeType = item.getSharedDataItem().getMimeType(context);
        String fileName = item.getSharedDataItem().getFileName(context);
        String title = StringsKt.replace(StringsKt.replace(StringsKt.replace(fileName, "&", "_", false),
        "=", "_", false), "%", "_", false);
        ResourceUtils.Resource resource = ResourceUtils.openResource(context, item.getSharedDataItem().getUri(), mimeType);
        String url = mediasCache != null ? mediasCache.saveMedia(resource != null ? resource.mContentStream : null, null, mimeType) : null;
        String nameSpace = item.getSharedDataItem().getNameSpace();
        if (nameSpace == null) {
            nameSpace = "";
        }

        uploadFileContent$default(this, title, url, mimeType, false, nameSpace, buildExtraInfo(item), 8, null);
        if (resource != null) {
            resource.close();
        }
    }

    /**
     * Decides whether upload methods create a room event and whether completion handlers update
     * and announce one.
     */
    private final boolean hasRoom() {
        return this.room != null;
    }

    @Nullable
    public final FileUploadListener getListener() {
        return this.listener;
    }

    public final void setListener(@Nullable FileUploadListener value) {
        this.listener = value;
    }

    /**
     * Unknown ids are ignored. The cache transfer is cancelled first, and the entry is then
     * removed before the status is set to 3, so the recount in updateStatus already leaves it out.
     */
    public final void cancelUpload(@NotNull String fileId) {
        UploadFileExtra item = uploadFiles.get(fileId);
        if (item != null) {
            UploadFile file = item.getFile();
            if (file != null) {

                if (mediasCache != null) {
                    mediasCache.cancelUpload(file.getId());
                }

                uploadFiles.remove(fileId);
                updateStatus(file, 3);
            }
        }

    }

    /**
     * Public entry point for generic files; path must be a local file URI or path. Unlike the
     * image and video paths, it always puts a fresh entry, replacing any earlier one under the
     * same path. It then creates the optional event and starts the upload with a
     * FileMediaUploadListener.
     */
    public final void uploadFileContent(@Nullable String title,
                                        @Nullable String path,
                                        @Nullable String mimeType,
                                        boolean isSecretKey,
                                        @Nullable String nameSpace,
                                        @NotNull HashMap<String, String> extraInfo
    ) {
        try {
            Uri uri = Uri.parse(path);
            String uriPath = uri.getPath();

            ObjectRef stream = new ObjectRef();
            stream.element = null;

            FileMessage fileMessage = new FileMessage();
            fileMessage.url = path;
            fileMessage.body = title;

            try {
                // fillFileInfo runs before the stream is opened, and also sets the msgtype sent
                // with the upload.
                Room.fillFileInfo(context, fileMessage, uri, mimeType);

                // A null title falls back to the last path segment.
                if (fileMessage.body == null) {
                    fileMessage.body = uri.getLastPathSegment();
                }

                stream.element = new FileInputStream(new File(uriPath));
            } catch (Exception ex) {
                Log.e("FileUploader", "uploadFileContent failed with " + ex.getLocalizedMessage());
                InputStream openedStream = (InputStream) stream.element;
                if (openedStream != null) {
                    openedStream.close();
                }

                return;
            }

            // The id and url are both the given path, which is the key that cancelUpload,
            // removeUpload and retryUpload expect.
            String id = path != null ? path : "";
            String name = title != null ? title : "";
            String url = path != null ? path : "";
            String types = mimeType != null ? mimeType : "";
            UploadFile file = new UploadFile(id, name, url, types, false, 0, 0, null, null);

            this.uploadFiles.put(file.getId(), new UploadFileExtra(file, extraInfo));
            Event event = this.hasRoom() ? createEvent(fileMessage) : null;
            if (event != null) {
                event.mSentState = Event.SentState.SENDING;
            }

            // The message is turned into a JSON tree so the isSecretKey flag can be added before
            // it is serialized for upload.
            JsonElement messageJSON = (new Gson()).toJsonTree(fileMessage);
            if (isSecretKey) {
                messageJSON.getAsJsonObject().addProperty("isSecretKey", true);
            }

            if (null != this.mediasCache) {
                mediasCache.uploadContent2Share(
                        (InputStream) stream.element,
                        title,
                        mimeType,
                        path,
                        RetrofitUtil.PREFIX,
                        fileMessage.msgtype,
                        this.room != null ? room.getRoomId() : null, (new Gson()).toJson(messageJSON),
                        false,
                        nameSpace != null ? nameSpace : "",
                        extraInfo,
                        new FileMediaUploadListener(
                                this,
                                file,
                                event,
                                path,
                                mimeType,
                                fileMessage,
                                stream
                        )
                );
            }

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Processes each item in order on the calling thread; a null or empty list does nothing.
     */
    public final void uploadItems(@Nullable ArrayList<ExtSharedDataItem> items) {
        if (items != null && !items.isEmpty()) {
            for (ExtSharedDataItem item : items) {
                this.uploadItem(item);
            }
        }
    }

    @Nullable
    public final Function1<MediaMessage, Unit> getMediaCallback() {
        return (Function1<MediaMessage, Unit>) this.mediaCallback;
    }

    /**
     * Removes tracking and reports status 3 like cancelUpload, but leaves the cache transfer
     * running, so its listener can still report for the file.
     */
    public final void removeUpload(@NotNull String fileId) {
        UploadFileExtra item = uploadFiles.get(fileId);
        if (item != null) {
            UploadFile file = item.getFile();
            if (file != null) {
                this.uploadFiles.remove(fileId);
                this.updateStatus(file, 3);
            }
        }

    }

    /**
     * Returns a snapshot copy, so changes to the map after this call do not show up in the
     * returned list.
     */
    @NotNull
    public final List<UploadFileExtra> getUploadList() {
        Collection<UploadFileExtra> values = this.uploadFiles.values();
        return CollectionsKt.toList(values);
    }

    /**
     * Unknown ids are ignored. The upload is dispatched again by the stored MIME type, reusing the
     * stored name, id as local path, and extra info, but with an empty namespace. The image path
     * keeps the existing entry object, while the plain-file path replaces it.
     */
    public final void retryUpload(@NotNull String fileId) {
        UploadFileExtra item = uploadFiles.get(fileId);
        if (item != null) {
            if (StringsKt.startsWith(item.getFile().getMimeType(), "image/", false)) {
                this.uploadFromUrl(item.getFile().getName(), item.getFile().getId(), item.getFile().getMimeType(), "", item.getExtra());
            } else if (StringsKt.startsWith(item.getFile().getMimeType(), "video/", false)) {
                this.uploadMediaInternal(item.getFile().getName(), item.getFile().getId(), item.getFile().getUrl(), item.getFile().getMimeType(), "", item.getExtra());
            } else {
                this.uploadFileContent(item.getFile().getName(), item.getFile().getId(), item.getFile().getMimeType(), false, "", item.getExtra());
            }
        }

    }

    /**
     * Returns the live map itself, so changes made through it directly affect tracking and the
     * task count.
     */
    @NotNull
    public final HashMap<String, UploadFileExtra> getUploadFiles() {
        return this.uploadFiles;
    }

    // rethrows checked exceptions (e.g. from closing streams) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Shared error consumer for the toast subscription in showUploadError; it only logs.
     */
    static final class UploadErrorLogger<T> implements Consumer<Throwable> {

        public static final UploadErrorLogger INSTANCE = new UploadErrorLogger<>();

        @Override
        public final void accept(Throwable it) {
            Log.e("FileUploader", it.getLocalizedMessage());
        }

    }

    /**
     * Receives cache callbacks for one image upload. fileRef is the same holder filled in
     * uploadImageContent, so status and progress land on the tracked entry, and stream is closed
     * once completion handling is done.
     */
    public static final class ImageUploadListener extends MXMediaUploadListener {
        final FileUploader2 uploader;
        final ObjectRef fileRef;
        final Event event;
        final String url;
        final String mimeType;
        final ImageMessage message;
        final ObjectRef stream;

        ImageUploadListener(
                FileUploader2 uploader,
                ObjectRef fileRef,
                Event event,
                String url,
                String mimeType,
                ImageMessage imgMessage,
                ObjectRef stream
        ) {
            this.uploader = uploader;
            this.fileRef = fileRef;
            this.event = event;
            this.url = url;
            this.mimeType = mimeType;
            this.message = imgMessage;
            this.stream = stream;
        }

        /**
         * A cancel reported by the cache only sets status 3; the entry stays in the map.
         */
        @Override
        public void onUploadCancel(@Nullable String uploadId) {
            uploader.updateStatus(((UploadFileExtra) this.fileRef.element).getFile(), 3);
        }

        /**
         * Completion work moves to the Android main thread; errors thrown there go to
         * ImageUploadErrorLogger and not to the caller.
         */
        @Override
        @SuppressLint("CheckResult")
        public void onUploadComplete(@Nullable String uploadId, @Nullable String serverUrl) {
            Observable.just(uploader.context)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ImageUploadCompleteHandler(this, serverUrl), ImageUploadErrorLogger.INSTANCE);
        }

        /**
         * Records the server error code on the file and sets status 4, leaving the entry in place
         * for retryUpload. A toast appears only when a room event exists.
         */
        @Override
        public void onUploadError(@Nullable String uploadId, int serverErrorCode, @Nullable String serverErrorMessage) {
            ((UploadFileExtra) this.fileRef.element).getFile().setRspCode(serverErrorCode);
            this.uploader.updateStatus(((UploadFileExtra) this.fileRef.element).getFile(), 4);
            if (this.event != null) {
                this.uploader.showUploadError(serverErrorCode, serverErrorMessage, event);
            }

        }

        /**
         * Null stats re-report the current progress instead of resetting it.
         */
        @Override
        public void onUploadProgress(@Nullable String uploadId, @Nullable IMXMediaUploadListener.UploadStats anUploadStats) {
            super.onUploadProgress(uploadId, anUploadStats);
            uploader.updateProgress(((UploadFileExtra) fileRef.element).getFile(), anUploadStats != null ? anUploadStats.mProgress : ((UploadFileExtra) fileRef.element).getFile().getProgress());
        }

        @Override
        public void onUploadStart(@Nullable String uploadId) {
            this.uploader.updateStatus(((UploadFileExtra) this.fileRef.element).getFile(), 1);
        }

        /**
         * Runs on the main thread after success. It stores the server URL as the file's disk id,
         * forces progress to 100, sets status 5 and only then removes the entry. It then maps the
         * server URL to the local copy in the cache and points the message at the server URL.
         */
        static final class ImageUploadCompleteHandler<T> implements Consumer<Context> {
            final ImageUploadListener owner;
            final String contentUrl;

            ImageUploadCompleteHandler(ImageUploadListener owner, String contentUrl) {
                this.owner = owner;
                this.contentUrl = contentUrl;
            }

            @Override
            public final void accept(Context it) throws IOException {
                ((UploadFileExtra) owner.fileRef.element).getFile().setNetdiskID(this.contentUrl);
                owner.uploader.updateProgress(((UploadFileExtra) owner.fileRef.element).getFile(), 100);
                owner.uploader.updateStatus(((UploadFileExtra) owner.fileRef.element).getFile(), 5);
                owner.uploader.getUploadFiles().remove(((UploadFileExtra) owner.fileRef.element).getFile().getId());
                MXMediasCache cache = owner.uploader.mediasCache;
                cache.saveFileMediaForUrl(this.contentUrl, owner.url, owner.mimeType);
                owner.message.url = this.contentUrl;
                Function1<MediaMessage, Unit> callback = owner.uploader.getMediaCallback();
                if (callback != null) {
                    callback.invoke(owner.message);
                }

                // With a room and an event, the event content is replaced by the final message,
                // the room's events are flushed to the store, and the listener is told the event
                // is ready in that room, with an empty id when the room id is null.
                if (owner.uploader.hasRoom()) {
                    Event event1 = owner.event;
                    if (null != event1) {
                        event1.updateContent(JsonUtils.toJson(owner.message));
                        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
                        if (session != null) {
                            MXDataHandler dataHandler = session.getDataHandler();
                            if (dataHandler != null) {
                                IMXStore store = dataHandler.getStore();
                                if (store != null) {
                                    Room room = owner.uploader.room;
                                    store.flushRoomEvents(room != null ? room.getRoomId() : null);
                                }
                            }
                        }
                        FileUploadListener listener = owner.uploader.getListener();
                        if (listener != null) {
                            Room room = owner.uploader.room;
                            String roomId = room != null ? room.getRoomId() : null;
                            if (roomId == null) {
                                roomId = "";
                            }
                            listener.onEventAvailable(owner.event, CollectionsKt.arrayListOf(new String[]{roomId}));
                        }
                    }
                }

                ((InputStream) owner.stream.element).close();
            }
        }

        /**
         * Logs failures thrown while completion is handled on the main thread.
         */
        static final class ImageUploadErrorLogger<T> implements Consumer<Throwable> {
            public static final ImageUploadErrorLogger INSTANCE = new ImageUploadErrorLogger();

            @Override
            public final void accept(Throwable it) {
                Log.e("FileUploader", it.getLocalizedMessage());
            }
        }
    }

    /**
     * Same role as ImageUploadListener for generic files, but it holds the UploadFile directly,
     * because uploadFileContent always creates a new one.
     */
    public static final class FileMediaUploadListener extends MXMediaUploadListener {
        final FileUploader2 uploader;
        final UploadFile file;
        final Event event;
        final String url;
        final String mimeType;
        final FileMessage message;
        final ObjectRef stream;

        FileMediaUploadListener(
                FileUploader2 uploader,
                UploadFile file,
                Event event,
                String url,
                String mimeType,
                FileMessage
                fileMessage,
                ObjectRef stream
        ) {
            this.uploader = uploader;
            this.file = file;
            this.event = event;
            this.url = url;
            this.mimeType = mimeType;
            this.message = fileMessage;
            this.stream = stream;
        }

        @Override
        public void onUploadCancel(@Nullable String uploadId) {
            this.uploader.updateStatus(this.file, 3);
        }

        @Override
        @SuppressLint("CheckResult")
        public void onUploadComplete(@Nullable String uploadId, @Nullable String serverUrl) {
            Observable.just(uploader.context)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new FileUploadCompleteHandler(this, serverUrl),
                            FileUploadErrorLogger.INSTANCE
                    );
        }

        /**
         * Sets status 4 and records the code, keeping the entry for a retry; the error toast needs
         * an event.
         */
        @Override
        public void onUploadError(@Nullable String uploadId, int serverErrorCode, @Nullable String serverErrorMessage) {
            this.file.setRspCode(serverErrorCode);
            this.uploader.updateStatus(this.file, 4);
            if (this.event != null) {
                this.uploader.showUploadError(serverErrorCode, serverErrorMessage, this.event);
            }

        }

        /**
         * Progress is passed through unscaled, and null stats keep the current value.
         */
        @Override
        public void onUploadProgress(@Nullable String uploadId, @Nullable IMXMediaUploadListener.UploadStats anUploadStats) {
            super.onUploadProgress(uploadId, anUploadStats);
            this.uploader.updateProgress(this.file, anUploadStats != null ? anUploadStats.mProgress : this.file.getProgress());
        }

        @Override
        public void onUploadStart(@Nullable String uploadId) {
            this.uploader.updateStatus(this.file, 1);
        }

        /**
         * Same ordered steps as the image handler: disk id, progress 100, status 5, removal, cache
         * mapping, message URL, callback, then room event update and stream close. It also logs
         * the server URL at debug level.
         */
        static final class FileUploadCompleteHandler<T> implements Consumer<Context> {
            final FileMediaUploadListener owner;
            final String contentUrl;

            FileUploadCompleteHandler(FileMediaUploadListener owner, String contentUrl) {
                this.owner = owner;
                this.contentUrl = contentUrl;
            }

            @Override
            public final void accept(Context it) throws IOException {
                this.owner.file.setNetdiskID(this.contentUrl);
                owner.uploader.updateProgress(owner.file, 100);
                owner.uploader.updateStatus(owner.file, 5);
                owner.uploader.getUploadFiles().remove(owner.file.getId());
                MXMediasCache cache = owner.uploader.mediasCache;
                cache.saveFileMediaForUrl(this.contentUrl, owner.url, owner.mimeType);
                Log.d("FileUploader", "Uploaded to " + this.contentUrl);
                owner.message.url = this.contentUrl;
                Function1<MediaMessage, Unit> callback = owner.uploader.getMediaCallback();
                if (callback != null) {
                    callback.invoke(owner.message);
                }

                if (owner.uploader.hasRoom()) {
                    Event event1 = owner.event;
                    if (null != event1) {
                        event1.updateContent(JsonUtils.toJson(owner.message));
                        MXSession session = ServiceFactory.getInstance()
                                .getSessionManager()
                                .getCurrentSession();
                        if (session != null) {
                            MXDataHandler dataHandler = session.getDataHandler();
                            if (dataHandler != null) {
                                IMXStore store = dataHandler.getStore();
                                if (store != null) {
                                    store.flushRoomEvents(owner.uploader.room != null
                                            ? owner.uploader.room.getRoomId()
                                            : null);
                                }
                            }
                        }
                        FileUploadListener listener = owner.uploader.getListener();
                        if (listener != null) {
                            Room room = owner.uploader.room;
                            String roomId = room != null ? room.getRoomId() : null;
                            if (roomId == null) {
                                roomId = "";
                            }
                            listener.onEventAvailable(
                                    owner.event,
                                    CollectionsKt.arrayListOf(new String[]{roomId})
                            );
                        }
                    }
                }

                ((InputStream) owner.stream.element).close();
            }
        }

        /**
         * Logs failures thrown by the file completion handler on the main thread.
         */
        static final class FileUploadErrorLogger<T> implements Consumer<Throwable> {
            public static final FileUploadErrorLogger INSTANCE = new FileUploadErrorLogger();

            @Override
            public final void accept(Throwable it) {
                Log.e("FileUploader", it.getLocalizedMessage());
            }
        }
    }

    /**
     * Callback receiver for a video upload. ratio scales the reported progress, and thumbnailUrl
     * is written back into the message on success.
     */
    public static final class VideoUploadListener extends MXMediaUploadListener {
        final FileUploader2 uploader;
        final ObjectRef fileRef;
        final float ratio;
        final Event event;
        final String url;
        final String mimeType;
        final VideoMessage message;
        final String thumbnailUrl;
        final ObjectRef stream;

        VideoUploadListener(
                FileUploader2 uploader,
                ObjectRef fileRef,
                float ratio,
                Event event,
                String url,
                String mimeType,
                VideoMessage message,
                String thumbnailUrl,
                ObjectRef stream
        ) {
            this.uploader = uploader;
            this.fileRef = fileRef;
            this.ratio = ratio;
            this.event = event;
            this.url = url;
            this.mimeType = mimeType;
            this.message = message;
            this.thumbnailUrl = thumbnailUrl;
            this.stream = stream;
        }

        /**
         * Sets status 3 without removing the entry.
         */
        @Override
        public void onUploadCancel(@Nullable String uploadId) {
            this.uploader.updateStatus(((UploadFileExtra) this.fileRef.element).getFile(), 3);
        }

        @Override
        @SuppressLint("CheckResult")
        public void onUploadComplete(@Nullable String uploadId, @Nullable String serverUrl) {
            Observable.just(uploader.context)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new VideoUploadCompleteHandler(this, uploadId, serverUrl),
                            VideoUploadErrorLogger.INSTANCE
                    );
        }

        @Override
        public void onUploadError(@Nullable String uploadId, int serverErrorCode, @Nullable String serverErrorMessage) {
            ((UploadFileExtra) this.fileRef.element).getFile().setRspCode(serverErrorCode);
            this.uploader.updateStatus(((UploadFileExtra) this.fileRef.element).getFile(), 4);
            if (this.event != null) {
                this.uploader.showUploadError(serverErrorCode, serverErrorMessage, this.event);
            }

        }

        @Override
        public void onUploadProgress(@Nullable String uploadId, @Nullable IMXMediaUploadListener.UploadStats anUploadStats) {
            // Raw progress is multiplied by ratio and truncated; for example, ratio 0.75 with 80
            // reported gives (int) 60.0 = 60. Null stats keep the current value.
            this.uploader.updateProgress(((UploadFileExtra) this.fileRef.element).getFile(), anUploadStats != null ? (int) ((float) anUploadStats.mProgress * this.ratio) : ((UploadFileExtra) this.fileRef.element).getFile().getProgress());
        }

        @Override
        public void onUploadStart(@Nullable String uploadId) {
            this.uploader.updateStatus(((UploadFileExtra) this.fileRef.element).getFile(), 1);
        }

        /**
         * Completion work for a video, keyed on the upload id the cache reports.
         */
        static final class VideoUploadCompleteHandler<T> implements Consumer<Context> {
            final VideoUploadListener owner;
            final String uploadId;
            final String contentUrl;

            VideoUploadCompleteHandler(
                    VideoUploadListener owner,
                    String uploadId,
                    String contentUrl
            ) {
                this.owner = owner;
                this.uploadId = uploadId;
                this.contentUrl = contentUrl;
            }

            @Override
            public final void accept(Context it) throws IOException {
                // The tracking updates run only when the reported upload id equals this video's
                // local URL; otherwise only the stream is closed.
                if (TextUtils.equals(this.uploadId, owner.url)) {
                    ((UploadFileExtra) owner.fileRef.element).getFile().setNetdiskID(this.contentUrl);
                    owner.uploader.updateProgress(((UploadFileExtra) owner.fileRef.element).getFile(), 100);
                    owner.uploader.updateStatus(((UploadFileExtra) owner.fileRef.element).getFile(), 5);
                    owner.uploader.getUploadFiles().remove(((UploadFileExtra) owner.fileRef.element).getFile().getId());
                    MXMediasCache cache = owner.uploader.mediasCache;
                    cache.saveFileMediaForUrl(this.contentUrl, owner.url, owner.mimeType);
                    // The thumbnail URL given at start is restored into the message info before it
                    // is handed to the callback and the event.
                    owner.message.info.thumbnail_url = owner.thumbnailUrl;
                    owner.message.url = this.contentUrl;
                    Function1<MediaMessage, Unit> callback = owner.uploader.getMediaCallback();
                    if (callback != null) {
                        callback.invoke(owner.message);
                    }

                    // With a room and an event, this updates the event content, flushes the room's
                    // stored events and notifies the listener with the room id, as the other
                    // handlers do.
                    if (owner.uploader.hasRoom()) {
                        Event event1 = owner.event;
                        if (null != event1) {
                            event1.updateContent(JsonUtils.toJson(owner.message));
                            MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
                            if (session != null) {
                                MXDataHandler dataHandler = session.getDataHandler();
                                if (dataHandler != null) {
                                    IMXStore store = dataHandler.getStore();
                                    if (store != null) {
                                        Room room = owner.uploader.room;
                                        store.flushRoomEvents(room != null ? room.getRoomId() : null);
                                    }
                                }
                            }
                            FileUploadListener listener = owner.uploader.getListener();
                            if (listener != null) {
                                Room room = owner.uploader.room;
                                String roomId = room != null ? room.getRoomId() : null;
                                if (roomId == null) {
                                    roomId = "";
                                }
                                listener.onEventAvailable(owner.event, CollectionsKt.arrayListOf(new String[]{roomId}));
                            }
                        }
                    }
                }

                ((InputStream) owner.stream.element).close();
            }
        }

        /**
         * Logs failures thrown by the video completion handler on the main thread.
         */
        static final class VideoUploadErrorLogger<T> implements Consumer<Throwable> {
            public static final VideoUploadErrorLogger INSTANCE = new VideoUploadErrorLogger();

            @Override
            public final void accept(Throwable it) {
                Log.e("FileUploader", it.getLocalizedMessage());
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}

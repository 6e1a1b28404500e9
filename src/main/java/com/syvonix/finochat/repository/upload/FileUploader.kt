/*
 * Uploads images, videos and other files through the session's media cache and tracks each upload
 * in a map keyed by its local file URL. When a room is present, it also builds an outgoing event
 * for the finished message. startUpload(list) routes each shared item by MIME type: images may be
 * resized first, videos upload a thumbnail and then the video once the thumbnail completes, and
 * everything else goes up as a plain file. Each upload's listener writes status and progress into
 * its UploadFile and forwards them to FileUploadListener. Completion is handled on the main
 * thread: it drops the entry, records the cache mapping, swaps the message URL for the returned
 * content URI and calls notifyOnMessageReady. cancelUpload and startUpload(fileId) act only on
 * entries still in the map.
 */
package com.syvonix.finochat.repository.upload

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.media.ThumbnailUtils
import android.net.Uri
import android.text.TextUtils
import android.widget.Toast
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.model.space.UploadFile
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.utility.utils.screenSize
import com.google.gson.Gson
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.listeners.IMXMediaUploadListener
import org.gallarel.androidsdk.listeners.MXMediaUploadListener
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.rest.model.message.VideoMessage
import org.gallarel.androidsdk.util.ImageUtils
import org.gallarel.androidsdk.util.JsonUtils
import org.gallarel.androidsdk.util.Log

/**
 * The room is optional; without one no event is built, so a finished message reaches only
 * onMessageReady and not the listener's event callback.
 */
class FileUploader(private val context: Context, private val room: Room? = null) {

    /**
     * Upper bounds set once in init, used only when caching an uploaded video thumbnail.
     */
    private var maxThumbnailWith: Int = 0
    private var maxThumbnailHeight: Int = 0
    /**
     * An entry is added when an upload starts and removed on completion or by cancelUpload. Error
     * and cancel callbacks leave it in place, which is what lets startUpload(fileId) retry it.
     */
    var uploadFiles = HashMap<String, UploadFile>()
    /**
     * Built from the map's current values on every read, so callers get a snapshot list rather
     * than a live view.
     */
    val uploadFileList: List<UploadFile>
        get() = uploadFiles.values.toList()
    /**
     * Resolved once at construction; if there is no current session this is null and every cache
     * call below quietly does nothing.
     */
    private val mediasCache = ServiceFactory.getInstance().sessionManager?.getCurrentSession()?.mediasCache

    /**
     * Called on completion with the message whose url already holds the server content URI,
     * whether or not a room is set.
     */
    var onMessageReady: ((MediaMessage) -> Unit)? = null
    var listener: FileUploadListener? = null
    /**
     * When false, buildEvent still creates the event but neither stores it in the room nor commits
     * the store.
     */
    var storeEvent = true

    init {

        val point = Point()
        context.screenSize(point)

        // Portrait screens take 60% of the width and 40% of the height, e.g. 1080x1920 gives
        // 648x768; landscape or square screens swap the factors, so 1920x1080 gives 768x648.
        if (point.x < point.y) {
            maxThumbnailWith = Math.round(point.x * 0.6f)
            maxThumbnailHeight = Math.round(point.y * 0.4f)
        } else {
            maxThumbnailWith = Math.round(point.x * 0.4f)
            maxThumbnailHeight = Math.round(point.y * 0.6f)
        }
    }

    /**
     * Returns null without a room. Otherwise it stores and commits the event before the upload
     * finishes, so it can be tracked in SENDING state.
     */
    private fun buildEvent(msg: Message?): Event? {
        val room = this.room ?: return null
        val event = Event(msg, ServiceFactory.getInstance().sessionManager.getCurrentSession()?.myUserId, room.roomId)
        if (storeEvent) {
            room.storeOutgoingEvent(event)
            ServiceFactory.getInstance().sessionManager.getCurrentSession()?.dataHandler?.store?.commit()
        }
        return event
    }

    /**
     * Marks the event UNDELIVERABLE at once, then shows a long toast with the server's message, or
     * the generic upload error string when there is none.
     */
    @SuppressLint("CheckResult")
    private fun commonMediaUploadError(code: Int, serverErrorMessage: String?, event: Event) {
        event.mSentState = Event.SentState.UNDELIVERABLE
        asyncIO(Single.just(event))
                .subscribe({
                    Toast.makeText(context, serverErrorMessage ?: context.getString(R.string.file_upload_error), Toast.LENGTH_LONG).show()
                }, {
                    Log.e(TAG, it.localizedMessage)
                })
    }

    /**
     * Gives the thumbnail's share of the combined byte size, used to split one progress bar across
     * two uploads; e.g. a 50 KB thumbnail with a 950 KB video gives 50 / 1000 = 0.05. A missing
     * thumbnail gives 0 and a missing original gives 1.
     */
    private fun getThumbnailFileRatio(thumbnailUrl: String?, originUrl: String?): Float {
        if (thumbnailUrl.isNullOrEmpty()) return 0f
        if (originUrl.isNullOrEmpty()) return 1f
        val thumbnailFile = File(thumbnailUrl)
        val originFile = File(originUrl)
        if (!thumbnailFile.exists()) return 0f
        if (!originFile.exists()) return 1f
        return minOf(1f, thumbnailFile.length().toFloat() / (thumbnailFile.length() + originFile.length()))
    }

    /**
     * Builds a frame bitmap from the video's file path and saves it in the media cache, returning
     * the cached URL. A null or empty input, an exception or a missing cache gives null, and the
     * caller then uploads the video as a plain file.
     */
    private fun getVideoThumbnailUrl(videoUrl: String?): String? {
        if (videoUrl.isNullOrEmpty()) return null
        return try {
            val uri = Uri.parse(videoUrl)
            val bitmap = ThumbnailUtils.createVideoThumbnail(uri.path, 1)
            mediasCache?.saveBitmap(bitmap, null)
        } catch (e: Exception) {
            Log.e(TAG, "getVideoThumbnailUrl failed with ${e.localizedMessage}")
            null
        }
    }

    /**
     * The callback runs first. The event update runs only with a room and an event: the event
     * content is rewritten with the final message JSON, room events are flushed, and the listener
     * gets the event with a one-element room id list.
     */
    @SuppressLint("CheckResult")
    private fun notifyOnMessageReady(msg: MediaMessage?, event: Event?) {
        onMessageReady?.invoke(msg!!)
        if (!shouldSendMessage() || event == null) return
        event.updateContent(JsonUtils.toJson(msg))
        ServiceFactory.getInstance().sessionManager.getCurrentSession()?.dataHandler?.store?.flushRoomEvents(room?.roomId)
        listener?.onEventAvailable(event, arrayListOf(room?.roomId ?: ""))
    }

    /**
     * Both helpers write into the shared UploadFile first and then forward its id and stored
     * value, so the map's entry and the listener always agree.
     */
    private fun onUploadProgressChanged(fileInfo: UploadFile, progress: Int) {
        fileInfo.progress = progress
        listener?.onProgressChanged(fileInfo.id, fileInfo.progress)
    }

    private fun onUploadStatusChanged(fileInfo: UploadFile, status: Int) {
        fileInfo.status = status
        listener?.onStatusChanged(fileInfo.id, fileInfo.status)
    }

    /**
     * When resize is true, the saved copy is uploaded unchanged. Otherwise only image MIME types
     * are measured. If computeImageSizes asks for a smaller size, a resized copy, not flagged as
     * original, is uploaded from a low-priority background thread. In every other case, including
     * any exception, the original is uploaded.
     */
    @SuppressLint("CheckResult")
    private fun resizeImageBeforeUpload(imageFilename: String?, anImageUrl: String?, mimeType: String?, namespace: String?, resize: Boolean = true) {
        // A null URL, e.g. when caching the picked item failed, ends here with no upload and no
        // status change.
        if (anImageUrl == null) return
        if (resize) {
            uploadImage(anImageUrl, imageFilename, mimeType, namespace ?: "", resize)
            return
        }
        // Ensures exactly one upload starts: either the resized copy from the background thread or
        // the fallback at the end.
        var isResized = false
        if (mimeType?.startsWith("image/") == true) {
            try {
                val uri = Uri.parse(anImageUrl)
                val filename = uri.path
                val rotationAngle = ImageUtils.getRotationAngleForBitmap(context, uri)
                val imageStream = FileInputStream(File(filename))
                val options = BitmapFactory.Options()
                // Decodes only the header, filling outWidth and outHeight; presetting both to -1
                // means a failed decode passes -1 to computeImageSizes.
                options.inJustDecodeBounds = true
                options.inPreferredConfig = Bitmap.Config.ARGB_8888
                options.outWidth = -1
                options.outHeight = -1
                try {
                    BitmapFactory.decodeStream(imageStream, null, options)
                } catch (e: OutOfMemoryError) {
                    Log.e(TAG, "sendImageMessage out of memory error : " + e.message)
                }
                val imageSizes = ImageSizeHelperKt.computeImageSizes(options.outWidth, options.outHeight)
                // The stream is needed only for measuring, so it is closed before any resize work
                // starts.
                imageStream.close()
                val expectedSize = imageSizes.expectedSize
                if (null != expectedSize) {
                    isResized = true
                    // Resizing runs on a low-priority thread. The upload is posted back to the
                    // main thread, so uploadImage and the uploadFiles map are still touched only
                    // there.
                    Thread(Runnable {
                        val newFileUrl = ImageSizeHelperKt.resizeImage(context, mediasCache, anImageUrl, filename
                                ?: "", imageSizes.fullSize!!, expectedSize, rotationAngle)
                        Observable.just(context).observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    uploadImage(newFileUrl, imageFilename, mimeType, namespace ?: "", false)
                                }, {
                                    Log.e(TAG, it.localizedMessage)
                                })
                    }).apply {
                        priority = Thread.MIN_PRIORITY
                    }.start()
                }
            } catch (e: Exception) {
                Log.e(TAG, "sendImageMessage failed " + e.message)
            }
        }
        // Reached for non-image types, when no smaller size was asked for, and after any exception
        // caught above.
        if (!isResized) {
            uploadImage(anImageUrl, imageFilename, mimeType, namespace ?: "", true)
        }
    }

    private fun shouldSendMessage(): Boolean {
        return room != null
    }

    /**
     * The item's content is copied into the media cache and the copy is uploaded. The resource can
     * be closed afterwards because the upload reads its own stream on the cached file.
     */
    private fun uploadFile(item: SharedDataItem) {
        val mimeType = item.getMimeType(context)
        val fileName = item.getFileName(context)
        val resource = ResourceUtils.openResource(context, item.uri, mimeType)
        val url = mediasCache?.saveMedia(resource?.mContentStream, null, mimeType)
        uploadFile(fileName, url, mimeType, namespace = item.nameSpace ?: "")
        resource?.close()
    }

    /**
     * The resource is closed right after caching because later steps, including resizing, reopen
     * the cached copy by URL. isOriginalEnable is passed as the resize flag.
     */
    private fun uploadImage(item: SharedDataItem) {
        val mimeType = item.getMimeType(context)
        val resource = ResourceUtils.openResource(context, item.uri, mimeType)
        val url = mediasCache?.saveMedia(resource?.mContentStream, null, mimeType)
        resource?.close()
        resizeImageBeforeUpload(item.getFileName(context), url, mimeType, item.nameSpace ?: "", item.isOriginalEnable)
    }

    private fun uploadImage(anImageUrl: String?, imageFilename: String?, mimeType: String?, nameSpace: String, hasOriginalImage: Boolean = true) {
        uploadImageContent(anImageUrl, imageFilename, mimeType, nameSpace, hasOriginalImage)
    }

    /**
     * Fills image info from the cached file. Any failure while opening or parsing closes the
     * stream and returns before an entry or event exists, so the listener hears nothing.
     */
    private fun uploadImageContent(imageUrl: String?, fileName: String?, mimeType: String?, nameSpace: String, hasOriginalImage: Boolean = true) {
        val image = ImageMessage()
        image.url = imageUrl
        image.body = fileName
        image.hasOriginalImage = hasOriginalImage

        var imageStream: InputStream? = null
        try {
            val uri = Uri.parse(imageUrl)
            val imageFile = File(uri.path)
            imageStream = FileInputStream(imageFile)
            if (image.info == null) {
                Room.fillImageInfo(context, image, uri, mimeType)
            }

            if (image.body.isNullOrEmpty()) {
                image.body = uri.lastPathSegment
            }
        } catch (e: Exception) {
            Log.e(TAG, "uploadImageContent failed with " + e.message)
            imageStream?.close()
            return
        }

        // The body falls back to the caller's name, then the URL's last segment, then this
        // literal.
        if (TextUtils.isEmpty(image.body)) {
            image.body = "Image"
        }
        // A retry through startUpload(fileId) finds the existing entry by URL and reuses it, so
        // listeners see the same id; otherwise a new entry is stored under its own id.
        val uploadFile = uploadFiles[imageUrl] ?: UploadFile(imageUrl
                ?: "", fileName ?: "", imageUrl ?: "", mimeType ?: "", hasOriginalImage).apply {
            uploadFiles[id] = this
        }
        // The event exists and is in SENDING state before the upload starts, so it can be marked
        // UNDELIVERABLE if the upload errors.
        val event = if (shouldSendMessage()) buildEvent(image) else null
        event?.mSentState = Event.SentState.SENDING

        mediasCache?.uploadContent(imageStream, image.body, mimeType, imageUrl, RetrofitUtil.PREFIX, "m.image", room?.roomId, Gson().toJson(image), false, nameSpace, hashMapOf(), object : MXMediaUploadListener() {
            override fun onUploadError(uploadId: String?, serverResponseCode: Int, serverErrorMessage: String?) {
                uploadFile.rspCode = serverResponseCode
                // The listener calls map outcomes to fixed status values: 1 on start, 3 on cancel,
                // 4 on error and 5 on completion.
                onUploadStatusChanged(uploadFile, 4)
                event?.let { commonMediaUploadError(serverResponseCode, serverErrorMessage, it) }
                imageStream?.close()
            }

            override fun onUploadCancel(uploadId: String?) {
                onUploadStatusChanged(uploadFile, 3)
                imageStream?.close()
            }

            override fun onUploadStart(uploadId: String?) {
                onUploadStatusChanged(uploadFile, 1)
            }

            override fun onUploadProgress(uploadId: String?, percentageProgress: IMXMediaUploadListener.UploadStats?) {
                super.onUploadProgress(uploadId, percentageProgress)
                // When the stats are null, the last known progress is reported again instead of
                // resetting it.
                onUploadProgressChanged(uploadFile, percentageProgress?.mProgress ?: uploadFile.progress)
            }

            @SuppressLint("CheckResult")
            override fun onUploadComplete(uploadId: String?, contentUri: String?) {
                // The cache callback may arrive off the main thread; the completion work is posted
                // to the main thread because it touches the map and the listeners.
                Observable.just(context).observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            uploadFile.netdiskID = contentUri
                            onUploadProgressChanged(uploadFile, 100)
                            onUploadStatusChanged(uploadFile, 5)
                            uploadFiles.remove(uploadFile.id)

                            // An image sent as the original is cached under the "origin"
                            // compression type; a resized copy is cached with the plain URL
                            // mapping.
                            if (hasOriginalImage) {
                                mediasCache?.saveFileMediaForUrlByCompressionType(contentUri, imageUrl, "origin", mimeType, false)
                            } else {
                                mediasCache?.saveFileMediaForUrl(contentUri, imageUrl, mimeType)
                            }
                            // The URL is swapped before notifying, so both onMessageReady and the
                            // rewritten event carry the server content URI.
                            image.url = contentUri
                            notifyOnMessageReady(image, event)
                            // The stream opened for the upload is closed here once the upload
                            // completes.
                            imageStream!!.close()
                        }, {
                            Log.e(TAG, it.localizedMessage)
                        })
            }

        })
    }

    /**
     * Anything that is not image/ or video/, including a null MIME type, goes up as a generic
     * file.
     */
    private fun uploadSharedDataItem(item: SharedDataItem) {
        val mimeType = item.getMimeType(context)
        when {
            mimeType?.startsWith("image/") == true -> uploadImage(item)
            mimeType?.startsWith("video/") == true -> uploadVideo(item)
            else -> uploadFile(item)
        }
    }

    /**
     * Caches the video, derives a thumbnail from the cached copy, then starts the thumbnail-first
     * chain.
     */
    private fun uploadVideo(item: SharedDataItem) {
        val mimeType = item.getMimeType(context)
        val fileName = item.getFileName(context)
        val resource = ResourceUtils.openResource(context, item.uri, mimeType)
        val videoUrl = mediasCache?.saveMedia(resource?.mContentStream, null, mimeType)
        val thumbnailUrl = getVideoThumbnailUrl(videoUrl)
        uploadVideo(fileName, videoUrl, thumbnailUrl, mimeType, item.nameSpace ?: "")
        resource?.close()
    }

    /**
     * Without a thumbnail the video is sent as a plain file with no secret-key flag; a thumbnail
     * is always typed image/jpeg.
     */
    private fun uploadVideo(fileName: String?, videoUrl: String?, thumbnailUrl: String?, mimeType: String?, namespace: String) {
        when {
            thumbnailUrl == null -> uploadFile(fileName, videoUrl, mimeType, false, namespace)
            else -> uploadVideo(fileName, thumbnailUrl, "image/jpeg", videoUrl, mimeType, namespace)
        }
    }

    /**
     * Only the thumbnail upload starts here; the video upload is chained from the thumbnail's
     * completion callback.
     */
    private fun uploadVideo(fileName: String?, videoThumbnailUrl: String?, videoThumbnailMimeType: String?, aVideoUrl: String?, mimeType: String?, nameSpace: String) {
        val ratio = getThumbnailFileRatio(videoThumbnailUrl, aVideoUrl)
        // upload the thumbnail
        uploadVideoThumbnail(fileName, videoThumbnailUrl, videoThumbnailMimeType, aVideoUrl, mimeType, ratio, nameSpace)
    }

    /**
     * Receives the video's share of the progress (1 minus the thumbnail share). Progress continues
     * from where the thumbnail stopped: with a thumbnail share of 0.05, this gets 0.95 and reports
     * 5 + 0.95 × p, so p = 0 gives 5 and p = 100 gives 100.
     */
    private fun uploadVideoContent(body: String?, videoThumbnailUrl: String?, videoThumbnailUrlResponse: String?, videoThumbnailMimeType: String?, aVideoUrl: String?, mimeType: String?, ratio: Float, nameSpace: String? = null) {

        val videoMessage = VideoMessage()

        videoMessage.body = body
        videoMessage.url = aVideoUrl

        var videoUri: Uri? = null
        try {
            videoUri = Uri.parse(aVideoUrl)
            val thumbnailUri = Uri.parse(videoThumbnailUrl)
            Room.fillVideoInfo(context, videoMessage, videoUri, mimeType, thumbnailUri, videoThumbnailMimeType, -1)
            if (videoMessage.body == null) videoMessage.body = videoUri?.lastPathSegment
            videoMessage.info.thumbnail_url = videoThumbnailUrlResponse
        } catch (e: Exception) {
            Log.e(TAG, "uploadVideoContent failed with " + e.localizedMessage)
            return
        }
        val videoStream = try {
            FileInputStream(File(videoUri?.path))
        } catch (e: Exception) {
            Log.e(TAG, "uploadVideoContent : media parsing failed " + e.localizedMessage)
            return
        }
        // The entry was created by uploadVideoThumbnail under the video URL. If cancelUpload
        // removed it meanwhile, the stream is just closed and the video is never sent.
        val uploadFile = uploadFiles[aVideoUrl]
        if (uploadFile != null) {
            // The event is built only now, after the thumbnail succeeded, so a failed thumbnail
            // leaves no message in the room.
            val event = if (shouldSendMessage()) buildEvent(videoMessage) else null
            event?.mSentState = Event.SentState.SENDING

            mediasCache?.uploadContent(videoStream, body, mimeType, aVideoUrl, RetrofitUtil.PREFIX, "m.video", room?.roomId, Gson().toJson(videoMessage), false, nameSpace
                    ?: "", hashMapOf(), object : MXMediaUploadListener() {
                override fun onUploadError(uploadId: String?, serverResponseCode: Int, serverErrorMessage: String?) {
                    uploadFile.rspCode = serverResponseCode
                    onUploadStatusChanged(uploadFile, 4)
                    event?.let { commonMediaUploadError(serverResponseCode, serverErrorMessage, it) }
                }

                override fun onUploadCancel(uploadId: String?) {
                    onUploadStatusChanged(uploadFile, 3)
                }

                // Left empty so the status set when the thumbnail started stands for the whole
                // video.
                override fun onUploadStart(uploadId: String?) {}

                override fun onUploadProgress(uploadId: String?, percentageProgress: IMXMediaUploadListener.UploadStats?) {
                    onUploadProgressChanged(uploadFile, percentageProgress?.let { ((1 - ratio) * 100 + it.mProgress * ratio).toInt() }
                            ?: uploadFile.progress)
                }

                @SuppressLint("CheckResult")
                override fun onUploadComplete(uploadId: String?, contentUri: String?) {
                    Observable.just(context).observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                // Only the completion matching the video URL finalizes the entry;
                                // the stream is closed either way.
                                if (uploadId == aVideoUrl) {
                                    uploadFile.netdiskID = contentUri

                                    onUploadProgressChanged(uploadFile, 100)
                                    onUploadStatusChanged(uploadFile, 5)
                                    uploadFiles.remove(uploadFile.id)

                                    mediasCache?.saveFileMediaForUrl(contentUri, aVideoUrl, mimeType)
                                    videoMessage.info.thumbnail_url = videoThumbnailUrlResponse
                                    videoMessage.url = contentUri
                                    notifyOnMessageReady(videoMessage, event)
                                }
                                videoStream.close()
                            }, {
                                Log.e(TAG, it.localizedMessage)
                            })
                }

            })
        } else {
            videoStream.close()
        }
    }

    /**
     * A parse failure is only logged here; the stream open below then fails and ends the chain
     * without creating an entry.
     */
    private fun uploadVideoThumbnail(fileName: String?, videoThumbnailUrl: String?, videoThumbnailMimeType: String?, aVideoUrl: String?, videoMimeType: String?, ratio: Float, namespace: String?) {
        var thumbnailUri: Uri? = null
        try {
            thumbnailUri = Uri.parse(videoThumbnailUrl)
        } catch (e: Exception) {
            Log.e(TAG, "uploadVideoContent failed with " + e.localizedMessage)
        }
        val thumbnailStream = try {
            FileInputStream(File(thumbnailUri?.path))
        } catch (e: Exception) {
            Log.e(TAG, "uploadVideoContent : media parsing failed " + e.localizedMessage)
            return
        }
        // One entry stands for the whole video: it is stored under the video URL, with the
        // thumbnail URL and the video's MIME type. That lets startUpload(fileId) route it as a
        // video and lets uploadVideoContent find it.
        val uploadFile = UploadFile(aVideoUrl ?: "", fileName ?: "", videoThumbnailUrl
                ?: "", videoMimeType ?: "", true)
        uploadFiles[uploadFile.id] = uploadFile
        // The thumbnail is sent with an empty body and empty content JSON, so it carries no
        // message of its own.
        mediasCache?.uploadContent(thumbnailStream, "", videoThumbnailMimeType, videoThumbnailUrl, RetrofitUtil.PREFIX, "m.video", room?.roomId, "", true, namespace
                ?: "", hashMapOf(), object : MXMediaUploadListener() {
            override fun onUploadError(uploadId: String?, serverResponseCode: Int, serverErrorMessage: String?) {
                uploadFile.rspCode = serverResponseCode
                onUploadStatusChanged(uploadFile, 4)
            }

            override fun onUploadCancel(uploadId: String?) {
                onUploadStatusChanged(uploadFile, 3)
            }

            override fun onUploadStart(uploadId: String?) {
                onUploadStatusChanged(uploadFile, 1)
            }

            override fun onUploadProgress(uploadId: String?, percentageProgress: IMXMediaUploadListener.UploadStats?) {
                super.onUploadProgress(uploadId, percentageProgress)
                // The thumbnail fills only its share of the bar, e.g. with a share of 0.05 it
                // reports 0 to 5.
                onUploadProgressChanged(uploadFile, percentageProgress?.let {
                    (it.mProgress * ratio).toInt()
                } ?: uploadFile.progress)
            }

            @SuppressLint("CheckResult")
            override fun onUploadComplete(uploadId: String?, contentUri: String?) {
                Observable.just(context).observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // Only the thumbnail's own completion continues the chain: the
                            // thumbnail is cached with the screen-derived bounds, then the video
                            // upload starts with the remaining share.
                            if (uploadId == videoThumbnailUrl) {
                                mediasCache?.saveFileMediaForUrl(contentUri, videoThumbnailUrl, maxThumbnailWith, maxThumbnailHeight, videoThumbnailMimeType, true)
                                uploadVideoContent(fileName, videoThumbnailUrl, contentUri, videoThumbnailMimeType, aVideoUrl, videoMimeType, 1 - ratio, namespace)
                                Log.e(TAG, "upload video thumbnail succeed!!!")
                            }
                            thumbnailStream.close()
                        }, {
                            Log.e(TAG, it.localizedMessage)
                        })
            }

        })
    }

    /**
     * Unknown ids are ignored. Removing the entry also stops a video whose thumbnail is still
     * uploading, because uploadVideoContent then finds no entry.
     */
    fun cancelUpload(fileId: String) {
        val uploadFile = uploadFiles[fileId]
        if (uploadFile != null) {
            mediasCache?.cancelUpload(uploadFile.id)
            uploadFiles.remove(fileId)
            onUploadStatusChanged(uploadFile, 3)
        }
    }

    /**
     * Retries from a stored entry with an empty namespace, so a namespace given at first upload is
     * not reused.
     */
    fun startUpload(fileId: String) {
        val fileInfo = uploadFiles[fileId]
        if (fileInfo != null) {
            when {
                fileInfo.mimeType.startsWith("image/") -> {
                    // The entry already holds the copy to send, resized when it had to be, so it
                    // goes up unchanged and keeps its original flag.
                    uploadImage(fileInfo.id, fileInfo.name, fileInfo.mimeType, "", fileInfo.isOriginalEnable)
                }
                fileInfo.mimeType.startsWith("video/") -> {
                    // A video restarts from its thumbnail, whose URL is kept in the entry's url
                    // field.
                    uploadVideo(fileInfo.name, fileInfo.id, fileInfo.url, fileInfo.mimeType, "")
                }
                else -> uploadFile(fileInfo.name, fileInfo.id, fileInfo.mimeType, false, "")
            }
        }
    }

    /**
     * A null or empty list is a no-op.
     */
    fun startUpload(list: ArrayList<SharedDataItem>?) {
        if (list.isNullOrEmpty()) {
            return
        }
        list.forEach {
            uploadSharedDataItem(it)
        }
    }

    /**
     * Any failure while filling file info or opening the stream returns before an entry or event
     * exists. Unlike images, this always creates a new entry, replacing any existing one with the
     * same id.
     */
    fun uploadFile(fileName: String?, aFileUrl: String?, mimeType: String?, isSecretKey: Boolean = false, namespace: String?) {
        val aFileUri = Uri.parse(aFileUrl)
        val filePath = aFileUri.path
        var fileStream: InputStream? = null
        val fileMessage = FileMessage().apply {
            url = aFileUrl
            body = fileName
        }

        try {
            Room.fillFileInfo(context, fileMessage, aFileUri, mimeType)
            if (fileMessage.body == null) fileMessage.body = aFileUri.lastPathSegment
            fileStream = FileInputStream(File(filePath))
        } catch (e: Exception) {
            Log.e(TAG, "uploadFileContent failed with " + e.localizedMessage)
            fileStream?.close()
            return
        }

        val uploadFile = UploadFile(aFileUrl ?: "", fileName ?: "", aFileUrl ?: "", mimeType
                ?: "", true)
        uploadFiles[uploadFile.id] = uploadFile
        val event = if (shouldSendMessage()) buildEvent(fileMessage) else null
        event?.mSentState = Event.SentState.SENDING

        // With isSecretKey set, the message JSON gains "isSecretKey": true; otherwise it is the
        // plain FileMessage serialization.
        val jsonObject = Gson().toJsonTree(fileMessage).apply {
            if (isSecretKey) {
                asJsonObject.addProperty("isSecretKey", true)
            }
        }

        // The message type comes from FileMessage itself rather than a fixed string as in the
        // image and video uploads.
        mediasCache?.uploadContent(fileStream, fileName, mimeType, aFileUrl, RetrofitUtil.PREFIX, fileMessage.msgtype, room?.roomId, Gson().toJson(jsonObject), false, namespace
                ?: "", hashMapOf(), object : MXMediaUploadListener() {
            override fun onUploadError(uploadId: String?, serverResponseCode: Int, serverErrorMessage: String?) {
                uploadFile.rspCode = serverResponseCode
                onUploadStatusChanged(uploadFile, 4)
                event?.let { commonMediaUploadError(serverResponseCode, serverErrorMessage, it) }
                fileStream?.close()
            }

            override fun onUploadCancel(uploadId: String?) {
                onUploadStatusChanged(uploadFile, 3)
                fileStream?.close()
            }

            override fun onUploadStart(uploadId: String?) {
                onUploadStatusChanged(uploadFile, 1)
            }

            override fun onUploadProgress(uploadId: String?, percentageProgress: IMXMediaUploadListener.UploadStats?) {
                super.onUploadProgress(uploadId, percentageProgress)
                onUploadProgressChanged(uploadFile, percentageProgress?.mProgress ?: uploadFile.progress)
            }

            @SuppressLint("CheckResult")
            override fun onUploadComplete(uploadId: String?, contentUri: String?) {
                Observable.just(context).observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // Same completion order as images: record the content URI, report 100
                            // and status 5, drop the entry, cache the mapping, then publish the
                            // message.
                            uploadFile.netdiskID = contentUri

                            onUploadProgressChanged(uploadFile, 100)
                            onUploadStatusChanged(uploadFile, 5)
                            uploadFiles.remove(uploadFile.id)

                            mediasCache?.saveFileMediaForUrl(contentUri, aFileUrl, mimeType)

                            Log.d(TAG, "Uploaded to $contentUri")

                            fileMessage.url = contentUri
                            notifyOnMessageReady(fileMessage, event)

                            // The file stream is closed here once the upload completes.
                            fileStream!!.close()
                        }, {
                            Log.e(TAG, it.localizedMessage)
                        })
            }
        })
    }

    companion object {
        private const val TAG = "FileUploader"
    }
}

/*
 * Handles both stages of sending one video message, with the stage chosen by isContentUpload, and
 * posts every callback onto the service's UI handler. In the thumbnail stage, completion stores
 * the thumbnail's location in the message info, caches the thumbnail, updates the row's event,
 * flushes the room and then calls uploadVideoContent. In the content stage, completion caches the
 * video, stores its location on the message, updates and flushes the event, and only then sends
 * the row. Cancel and start redraw the row; errors redraw it and then go to the service's shared
 * media error handler.
 */
package com.syvonix.finochat.repository.message

import com.syvonix.finochat.utils.Log
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.crypto.MXEncryptedAttachments
import org.gallarel.androidsdk.listeners.MXMediaUploadListener
import org.gallarel.androidsdk.rest.model.message.VideoMessage
import org.gallarel.androidsdk.util.JsonUtils

/**
 * The video message is mutated in place by both stages, so the thumbnail fields set first are
 * still in it when the content stage serializes it.
 */
class VideoUploadListener(
    private val service: MessageSendService,
    private val videoRow: MessageRow,
    private val isContentUpload: Boolean,
    private val videoUrl: String,
    private val videoMimeType: String,
    private val fEncryptionResult: MXEncryptedAttachments.EncryptionResult?,
    private val fVideoMessage: VideoMessage,
    private val thumbnailUrl: String,
    private val thumbnailMimeType: String
) : MXMediaUploadListener() {
    override fun onUploadCancel(uploadId: String?) {
        service.mUiHandler.post {
            // Notify the sending callback
            service.mSendingCallback.notifyItemChanged(videoRow)
        }
    }

    override fun onUploadStart(uploadId: String?) {
        service.mUiHandler.post {
            // Warn the sending callback of the upload start
            service.mSendingCallback.notifyItemChanged(videoRow)
        }
    }

    override fun onUploadError(uploadId: String?, serverResponseCode: Int, serverErrorMessage: String?) {
        service.mUiHandler.post {
            // Notify the sending callback
            service.mSendingCallback.notifyItemChanged(videoRow)
            // The row is refreshed first, then the shared error handling runs for it.
            service.commonMediaUploadError(serverResponseCode, serverErrorMessage, videoRow)
        }
    }

    override fun onUploadComplete(uploadId: String?, contentUri: String?) {
        service.mUiHandler.post {

            // True means this upload carried the video itself; false means it carried the
            // thumbnail.
            if (isContentUpload) {
                // Save the content url
                service.mMediasCache.saveFileMediaForUrl(
                    contentUri,
                    videoUrl,
                    videoMimeType
                )

                // For encrypted content, the location goes on the file info and the plain url is
                // cleared, so only one of them is set.
                if (fEncryptionResult != null) {
                    val encryptedFileInfo = fEncryptionResult.mEncryptedFileInfo
                    // Link the encrypted content to the uploaded one.
                    encryptedFileInfo.url = contentUri
                    fVideoMessage.file = encryptedFileInfo
                    // Make sure url is null;
                    fVideoMessage.url = null
                } else {
                    fVideoMessage.url = contentUri
                }

                // Update the media message with the Mxc url.
                videoRow.event.updateContent(JsonUtils.toJson(fVideoMessage))
                // The event is updated and flushed before send, so the stored row carries the
                // content location.
                service.mStore.flushRoomEvents(service.mRoomId)
                Log.d(
                    "MessageSendService",
                    "Uploaded to ${contentUri!!}"
                )
                // Send message to the room
                service.send(videoRow)
            } else {
                // Thumbnail stage: the encrypted case sets thumbnail_file and clears
                // thumbnail_url, while the plain case sets only thumbnail_url.
                if (fEncryptionResult != null) {
                    val encryptedFileInfo = fEncryptionResult.mEncryptedFileInfo
                    // Link the encrypted content to the uploaded one.
                    encryptedFileInfo.url = contentUri
                    fVideoMessage.info.thumbnail_file = encryptedFileInfo
                    // Make sure url is null;
                    fVideoMessage.info.thumbnail_url = null
                    // The encrypted thumbnail is cached with -1 for both width and height, while
                    // the plain branch passes the callback's maximum thumbnail size.
                    service.mMediasCache.saveFileMediaForUrl(contentUri, thumbnailUrl, -1, -1, thumbnailMimeType, true)
                } else {
                    fVideoMessage.info.thumbnail_url = contentUri
                    service.mMediasCache.saveFileMediaForUrl(
                        contentUri,
                        thumbnailUrl,
                        service.mSendingCallback.getMaxThumbnailWidth(),
                        service.mSendingCallback.getMaxThumbnailHeight(),
                        thumbnailMimeType,
                        true
                    )
                }

                // Update the media message with the Mxc url.
                videoRow.event.updateContent(JsonUtils.toJson(fVideoMessage))
                // Flushing the thumbnail update before uploadVideoContent means the stored event
                // already holds the thumbnail location when the content upload is started.
                service.mStore.flushRoomEvents(service.mRoomId)
                // upload the video content
                service.uploadVideoContent(
                    fVideoMessage, videoRow, thumbnailUrl, thumbnailMimeType, videoUrl,
                    fVideoMessage.body, videoMimeType
                )
            }
        }
    }
}

/*
 * Receives upload callbacks for one image message row and posts every callback onto the service's
 * UI handler, so the row, cache, store and send work all run on that handler's thread. Cancel and
 * start only ask the sending callback to redraw the row. On completion it caches the local image
 * under the returned content URI, writes either encrypted file info or a plain URL into the image
 * message, then serializes that message into the row's event, flushes the room's events and sends
 * the row. On error it redraws the row, then hands the server code and message to the service's
 * shared media error handler.
 */
package com.syvonix.finochat.repository.message

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.crypto.MXEncryptedAttachments
import org.gallarel.androidsdk.listeners.MXMediaUploadListener
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.util.JsonUtils

/**
 * The service supplies the handler, media cache, store, room id and callback; the row and the
 * image message are mutated in place when the upload completes.
 */
class ImageUploadListener(
    internal val service: MessageSendService,
    internal val imageRow: MessageRow,
    private val isOriginalEnable: Boolean,
    private val anImageUrl: String,
    private val fImageMessage: ImageMessage,
    private val fEncryptionResult: MXEncryptedAttachments.EncryptionResult?
) : MXMediaUploadListener() {
    override fun onUploadCancel(uploadId: String?) {
        service.mUiHandler.post {
            service.mSendingCallback.notifyItemChanged(imageRow)
        }
    }

    override fun onUploadStart(uploadId: String?) {
        service.mUiHandler.post {
            service.mSendingCallback.notifyItemChanged(imageRow)
        }
    }

    override fun onUploadComplete(
        uploadId: String?, contentUri: String?
    ) {
        service.mUiHandler.post {
            // When original is enabled, the file is cached under the "origin" compression type;
            // otherwise the plain cache entry is used.
            if (isOriginalEnable) {
                service.mMediasCache.saveFileMediaForUrlByCompressionType(
                    contentUri, anImageUrl, "origin", fImageMessage.mimeType, false
                )
            } else {
                service.mMediasCache.saveFileMediaForUrl(contentUri, anImageUrl, fImageMessage.mimeType)
            }
            // For an encrypted upload the location lives only on the file info, so the plain url
            // is cleared.
            if (fEncryptionResult != null) {
                val encryptedFileInfo = fEncryptionResult.mEncryptedFileInfo
                // Link the encrypted content to the original one.
                encryptedFileInfo.url = contentUri
                fImageMessage.file = encryptedFileInfo
                // Make sure url is null;
                fImageMessage.url = null
            } else {
                fImageMessage.url = contentUri
                fImageMessage.o_url = "mxc://${ServiceFactory.getInstance().sessionManager.currentSession?.myUserId?.substringBefore(":")}/$contentUri"
            }
            // Update the media message with the Mxc url.
            imageRow.event.updateContent(JsonUtils.toJson(fImageMessage))
            // Flushing after updateContent lets the stored event carry the uploaded location
            // before the row is sent.
            service.mStore.flushRoomEvents(service.mRoomId)

            Log.d(
                "MessageSendService",
                "Uploaded to ${contentUri!!}"
            )
            // Send message to the room
            service.send(imageRow)
        }
    }

    override fun onUploadError(
        uploadId: String?, serverResponseCode: Int, serverErrorMessage: String?
    ) {
        service.mUiHandler.post {
            // Notify the sending callback
            service.mSendingCallback.notifyItemChanged(imageRow)
            // The row is refreshed first, then the shared error handling runs for it.
            service.commonMediaUploadError(serverResponseCode, serverErrorMessage, imageRow)
        }
    }
}

/*
 * Tracks one file upload for a pending message row and, once the upload finishes, rewrites the
 * row's event to point at the uploaded content and sends it through MessageSendService. Every
 * upload callback posts its work to the service's UI handler, so row redraws and event edits run
 * on that handler's thread. Start, cancel and error only ask the sending callback to redraw the
 * row, and error also passes the server code and message to the service's shared media error
 * handling.
 */
package com.syvonix.finochat.repository.message

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.crypto.MXEncryptedAttachments
import org.gallarel.androidsdk.listeners.MXMediaUploadListener
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.util.JsonUtils

class FileUploadListener(private val service: MessageSendService,
                         private val messageRow: MessageRow,
                         private val tmpFileMessage: FileMessage,
                         private val mediaUrl: String?,
                         private val fEncryptionResult: MXEncryptedAttachments.EncryptionResult?) : MXMediaUploadListener() {

    override fun onUploadStart(uploadId: String?) {
        service.mUiHandler.post {
            service.mSendingCallback.notifyItemChanged(messageRow)
        }
    }

    override fun onUploadCancel(uploadId: String?) {
        service.mUiHandler.post {
            service.mSendingCallback.notifyItemChanged(messageRow)
        }
    }

    override fun onUploadError(uploadId: String?, serverResponseCode: Int, serverErrorMessage: String?) {
        service.mUiHandler.post {
            service.mSendingCallback.notifyItemChanged(messageRow)
            service.commonMediaUploadError(serverResponseCode, serverErrorMessage, messageRow)
        }
    }

    override fun onUploadComplete(uploadId: String?, contentUri: String?) {
        service.mUiHandler.post {
            // the URL has been updated
            val titmpContent = tmpFileMessage.deepCopy()

            service.mMediasCache.saveFileMediaForUrl(contentUri, mediaUrl, tmpFileMessage.mimeType)

            // With an encryption result, the uploaded URI goes inside the encrypted file info and
            // the plain url is cleared; without one, the URI becomes the plain url.
            if (fEncryptionResult != null) {
                titmpContent.file = fEncryptionResult.mEncryptedFileInfo
                titmpContent.file.url = contentUri
                titmpContent.url = null
            } else {
                titmpContent.url = contentUri
                titmpContent.o_url = "mxc://" + ServiceFactory.getInstance().sessionManager.currentSession?.myUserId?.substringBefore(":") + "/" + contentUri
            }
            // update the event content with the new message info
            messageRow.event.updateContent(JsonUtils.toJson(titmpContent))

            // republish the event with the uploaded URL.
            service.mStore.flushRoomEvents(service.mRoomId)

            Log.d(TAG, "Uploaded to ${contentUri!!}")
            // The row is sent only after its event content and the room's stored events have been
            // updated.
            service.send(messageRow)
        }
    }
}

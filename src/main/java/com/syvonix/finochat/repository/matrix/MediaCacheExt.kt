/*
 * Wraps the media cache's download calls and the file uploader in RxJava streams. Cached files are
 * returned at once; otherwise a download starts when the stream is subscribed to, and its listener
 * turns callbacks into progress items. Uploads work the same way: uploader callbacks become
 * triples holding an upload record, a percent and the final message. The Single variants wait for
 * the last, complete item of these streams.
 */
package com.syvonix.finochat.repository.matrix

import com.syvonix.finochat.model.space.UploadFile
import com.syvonix.finochat.repository.model.ProgressResult
import com.syvonix.finochat.repository.upload.FileUploadListener
import com.syvonix.finochat.repository.upload.FileUploader
import com.syvonix.finochat.repository.upload.SharedDataItem
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.google.gson.JsonElement
import java.io.File
import io.reactivex.Observable
import io.reactivex.Single
import org.gallarel.androidsdk.db.MXMediasCache
import org.gallarel.androidsdk.listeners.IMXMediaDownloadListener
import org.gallarel.androidsdk.listeners.MXMediaDownloadListener
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo
import org.gallarel.androidsdk.rest.model.message.MediaMessage

/**
 * Passes no password and waits for the first item whose isComplete holds. Its data is then the
 * file; progress items carry null data and are filtered out before the !! unwrap.
 */
fun MXMediasCache.downloadMedia(
    mediaUrl: String,
    mimeType: String,
    info: EncryptedFileInfo? = null
): Single<File> {
    return downloadMediaWithProgress(mediaUrl, mimeType, null, info)
        .filter { it.isComplete }
        .map { it.data!! }
        .firstOrError()
}

fun MXMediasCache.downloadMediaWithProgress(
    mediaUrl: String,
    mimeType: String?,
    password: String? = null,
    encryptedFileInfo: EncryptedFileInfo? = null
): Observable<ProgressResult<File>> {
    // An image mime type such as "image/png" first tries the "origin" compression entry and falls
    // back to mediaCacheFile when that is null. A video type or a null mime type goes straight to
    // mediaCacheFile.
    val file = if (mimeType?.startsWith("image/") == true) {
        mediaCacheFileByCompressionType(mediaUrl, "origin", mimeType)
    } else {
        null
    } ?: mediaCacheFile(mediaUrl, mimeType)
    // A cache hit emits a single 100 item and completes without any network call.
    return if (file != null) {
        Observable.just(ProgressResult(100, file))
    } else {
        // This is lazy, so each subscription starts its own download. A null current session makes
        // !! throw inside this block, and RxJava sends that to onError.
        Observable.create { e ->
            val params = mutableMapOf<String, Any>()
            // The password entry is added only when one was given; otherwise the params map stays
            // empty.
            password?.let { params["password"] = it }
            val downloadId = downloadMedia(
                ServiceFactory.getInstance().sessionManager.applicationContext,
                ServiceFactory.getInstance().sessionManager.currentSession!!.homeServerConfig,
                mediaUrl, params, mimeType, encryptedFileInfo, null
            )
            // A null id means the download could not be started, so the stream fails at once.
            if (downloadId != null) {
                addDownloadListener(downloadId, object : MXMediaDownloadListener() {
                    override fun onDownloadComplete(downloadId: String?) {
                        // The file is looked up in the cache again once the download ends, using
                        // the non-image lookup.
                        e.onNext(ProgressResult(100, mediaCacheFile(mediaUrl, mimeType)))
                    }

                    override fun onDownloadError(downloadId: String?, element: JsonElement?) {
                        // Errors without a JSON body are forwarded as a plain exception; tryOnError
                        // drops them if the stream is already disposed.
                        element?.let { e.tryOnError(MatrixException(it, "download error")) }
                            ?: e.tryOnError(Exception("download error"))
                    }

                    override fun onDownloadProgress(
                        downloadId: String?,
                        stats: IMXMediaDownloadListener.DownloadStats
                    ) {
                        // Progress items carry no file, so a subscriber must wait for the
                        // completion item to get data.
                        e.onNext(ProgressResult(stats.mProgress, null))
                    }
                })
            } else {
                e.tryOnError(Exception("can't download"))
            }
        }
    }
}

/**
 * Keeps only the item that carries a MediaMessage, which comes from onMessageReady. A status 4
 * error fails the Single, and completing without a message makes firstOrError fail.
 */
fun uploadFile(item: SharedDataItem): Single<MediaMessage> {
    return uploadFileWithProgress(item)
        .filter { it.third != null }
        .map { it.third!! }
        .firstOrError()
}

/**
 * Each triple holds the upload record (status changes only), a progress percent and, in the last
 * item, the sent message.
 */
fun uploadFileWithProgress(item: SharedDataItem): Observable<Triple<UploadFile?, Int, MediaMessage?>> {
    return Observable.create<Triple<UploadFile?, Int, MediaMessage?>> { e ->
        val uploader = FileUploader(ServiceFactory.getInstance().sessionManager.applicationContext)
        uploader.listener = object : FileUploadListener {
            override fun onStatusChanged(fileId: String, status: Int) {
                Log.d("uploadFile", "upload status:$status")
                // An unknown file id gives a null record and a progress of 0.
                val uploadFile = uploader.uploadFiles[fileId]
                e.onNext(Triple(uploadFile, uploadFile?.progress ?: 0, null))
                // status 4 ends the upload with an error carrying the response code
                if (status == 4) {
                    e.onError(Exception("${uploadFile?.rspCode}"))
                }
            }

            override fun onProgressChanged(fileId: String, progress: Int) {
                // After disposal the upload is cancelled; the emitter drops the onNext that
                // follows.
                if (e.isDisposed) {
                    uploader.cancelUpload(fileId)
                }
                e.onNext(Triple(null, progress, null))
            }

            override fun onEventAvailable(event: Event, roomIds: java.util.ArrayList<String>) {}
        }

        uploader.onMessageReady = {
            e.onNext(Triple(null, 100, it))
            e.onComplete()
        }

        // The listener and onMessageReady are set before this call, so callbacks fired right away
        // still reach the emitter.
        uploader.startUpload(arrayListOf(item))
    }
}

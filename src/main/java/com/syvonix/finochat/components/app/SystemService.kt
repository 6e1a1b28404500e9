/*
 * Adds a helper that queues a file with the system download manager. The request carries the
 * current session's user id as a header, and the file is saved under the public downloads folder.
 */
package com.syvonix.finochat.components.app

import android.app.DownloadManager
import android.net.Uri
import android.os.Environment

import com.syvonix.finochat.services.ServiceFactory

/**
 * Returns the id that enqueue assigns, which can later be used to query or remove the download.
 */
fun DownloadManager.download(filename: String, url: String, mimeType: String? = null): Long {
    return enqueue(DownloadManager.Request(Uri.parse(url)).also {
        // The header value is null when there is no current session or it has no credentials.
        it.addRequestHeader(
            "X-Consumer-Custom-ID",
            ServiceFactory.getInstance().sessionManager.getCurrentSession()?.credentials?.userId
        )
        it.setTitle(filename)
        it.allowScanningByMediaScanner()
        it.setVisibleInDownloadsUi(true)
        it.setMimeType(mimeType)
        it.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
        it.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
    })
}

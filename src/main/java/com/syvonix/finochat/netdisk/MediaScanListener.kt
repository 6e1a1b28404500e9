/*
 * Logs the path and content URI of each file the media scanner finishes scanning.
 */
package com.syvonix.finochat.netdisk

import android.media.MediaScannerConnection
import android.net.Uri
import com.syvonix.finochat.utils.Log

internal object MediaScanListener : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        Log.i("ExternalStorage", "Scanned: $path,Uri:$uri")
    }
}

/*
 * Receives media scanner completion callbacks as one shared object and only logs the scanned path
 * and the resulting content URI.
 */
package com.syvonix.finocustomerservice.poster

import android.media.MediaScannerConnection
import android.net.Uri

import com.syvonix.finochat.utils.Log

object ScanCompletedListener : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        Log.i("ExternalStorage", "Scanned: $path,Uri:$uri")
    }
}

/*
 * Logs the path and content Uri that the media scanner reports when it finishes a file, under the
 * tag ExternalStorage.
 */
package com.syvonix.finochat.netdisk.shareddisk.upload

import android.media.MediaScannerConnection
import android.net.Uri
import com.syvonix.finochat.utils.Log

internal object MediaScanListener : MediaScannerConnection.OnScanCompletedListener{
    override fun onScanCompleted(path: String?, uri: Uri?) {
        Log.i("ExternalStorage", "Scanned: $path,Uri:${uri}")
    }
}

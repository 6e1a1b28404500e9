/*
 * Copies a file into the public Downloads directory under the given name, registers it for media
 * scanning, and reports the outcome with a toast.
 */
package com.syvonix.finochat.netdisk

import android.app.Activity
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import com.syvonix.finochat.utils.FileUtils
import java.io.File

class SaveFileAction(private val file: File, private val fileName: String, private val activity: Activity) : (() -> Unit) {
    override fun invoke() {

        val result = FileUtils.saveFileTo(file, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName)
        // A null result from saveFileTo means the copy failed, so only the failure toast is shown
        // and no scan is requested.
        if (result == null) {
            activity.runOnUiThread {
                Toast.makeText(activity, R.string.save_failed, Toast.LENGTH_SHORT).show()
            }
            return
        }
        val absPath = result.absolutePath
        // Both the scanner connection and the scan broadcast are used to register the saved file.
        MediaScannerConnection.scanFile(activity, arrayOf(absPath), null, MediaScanListener)
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val uri = Uri.parse("file://$absPath")
        intent.data = uri
        activity.sendBroadcast(intent)
        activity.runOnUiThread {
            Toast.makeText(activity, activity.getString(R.string.saved) + "至" + absPath, Toast.LENGTH_SHORT).show()
        }
    }
}

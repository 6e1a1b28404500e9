package com.syvonix.lib.applet.utils

import android.app.Activity
import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

/** File helpers of the runtime. */
object FileUtil {

    /** Deletes a file or a whole folder; true when nothing is left of it. */
    @JvmStatic
    fun delete(file: File?): Boolean = file == null || !file.exists() || file.deleteRecursively()

    /** Copies a file (over an existing copy); false when it can't be read or written. */
    @JvmStatic
    fun copyFile(from: String, to: String): Boolean = try {
        File(from).copyTo(File(to), overwrite = true)
        true
    } catch (e: Exception) {
        false
    }

    /** A new file of that name in the device's camera folder (DCIM). */
    @JvmStatic
    fun createFile(name: String): File =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name).apply { parentFile?.mkdirs() }

    /** A content URI other apps may write the file through (the manifest's FileProvider). */
    @JvmStatic
    fun getUriForFile(activity: Activity, file: File): Uri =
        FileProvider.getUriForFile(activity, activity.packageName + ".finapplet.fileprovider", file)

    /** A new entry of the device's pictures (Android Q and later), for the camera to write. */
    @JvmStatic
    fun createImageUri(activity: Activity, name: String, mimeType: String): Uri? =
        createMediaUri(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name, mimeType)

    @JvmStatic
    fun createVideoUri(activity: Activity, name: String, mimeType: String): Uri? =
        createMediaUri(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name, mimeType)

    private fun createMediaUri(activity: Activity, collection: Uri, name: String, mimeType: String): Uri? =
        activity.contentResolver.insert(collection, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        })

    /** The file:// URL of a path. */
    @JvmStatic
    fun getFileUrl(path: String?): String = "file://" + (path ?: "").trimEnd('/')

    /** A text file's content; "" when it can't be read. */
    @JvmStatic
    fun readText(file: File?): String = try {
        file?.readText() ?: ""
    } catch (e: Exception) {
        ""
    }

    /** A path's extension with its dot (".png"), else "". */
    @JvmStatic
    fun getExtension(path: String?): String {
        val name = (path ?: "").substringAfterLast('/')
        return if (name.contains('.')) "." + name.substringAfterLast('.') else ""
    }

    /** Writes the bitmap into the file in the format; throws when it can't be written. */
    @JvmStatic
    fun saveBitmap(file: File, bitmap: android.graphics.Bitmap, format: android.graphics.Bitmap.CompressFormat, quality: Int) {
        file.outputStream().use { bitmap.compress(format, quality, it) }
    }
}

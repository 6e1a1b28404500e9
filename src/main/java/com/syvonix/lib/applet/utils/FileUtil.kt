package com.syvonix.lib.applet.utils

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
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

    @JvmStatic
    fun getFileSuffix(path: String?): String = getExtension(path)

    @JvmStatic
    fun getFileSize(path: String?): Long = File(path ?: "").length()

    /** A picture file of that name for the camera to write (before Android Q). */
    @JvmStatic
    fun createImageFile(name: String): File = createFile(name)

    @JvmStatic
    fun toContentUri(activity: Activity, file: File): Uri = getUriForFile(activity, file)

    @JvmStatic
    fun getUriImageQ(activity: Activity, name: String, mimeType: String): Uri? = createImageUri(activity, name, mimeType)

    /** The file path behind a file:// or media content:// URI; null when it has none. */
    @JvmStatic
    fun getPathFromUri(activity: Activity, uri: Uri?): String? = when (uri?.scheme) {
        null -> null
        ContentResolver.SCHEME_FILE -> uri.path
        else -> try {
            activity.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        } catch (e: Exception) {
            null
        }
    }

    /** The MIME type of a file:// URI by its extension, of a content:// one as its provider says. */
    @JvmStatic
    fun getMimeType(activity: Activity, uri: Uri): String? =
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) activity.contentResolver.getType(uri)
        else MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(uri.path).removePrefix(".").lowercase())

    /** True when the file starts as a JPEG does (FF D8). */
    @JvmStatic
    fun isJpegFile(path: String): Boolean = try {
        File(path).inputStream().use { it.read() == 0xFF && it.read() == 0xD8 }
    } catch (e: Exception) {
        false
    }

    /** Writes the picture again as a JPEG of that quality (0-100). */
    @JvmStatic
    fun compressByQuality(from: String, to: String, quality: Int): Boolean =
        BitmapFactory.decodeFile(from)?.let { saveBitmap(File(to), it, Bitmap.CompressFormat.JPEG, quality); true } ?: false

    /** Writes the picture again, each side divided by the sample size. */
    @JvmStatic
    fun compressBySampleSize(from: String, to: String, sampleSize: Int): Boolean =
        BitmapFactory.decodeFile(from, BitmapFactory.Options().apply { inSampleSize = sampleSize })
            ?.let { saveBitmap(File(to), it, Bitmap.CompressFormat.PNG, 100); true } ?: false

    /**
     * Copies the file into the device's public folder under that name: through the media store's
     * downloads from Android Q on, else into the folder itself, then shown to the media scanner.
     */
    @JvmStatic
    fun saveToPublicDirectory(activity: Activity, file: File, dir: File, name: String, mimeType: String): Boolean = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val uri = activity.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            })
            uri != null && activity.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) }; true } == true
        } else {
            val target = File(dir, name)
            file.copyTo(target, overwrite = true)
            MediaScannerConnection.scanFile(activity, arrayOf(target.absolutePath), arrayOf(mimeType), null)
            true
        }
    } catch (e: Exception) {
        false
    }
}

package com.syvonix.finochat.repository.upload

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import kotlinx.android.parcel.Parcelize

/**
 * A file shared into the app (picked or sent from another app) to upload: its content uri, the
 * namespace it is uploaded under and whether an image goes up uncompressed.
 */
@Parcelize
data class SharedDataItem(
    val uri: Uri,
    var nameSpace: String? = null,
    var isOriginalEnable: Boolean = false
) : Parcelable {

    companion object {
        /** The files a picker's result carries: each clip item's uri, else its one data uri. */
        fun listSharedDataItems(intent: Intent?): List<SharedDataItem> {
            val clip = intent?.clipData ?: return listOfNotNull(intent?.data?.let { SharedDataItem(it) })
            return (0 until clip.itemCount).mapNotNull { clip.getItemAt(it).uri?.let { uri -> SharedDataItem(uri) } }
        }

        /** The files a share's extras carry as EXTRA_STREAM (one uri or a list of them). */
        fun getSharedDataItemsFromBundle(extras: Bundle?): ArrayList<SharedDataItem> {
            val stream = extras?.get(Intent.EXTRA_STREAM)
            val uris = (stream as? List<*>)?.filterIsInstance<Uri>() ?: listOfNotNull(stream as? Uri)
            return ArrayList(uris.map { SharedDataItem(it) })
        }

        /** The items whose content can be opened. */
        fun getValidSharedDataItems(context: Context, items: List<SharedDataItem>): ArrayList<SharedDataItem> =
            ArrayList(items.filter { item ->
                runCatching { context.contentResolver.openInputStream(item.uri)?.use { true } ?: false }.getOrDefault(false)
            })
    }

    /** The resolver's type, else the one the file name's extension gives. */
    fun getMimeType(context: Context): String? =
        context.contentResolver.getType(uri)
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))

    /** The display name the provider gives, else the uri's last path segment. */
    fun getFileName(context: Context): String =
        queryColumn(context, OpenableColumns.DISPLAY_NAME)?.let { it as? String }
            ?: uri.lastPathSegment ?: ""

    /** The provider's size in bytes, else 0. */
    fun getFileSize(context: Context): Long =
        (queryColumn(context, OpenableColumns.SIZE) as? Long) ?: 0L

    private fun queryColumn(context: Context, column: String): Any? =
        context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(column)
            if (index < 0 || !cursor.moveToFirst() || cursor.isNull(index)) null
            else if (column == OpenableColumns.SIZE) cursor.getLong(index) else cursor.getString(index)
        }
}

/*
 * Finds JPEG and PNG images taken within a recent time window, newest first, keeping only those
 * whose file path lies under the DCIM Camera folder or contains "screenshot" in any letter case.
 * recentTakenImages runs the media store query and reads rows until its limit is met, and
 * lastTakenImage narrows that to the single newest match. The shared projection names the five
 * columns each MediaItem is built from.
 */
package com.syvonix.finochat.components.content

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.os.Environment
import android.provider.MediaStore


val MEDIA_ITEM_OBJ = MediaItem(0L, "", 0L, "", 0L)

/**
 * The trailing slash makes the prefix test match only files inside the Camera folder, not a
 * sibling folder whose name merely begins with Camera.
 */
private val cameraPath =
    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + "/Camera/"

val recentNoticedImages: MutableList<String> by lazy {
    mutableListOf<String>()
}

val mediaProjection = arrayOf(
    MediaStore.Images.Media._ID,
    MediaStore.Images.Media.MIME_TYPE,
    MediaStore.Images.Media.SIZE,
    MediaStore.Images.Media.DATE_TAKEN,
    MediaStore.Images.Media.DATA
)

/**
 * With the default 60000 ms window, a photo taken 30 seconds ago qualifies but one taken two
 * minutes ago does not; null means nothing matched or the query failed.
 */
fun ContentResolver.lastTakenImage(intervalMillis: Long = 60 * 1000L): MediaItem? {
    return recentTakenImages(intervalMillis, 1).takeIf { it.isNotEmpty() }?.get(0)
}

@SuppressLint("Recycle")
fun ContentResolver.recentTakenImages(intervalMillis: Long, limit: Int): List<MediaItem> {
    val ret = mutableListOf<MediaItem>()


    try {
        // query() has no separate limit argument, so the loop below stops once limit items have
        // passed the path filter.
        val cursor = query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            mediaProjection,
            "(${MediaStore.Images.Media.MIME_TYPE}=? OR" +
                    " ${MediaStore.Images.Media.MIME_TYPE}=?) AND" +
                    " ${MediaStore.Images.Media.DATE_TAKEN}>?",
            arrayOf(
                "image/jpeg", "image/png",
                (System.currentTimeMillis() - intervalMillis).toString()
            ),
            "${MediaStore.Images.Media.DATE_TAKEN} DESC"
        )

        cursor?.use {
            // A negative limit reads every row, and zero returns an empty list without moving the
            // cursor. The size is checked first so the cursor never steps past the last row
            // needed.
            while ((limit < 0 || ret.size < limit) && it.moveToNext()) {
                val path = it.getString(it.getColumnIndex(MediaStore.Images.Media.DATA))
                if (path.startsWith(cameraPath) || path.toLowerCase().contains("screenshot")) {
                    ret.add(
                        MediaItem(
                            it.getLong(it.getColumnIndex(MediaStore.Images.Media._ID)),
                            it.getString(it.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)),
                            it.getLong(it.getColumnIndex(MediaStore.Images.Media.SIZE)),
                            it.getString(it.getColumnIndex(MediaStore.Images.Media.DATA)),
                            it.getLong(
                                it.getColumnIndex(
                                    MediaStore.Images.Media.DATE_TAKEN
                                )
                            )
                        )
                    )
                }
            }
        }
    } catch (e: Exception) {
        // Any failure, such as a refused read permission, also discards items already gathered, so
        // callers get either the full result or an empty list.
        e.printStackTrace()
        return emptyList()
    }

    return ret
}

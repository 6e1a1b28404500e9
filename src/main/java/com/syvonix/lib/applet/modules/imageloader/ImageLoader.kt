package com.syvonix.lib.applet.modules.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import java.io.File
import java.net.URL
import java.util.concurrent.Executors

/** Told the bitmap an image was loaded into, or that it could not be loaded. */
interface ImageLoadCallback {
    fun onLoadSuccess(bitmap: Bitmap)
    fun onLoadFailure()
}

/** Told the drawable an image was loaded into, or that it could not be loaded. */
interface ImageLoadListener {
    fun onLoadSuccess(drawable: Drawable)
    fun onLoadFailure()
}

/**
 * Loads an image (a network URL or a local file path) on a background thread; the callbacks run
 * on that thread.
 */
class ImageLoader private constructor(private val context: Context) {

    companion object {
        private val executor = Executors.newCachedThreadPool()

        fun with(context: Context) = ImageLoader(context.applicationContext)

        fun get(context: Context) = with(context)

        fun getInstance(context: Context) = with(context)
    }

    private fun decode(url: String?, onBitmap: (Bitmap?) -> Unit) {
        if (url.isNullOrBlank()) {
            onBitmap(null)
            return
        }
        executor.execute {
            val bitmap = try {
                if (url.startsWith("http")) URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                else BitmapFactory.decodeFile(File(url.removePrefix("file://")).path)
            } catch (e: Exception) {
                null
            }
            onBitmap(bitmap)
        }
    }

    fun load(url: String?, callback: ImageLoadCallback) = decode(url) {
        if (it != null) callback.onLoadSuccess(it) else callback.onLoadFailure()
    }

    fun load(url: String?, listener: ImageLoadListener) = decode(url) {
        if (it != null) listener.onLoadSuccess(BitmapDrawable(context.resources, it)) else listener.onLoadFailure()
    }

    /** Loads the image into a cache file (network images) and tells its file. */
    fun load(url: String?, callback: com.syvonix.lib.applet.common.image.ImageLoadCallback2) = executor.execute {
        val file = try {
            File(context.cacheDir, "img_" + (url ?: "").hashCode()).also { f ->
                URL(url).openStream().use { input -> f.outputStream().use { input.copyTo(it) } }
            }
        } catch (e: Exception) {
            null
        }
        if (file != null) callback.onLoadSuccess(file) else callback.onLoadFailure()
    }
}

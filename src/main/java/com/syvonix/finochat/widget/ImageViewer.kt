package com.syvonix.finochat.widget

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.repository.matrix.downloadMediaWithProgress
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File

/**
 * One picture of the media viewer: loads the picture's file through the session's media cache
 * (decrypting it when the message carries an encrypted file) and shows it. A tap calls onClick; a
 * long press calls onLongClick with the loaded file.
 */
class ImageViewer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    private var file: File? = null
    private var loading: Disposable? = null

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    fun load(media: MediaViewerData, onClick: () -> Unit, onLongClick: (File) -> Unit) {
        setOnClickListener { onClick() }
        setOnLongClickListener { file?.let(onLongClick) != null }
        val session = ServiceFactory.getInstance().sessionManager.currentSession ?: return
        loading?.dispose()
        loading = session.mediasCache.downloadMediaWithProgress(media.url, media.mimeType, null, media.encryptedFileInfo)
            .filter { it.isComplete }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                file = it.data
                setImageBitmap(BitmapFactory.decodeFile(it.data!!.absolutePath))
            }, { Log.e("ImageViewer", "load ${media.url}", it) })
    }

    /** The page position the viewer pager tags its current picture with. */
    fun setImageViewTag(tag: Any?) {
        setTag(tag)
    }

    /** Leaving the viewer: stops a load still running. */
    fun onBackPressed() {
        loading?.dispose()
    }

    override fun onDetachedFromWindow() {
        loading?.dispose()
        super.onDetachedFromWindow()
    }
}

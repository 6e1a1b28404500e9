/*
 * Shows and updates a progress strip for media attached to a chat message row, covering both
 * downloads and uploads. Each bind method looks up the transfer in mMediasCache, stores its id (a
 * download id, or the url for uploads) in progressContainer's tag, registers a cache listener and
 * then draws the current stats once. Later listener callbacks redraw or hide the strip only while
 * their id still matches the tag. The refresh methods fill in the bar, the text and the cancel
 * button, and the companion helpers turn byte counts and remaining seconds into that text.
 * progressContainer must be assigned before either bind method runs, because every access to it
 * uses !!.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.content.Context
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.syvonix.finochat.components.text.formatFileSize
import com.syvonix.finochatmessage.R
import com.google.gson.JsonElement
import org.gallarel.androidsdk.listeners.IMXMediaDownloadListener
import org.gallarel.androidsdk.listeners.IMXMediaUploadListener
import org.gallarel.androidsdk.listeners.MXMediaDownloadListener
import org.gallarel.androidsdk.listeners.MXMediaUploadListener
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.util.JsonUtils
import org.gallarel.androidsdk.util.Log
import java.util.Locale

open class ProgressViewHolder(itemView: View) : CommonInfoViewHolder(itemView) {


    /**
     * Its tag holds the id of the transfer this row currently shows, so callbacks from a transfer
     * bound earlier to this recycled holder fail the tag comparison and are ignored.
     */
    protected var progressContainer: View? = null
    private var progressBar: ProgressBar? = null
    private var infoText: TextView? = null
    private var cancelButton: ImageView? = null

    protected fun bindDownloadState(event: Event, url: String?) {
        var downloadId = mMediasCache.downloadIdFromUrl(url)
        // A negative progress value is treated as meaning there is no live download, so the strip
        // is hidden rather than showing stale numbers.
        if (mMediasCache.getProgressValueForDownloadId(downloadId) < 0) {
            downloadId = null
        }
        progressContainer!!.tag = downloadId

        if (downloadId != null) {
            progressContainer!!.visibility = View.VISIBLE
            mMediasCache.addDownloadListener(downloadId, object : MXMediaDownloadListener() {
                override fun onDownloadCancel(aDownloadId: String?) {
                    // The cancel, complete and error callbacks all hide the strip, but only for
                    // the download still tagged on this row.
                    if (android.text.TextUtils.equals(aDownloadId, progressContainer!!.tag as String?)) {
                        progressContainer!!.visibility = View.GONE
                    }
                }

                override fun onDownloadComplete(aDownloadId: String?) {
                    if (android.text.TextUtils.equals(aDownloadId, progressContainer!!.tag as String?)) {
                        progressContainer!!.visibility = View.GONE
                    }
                }

                override fun onDownloadError(aDownloadId: String?, aJSONElement: JsonElement?) {
                    if (android.text.TextUtils.equals(aDownloadId, progressContainer!!.tag as String?)) {
                        var matrixError: MatrixError? = null

                        try {
                            matrixError = JsonUtils.toMatrixError(aJSONElement)
                        } catch (e: Exception) {
                            Log.e(TAG, "Cannot cast to Matrix error " + e.localizedMessage)
                        }

                        progressContainer!!.visibility = View.GONE
                        // The localized Matrix message is used only for supported error codes;
                        // otherwise the raw JSON text is shown, and when the element is null no
                        // toast appears at all.
                        if (matrixError != null && matrixError.isSupportedErrorCode) {
                            Toast.makeText(mContext, matrixError.localizedMessage, Toast.LENGTH_LONG).show()
                        } else if (null != aJSONElement) {
                            Toast.makeText(mContext, aJSONElement.toString(), Toast.LENGTH_LONG).show()
                        }
                    }
                }

                override fun onDownloadProgress(aDownloadId: String?, aStats: IMXMediaDownloadListener.DownloadStats?) {
                    if (android.text.TextUtils.equals(aDownloadId, progressContainer!!.tag as String?)) {
                        refreshDownloadViews(event, aStats)
                    }
                }
            })

            // Draws the current stats straight away so the strip is filled before the first
            // progress callback arrives.
            refreshDownloadViews(event, mMediasCache.getStatsForDownloadId(downloadId))
        } else {
            progressContainer!!.visibility = View.GONE
        }
    }

    protected open fun refreshDownloadViews(event: Event, aStats: IMXMediaDownloadListener.DownloadStats?) {
        if (aStats != null) {
            progressContainer!!.visibility = View.VISIBLE
            infoText?.setText(formatDownloadStats(mContext, aStats))
            Log.d(TAG, "refreshDownloadViews : " + aStats.toString())
            progressBar?.progress = aStats.mProgress
            // The click listener is replaced on every refresh so that it always reports the event
            // and adapter position of the latest bind.
            cancelButton?.setOnClickListener {
                mMessageItemListener?.onEventRangeAction(mAdapter, event, "", R.id.cancel_download, adapterPosition)
            }
        } else {
            progressContainer!!.visibility = View.GONE
        }
    }

    protected open fun refreshUploadViews(event: Event, aStats: IMXMediaUploadListener.UploadStats?) {
        if (aStats != null) {
            progressContainer!!.visibility = View.VISIBLE
            progressBar?.progress = aStats.mProgress
            infoText?.setText(formatUploadStats(mContext, aStats))
            cancelButton?.setOnClickListener {
                mMessageItemListener?.onEventRangeAction(mAdapter, event, "", R.id.cancel_upload, adapterPosition)
            }
            Log.d(TAG, "refreshUploadViews : " + aStats.toString())
        } else {
            progressContainer!!.visibility = View.GONE
        }
    }

    protected fun onDeliveryChanged(event: Event, isUndeliverable: Boolean) {}

    protected fun hasCachedMedia(url: String?, mimeType: String?): Boolean {
        return mMediasCache.mediaCacheFile(url, mimeType) != null
    }

    protected fun bindUploadState(event: Event, url: String?) {
        // For uploads the url itself serves as the upload id, both for the tag and for the cache
        // lookups below.
        progressContainer!!.tag = url

        if (!event.isSending) {
            progressContainer!!.visibility = View.GONE
            onDeliveryChanged(event, event.isUndeliverable)
        }

        // A null result means no tracked upload, so no listener is registered and the final
        // refresh hides the strip.
        val stats = mMediasCache.getStatsForUploadId(url)

        if (null != stats) {
            mMediasCache.addUploadListener(url, object : MXMediaUploadListener() {
                // A cancelled upload passes null here: no toast is shown, but the message is still
                // marked undeliverable and the strip is hidden.
                private fun showUploadError(aError: String?) {
                    if (!TextUtils.isEmpty(aError)) {
                        Toast.makeText(mContext, aError, Toast.LENGTH_SHORT).show()
                    }
                    onDeliveryChanged(event, true)
                    progressContainer!!.visibility = View.GONE
                }

                override fun onUploadCancel(aUploadId: String?) {
                    if (android.text.TextUtils.equals(progressContainer!!.tag as String?, aUploadId)) {
                        showUploadError(null)
                    }
                }

                override fun onUploadComplete(aUploadId: String?, aContentUri: String?) {
                    if (android.text.TextUtils.equals(progressContainer!!.tag as String?, aUploadId)) {
                        // hide the progress layout
                        progressContainer!!.visibility = View.GONE
                    }
                }

                override fun onUploadError(aUploadId: String?, aErrorCode: Int, aErrorMessage: String?) {
                    if (android.text.TextUtils.equals(progressContainer!!.tag as String?, aUploadId)) {
                        showUploadError(aErrorMessage)
                    }
                }

                override fun onUploadProgress(aUploadId: String?, aStats: IMXMediaUploadListener.UploadStats?) {
                    if (android.text.TextUtils.equals(progressContainer!!.tag as String?, aUploadId)) {
                        refreshUploadViews(event, aStats)
                    }
                }
            })
        }

        onDeliveryChanged(event, false)
        // This last call decides the final visibility: the strip is hidden when stats is null and
        // shown with current values otherwise, whatever the earlier branch set.
        refreshUploadViews(event, stats)
    }

    companion object {

        private val TAG = "ProgressViewHolder"

        /**
         * Examples: 0 or 1 gives "< 1s", 45 gives "45 s", 125 gives "2m 5s", and 3700 goes through
         * DateUtils.formatElapsedTime, which gives "1:01:40".
         */
        private fun formatDuration(context: Context, seconds: Int): String {

            val durationText: String
            if (seconds < 0) {
                // negative or unknown value
                durationText = ""
            } else if (seconds <= 1) {
                durationText = "< 1s"
            } else if (seconds < 60) {
                // less than 1 minute
                durationText = String.format(Locale.ENGLISH, "%d s", seconds)
            } else if (seconds < 3600) {
                // less than 1 hour
                durationText = String.format(Locale.ENGLISH, "%1\$dm %2\$ds", seconds / 60, seconds % 60)
            } else {
                durationText = DateUtils.formatElapsedTime(seconds.toLong())
            }
            return durationText
        }


        /**
         * Example: 512 of 2048 bytes with 125 s left gives "<size> / <total> (2m 5s)". With a
         * total of 0 only the duration appears, and with nothing left to report the result is an
         * empty string.
         */
        private fun formatProgressText(context: Context, sizeInBytes: Int, totalInBytes: Int, remainingSeconds: Int): String {

            var progressText = ""
            if (totalInBytes > 0) {
                progressText += sizeInBytes.toLong().formatFileSize()
                progressText += " / " + totalInBytes.toLong().formatFileSize()
            }

            if (remainingSeconds > 0) {
                // The duration is put in brackets only when size text comes before it.
                progressText += if (!TextUtils.isEmpty(progressText)) " (" + formatDuration(context, remainingSeconds) + ")" else formatDuration(context, remainingSeconds)
            }

            return progressText
        }


        private fun formatDownloadStats(context: Context, stats: IMXMediaDownloadListener.DownloadStats): String {
            return formatProgressText(context, stats.mDownloadedSize, stats.mFileSize, stats.mEstimatedRemainingTime)
        }

        private fun formatUploadStats(context: Context, stats: IMXMediaUploadListener.UploadStats): String {
            return formatProgressText(context, stats.mUploadedSize, stats.mFileSize, stats.mEstimatedRemainingTime)
        }
    }
}

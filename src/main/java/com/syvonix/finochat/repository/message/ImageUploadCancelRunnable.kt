/*
 * Runnable that asks the image listener's service to redraw that listener's image row.
 */
package com.syvonix.finochat.repository.message

class ImageUploadCancelRunnable(private val listener: ImageUploadListener) : Runnable {

    override fun run() {
        listener.service.mSendingCallback.notifyItemChanged(listener.imageRow)
    }

}

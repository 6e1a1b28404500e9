/*
 * Does the same JPEG-and-upload step as AppletImageUploadCallback, but for InviteDetailConsumer.
 * The compressed invitation bitmap is uploaded through the session's media cache, and the result
 * goes to ShareWebViewUploadListener with this callback attached.
 */
package com.syvonix.finocustomerservice.service.impl

import android.graphics.Bitmap
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.sdk.SimpleCallBack
import com.syvonix.finochat.services.ServiceFactory
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

internal class BitmapUploadCallback(
        val consumer: InviteDetailConsumer,
        val description: String
) : SimpleCallBack<Bitmap>() {
    override fun onSuccess(bitmap: Bitmap?) {
        // A null bitmap skips the upload silently.
        bitmap?.run {
            val bos = ByteArrayOutputStream()
            // JPEG quality is 70 on a 0 to 100 scale.
            compress(Bitmap.CompressFormat.JPEG, 70, bos)
            val bis = ByteArrayInputStream(bos.toByteArray())

            ServiceFactory.getInstance().sessionManager.mediaCache!!.uploadContent(bis, null, "image/jpeg", null, RetrofitUtil.PREFIX, "m.image", null, null,
                    false, "share", null, ShareWebViewUploadListener(this@BitmapUploadCallback))

        }

    }

}

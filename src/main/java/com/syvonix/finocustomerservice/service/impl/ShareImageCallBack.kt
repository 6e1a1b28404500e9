/*
 * Receives the drawn product Bitmap, compresses it in memory to JPEG at quality 70 and uploads the
 * bytes through the current session's media cache, with ShareImageUploadListener continuing once
 * the upload ends.
 */
package com.syvonix.finocustomerservice.service.impl

import android.graphics.Bitmap
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.sdk.SimpleCallBack
import com.syvonix.finochat.services.ServiceFactory
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

class ShareImageCallBack(val consumer: PersonalDetailConsumer, val productId: String) : SimpleCallBack<Bitmap>() {
    override fun onSuccess(data: Bitmap?) {
        // A null bitmap skips the upload, so no message is sent and no error toast appears.
        data?.let {
            val baos = ByteArrayOutputStream()
            it.compress(Bitmap.CompressFormat.JPEG, 70, baos)
            // The !! throws NullPointerException if mediaCache is null.
            ServiceFactory.getInstance().sessionManager.mediaCache!!.uploadContent(ByteArrayInputStream(baos.toByteArray()), null,
                    "image/jpeg", null, RetrofitUtil.PREFIX, "m.image", null, null, false, "share", null, ShareImageUploadListener(this))
        }
    }
}

/*
 * Renders an icon-style poster to a bitmap through up to three chained Glide loads: avatar, then
 * QR code, then an optional icon. Each target starts the next load from its onResourceReady or
 * onLoadFailed, so views are filled strictly in that order before the poster is measured and
 * captured. The avatar is required and its failure ends with onError. A failed QR load is passed
 * over, and a failed icon load reports onError. Each path through the chain ends in one call to
 * callback.
 */
package com.syvonix.finocustomerservice.poster2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.syvonix.finochat.sdk.SimpleCallBack
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.model.PosterTemplate
import com.syvonix.finocustomerservice.util.captureBitmap
import com.makeramen.roundedimageview.RoundedImageView

class IconPosterTarget(private val avatarView: RoundedImageView,
                       private val template: PosterTemplate,
                       private val qrCodeView: ImageView,
                       private val posterImageView: ImageView,
                       private val posterView: View,
                       private val context: Context,
                       private val callback: SimpleCallBack<Bitmap>) : SimpleTarget<Bitmap>() {
    /**
     * The avatar is set before the QR request starts, so it is already in place by the time any
     * later step captures the poster.
     */
    override fun onResourceReady(resource: Bitmap, glideAnimation: Transition<in Bitmap>?) {
        avatarView.setImageBitmap(resource)

        val request = Glide.with(ServiceFactory.getInstance().sessionManager.getApplicationContext())
                .asBitmap()
                .load(template.qrCode)

        request.into(IconTarget())
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        // Nothing is captured on this path; the QR and icon loads are never started.
        callback.onError(400, "load avatar failed")
    }

    inner class IconTarget : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, glideAnimation: Transition<in Bitmap>?) {
            qrCodeView.setImageBitmap(resource)
            loadIcon()
        }

        /**
         * QR failure still continues to loadIcon, leaving qrCodeView showing whatever it had
         * before.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            loadIcon()
        }

        private fun loadIcon() {
            val icon = template.payload.icon
            // The safe call makes both a null and an empty icon skip the third load and capture
            // the poster at once.
            if (icon?.isNotEmpty() == true) {
                val request = Glide.with(ServiceFactory.getInstance().sessionManager.getApplicationContext())
                        .asBitmap()
                        .load(template.payload.icon)

                request.into(IconImageTarget())
            } else {
                val displayMetrics = context.resources.displayMetrics
                // The poster is measured at exact screen width with unspecified height, so it
                // wraps its content vertically, then laid out at (0,0) so it has bounds to draw
                // from off-screen.
                posterView.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                val width2 = posterView.measuredWidth
                posterView.layout(0, 0, width2, posterView.measuredHeight)
                val bitmap = posterView.captureBitmap()
                callback.onSuccess(bitmap)
            }
        }

        inner class IconImageTarget : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, glideAnimation: Transition<in Bitmap>?) {
                // The icon goes into posterImageView, then the poster is captured the same way as
                // in the no-icon branch of loadIcon.
                posterImageView.setImageBitmap(resource)

                val displayMetrics = context.resources.displayMetrics
                posterView.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                val width2 = posterView.measuredWidth
                posterView.layout(0, 0, width2, posterView.measuredHeight)
                val bitmap = posterView.captureBitmap()
                callback.onSuccess(bitmap)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                // Unlike a QR failure, a failed icon stops the chain without capturing any poster.
                callback.onError(400, "load icon failed")
            }
        }
    }
}

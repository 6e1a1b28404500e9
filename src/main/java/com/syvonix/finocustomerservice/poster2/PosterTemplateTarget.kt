/*
 * Renders an image poster to a bitmap through three chained Glide loads: avatar, QR code, then the
 * main image from payload.imageUrl. Each nested target starts the next load, so views are filled
 * in that order and the poster is captured only after the main image arrives. Avatar and
 * main-image failures end with onError, while a QR failure is passed over. Very tall main images
 * are cropped before display, and secondaryView is revealed when that happens.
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

class PosterTemplateTarget(private val avatarView: RoundedImageView,
                           private val template: PosterTemplate,
                           private val qrCodeView: ImageView,
                           private val posterImageView: ImageView,
                           private val secondaryView: ImageView,
                           private val posterView: View,
                           private val context: Context,
                           private val callback: SimpleCallBack<Bitmap>) : SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, glideAnimation: Transition<in Bitmap>?) {
        avatarView.setImageBitmap(resource)

        val request = Glide.with(ServiceFactory.getInstance().sessionManager.getApplicationContext())
                .asBitmap()
                .load(template.qrCode)

        // The QR request starts only after the avatar is set; an avatar failure never reaches this
        // point.
        request.into(PosterQrCodeTarget())
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        callback.onError(400, "load avatar failed")
    }

    inner class PosterQrCodeTarget : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, glideAnimation: Transition<in Bitmap>?) {
            qrCodeView.setImageBitmap(resource)
            // loadQrCode runs whether or not the QR code loaded and fetches the main image from
            // payload.imageUrl.
            loadQrCode()
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            loadQrCode()
        }

        private fun loadQrCode() {
            val request = Glide.with(ServiceFactory.getInstance().sessionManager.getApplicationContext())
                    .asBitmap()
                    .load(template.payload.imageUrl)

            request.into(PosterImageTarget())
        }

        inner class PosterImageTarget : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, glideAnimation: Transition<in Bitmap>?) {
                val width = resource.width.toFloat()
                val height = resource.height.toFloat()
                // Example: 600x1000 gives 0.6 and is shown whole; 400x1000 gives 0.4 and takes the
                // else branch. Exactly 0.5, such as 400x800, also takes the else branch, where the
                // crop covers the whole image. In that branch height is at least twice the width,
                // so the crop height of width*2 stays inside the source.
                if (width / height > 0.5f) {
                    posterImageView.setImageBitmap(resource)
                } else {
                    // Images taller than 1:2 are cropped to the top 1:2 part
                    val tmpBitmap = Bitmap.createBitmap(resource, 0, 0, resource.width, resource.width * 2)
                    posterImageView.setImageBitmap(tmpBitmap)
                    // This class only ever sets secondaryView to visible, never back to hidden.
                    secondaryView.visibility = View.VISIBLE
                }

                val displayMetrics = context.resources.displayMetrics
                // Exact screen width with unspecified height lets the poster wrap its content
                // vertically; layout at (0,0) then gives it bounds so it can be drawn off-screen.
                posterView.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                val width2 = posterView.measuredWidth
                posterView.layout(0, 0, width2, posterView.measuredHeight)
                val bitmap = posterView.captureBitmap()
                callback.onSuccess(bitmap)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                // Without the main image nothing is captured, even though avatar and QR may
                // already be set.
                callback.onError(400, "load imageUrl failed")
            }
        }
    }
}

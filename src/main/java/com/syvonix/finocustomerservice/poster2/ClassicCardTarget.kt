/*
 * Builds a business-card poster as a bitmap through two chained Glide loads. The outer target
 * receives the avatar and puts it into whichever avatar view matches the template type, then
 * starts loading the QR code into the inner CardPosterTarget. The inner target shows that bitmap
 * in posterImageView, lays studioPoster out off-screen at full screen width and passes the
 * captured bitmap to callback. An avatar failure ends the chain with onError, while a QR failure
 * still produces a poster.
 */
package com.syvonix.finocustomerservice.poster2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.syvonix.finochat.sdk.SimpleCallBack
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.BusinessCardPosterTemplate
import com.syvonix.finocustomerservice.util.captureBitmap
import com.syvonix.finocustomerservice.widget.RoundCornerImageView
import com.makeramen.roundedimageview.RoundedImageView

class ClassicCardTarget(private val template: BusinessCardPosterTemplate,
                        private val classicImageView: RoundedImageView,
                        private val businessImageView: RoundCornerImageView,
                        private val businessV2Layout: FrameLayout,
                        private val classicV2Layout: FrameLayout,
                        private val posterImageView: ImageView,
                        private val studioPoster: View,
                        private val context: Context,
                        private val callback: SimpleCallBack<Bitmap>)
    : SimpleTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, glideAnimation: Transition<in Bitmap>?) {
        // Only these four type strings select a view; any other type leaves every avatar view
        // unchanged but still goes on to the QR load.
        if (template.templateType == "classic") {
            classicImageView.setImageBitmap(resource)
        } else if (template.templateType == "business") {
            businessImageView.setImageBitmap(resource)
        } else if (template.templateType == "businessV2") {
            businessV2Layout.findViewById<RoundedImageView>(R.id.iv_avatar).setImageBitmap(resource)
        } else if (template.templateType == "classicV2") {
            classicV2Layout.findViewById<RoundedImageView>(R.id.iv_avatar).setImageBitmap(resource)
        }

        // Glide is given the application context, so this request follows the application
        // lifecycle rather than an activity's.
        val request = Glide.with(ServiceFactory.getInstance().sessionManager.getApplicationContext())
                .asBitmap()
                .load(template.qrCode)

        request.into(CardPosterTarget())
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        // After this error no poster bitmap is delivered, and the QR load is never started.
        callback.onError(400, "load avatar failed")
    }

    inner class CardPosterTarget : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, glideAnimation: Transition<in Bitmap>?) {
            posterImageView.setImageBitmap(resource)
            capturePoster()
        }

        /**
         * A missing QR code is tolerated: the poster is still captured, with posterImageView left
         * as it was.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            capturePoster()
        }

        private fun capturePoster() {
            val displayMetrics = context.resources.displayMetrics
            // Width is fixed to the screen width in pixels while height is unspecified, so the
            // view takes the height its content needs; layout then gives it bounds at (0,0), so it
            // has a size to draw at even when not attached to a window.
            studioPoster.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val width = studioPoster.measuredWidth
            studioPoster.layout(0, 0, width, studioPoster.measuredHeight)
            val bitmap = studioPoster.captureBitmap()
            callback.onSuccess(bitmap)
        }
    }
}

/*
 * Renders a link card from an image/video template to a bitmap in two Glide stages. This target
 * receives a bitmap for the rounded image, then loads template.linkIcon into LinkIconViewTarget,
 * which sets it on imageView and captures richView after measuring and laying it out at 210x168
 * dp. Neither stage reports an error: a failed first load still starts the icon load, and a failed
 * icon load captures the card without the icon. So this code only ever calls onSuccess on the
 * callback.
 */
package com.syvonix.finocustomerservice.poster2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.sdk.SimpleCallBack
import com.syvonix.finocustomerservice.model.ImageVideoTemplate
import com.syvonix.finocustomerservice.util.captureBitmap
import com.makeramen.roundedimageview.RoundedImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import org.jetbrains.anko.dip

class LinkIconTarget(private val roundedImage: RoundedImageView,
                     private val template: ImageVideoTemplate, private val imageView: ImageView, private val richView: View,
                     private val context: Context,
                     private val callback: SimpleCallBack<Bitmap>) : SimpleTarget<Bitmap>() {

    private fun loadLinkIcon() {
        // The application context ties the request to the application lifecycle instead of a
        // screen.
        val glide = Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext).asBitmap()
        glide.load(template.linkIcon)
        glide.into(LinkIconViewTarget())
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // The icon load starts only after this image arrives or fails, so the two bitmaps are set
        // in a fixed order.
        roundedImage.setImageBitmap(resource)
        loadLinkIcon()
    }

    inner class LinkIconViewTarget : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            imageView.setImageBitmap(resource)
            // Exact 210x168 dp measure and layout give the unattached view real bounds before
            // capture.
            richView.measure(View.MeasureSpec.makeMeasureSpec(context.dip(210), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(context.dip(168), View.MeasureSpec.EXACTLY))
            richView.layout(0, 0, richView.measuredWidth, richView.measuredHeight)
            // White is passed as the second argument, positionally rather than by name.
            val viewConversionBitmap = captureBitmap(richView, Color.parseColor("#ffffff"))
            callback.onSuccess(viewConversionBitmap)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            // The card is still captured and reported as success, with imageView keeping its
            // earlier content.
            richView.measure(View.MeasureSpec.makeMeasureSpec(context.dip(210), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(context.dip(168), View.MeasureSpec.EXACTLY))
            richView.layout(0, 0, richView.measuredWidth, richView.measuredHeight)
            val viewConversionBitmap = captureBitmap(richView, Color.parseColor("#ffffff"))
            callback.onSuccess(viewConversionBitmap)
        }
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        // A failed first image leaves roundedImage unchanged but still moves on to the icon load.
        loadLinkIcon()
    }
}

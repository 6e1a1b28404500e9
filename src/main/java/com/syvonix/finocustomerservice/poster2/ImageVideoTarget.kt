/*
 * Renders an image or video template card to a bitmap in two Glide stages. This target receives a
 * bitmap for the rounded image, then loads template.imageUrl into RichViewTarget, which sets it on
 * imageView, measures and lays out richView at 210x168 dp and captures it on a white background.
 * Failures never reach onError: a failed first image still starts the second load, and a failed
 * second load captures the card without that image. This code only ever calls onSuccess on the
 * callback, so callers get a bitmap even when both images fail.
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

class ImageVideoTarget(private val roundedImage: RoundedImageView,
                       private val template: ImageVideoTemplate, private val imageView: ImageView, private val richView: View,
                       private val context: Context,
                       private val callback: SimpleCallBack<Bitmap>) : SimpleTarget<Bitmap>() {


    private fun loadImage() {
        // Loading with the application context ties the request to the application lifecycle
        // rather than to a screen.
        val glide = Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext).asBitmap()
        glide.load(template.imageUrl)
        glide.into(RichViewTarget())
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // The second load starts only after the first has finished or failed, so the capture
        // includes the rounded image when it loaded.
        roundedImage.setImageBitmap(resource)
        loadImage()
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        // On failure roundedImage keeps whatever it showed before, and the chain still continues.
        loadImage()
    }

    inner class RichViewTarget : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            imageView.setImageBitmap(resource)
            // Fixed 210x168 dp exact measure, matching the poster size used by the other targets,
            // so richView has bounds before capture.
            richView.measure(View.MeasureSpec.makeMeasureSpec(context.dip(210), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(context.dip(168), View.MeasureSpec.EXACTLY))
            richView.layout(0, 0, richView.measuredWidth, richView.measuredHeight)
            // White is used as the background colour of the captured bitmap.
            val viewConversionBitmap = captureBitmap(richView, backgroundColor = Color.parseColor("#ffffff"))
            callback.onSuccess(viewConversionBitmap)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            // Same measure, layout and capture as on success, but imageView keeps its earlier
            // content.
            richView.measure(View.MeasureSpec.makeMeasureSpec(context.dip(210), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(context.dip(168), View.MeasureSpec.EXACTLY))
            richView.layout(0, 0, richView.measuredWidth, richView.measuredHeight)
            val viewConversionBitmap = captureBitmap(richView, backgroundColor = Color.parseColor("#ffffff"))
            callback.onSuccess(viewConversionBitmap)
        }
    }

}

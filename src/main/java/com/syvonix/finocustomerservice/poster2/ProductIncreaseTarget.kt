/*
 * Renders a fixed-size product poster to a bitmap through two chained Glide loads. The outer
 * target receives the avatar and carries it into ProductPosterTarget while the product image
 * loads. Only when both have arrived are the avatar, name, date and image written into view, which
 * is then measured, laid out and captured for callback. Failure of either load reports onError
 * with no poster.
 */
package com.syvonix.finocustomerservice.poster2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.syvonix.finochat.sdk.SimpleCallBack
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.ProductIncreaseTemplate
import com.syvonix.finocustomerservice.util.captureBitmap
import com.makeramen.roundedimageview.RoundedImageView
import org.jetbrains.anko.dip

class ProductIncreaseTarget(private val context: Context,
                            private val template: ProductIncreaseTemplate,
                            private val view: View,
                            private val callback: SimpleCallBack<Bitmap>) : SimpleTarget<Bitmap>() {

    override fun onResourceReady(avatar: Bitmap, glideAnimation: Transition<in Bitmap>?) {
        // Unlike the other poster targets, this request uses the passed-in context, so it follows
        // that context's lifecycle.
        val request = Glide.with(context)
                .asBitmap()
                .load(template.imageUrl)

        // The avatar is not applied yet; it is held until the product image arrives, so a failed
        // image load leaves view untouched.
        request.into(ProductPosterTarget(avatar))
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        callback.onError(400, "load avatar failed")
    }

    inner class ProductPosterTarget(private val avatar: Bitmap) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(image: Bitmap, glideAnimation: Transition<in Bitmap>?) {
            view.findViewById<RoundedImageView>(R.id.avatar).setImageBitmap(avatar)

            val usernameView = view.findViewById<TextView>(R.id.username)
            usernameView.text = template.name

            val dateView = view.findViewById<TextView>(R.id.date)
            dateView.text = template.date

            view.findViewById<ImageView>(R.id.image).setImageBitmap(image)

            // Both dimensions are exact, 210 by 168 dp converted to pixels by dip, for example 420
            // by 336 px at density 2.0, whatever the screen size.
            view.measure(View.MeasureSpec.makeMeasureSpec(context.dip(210), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(context.dip(168), View.MeasureSpec.EXACTLY))
            val width = view.measuredWidth
            view.layout(0, 0, width, view.measuredHeight)

            val bitmap = view.captureBitmap()
            callback.onSuccess(bitmap)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            // Unlike the other failure handlers, this one does not call super before reporting the
            // error.
            callback.onError(400, "load imageUrl failed")
        }
    }
}

/*
 * Builds a product-share poster bitmap by chaining three Glide bitmap loads: the caller loads the
 * avatar into this target, which loads the company logo into CompanyLogoTarget, which then loads
 * the product background into ProductCardTarget. Each stage keeps the bitmaps loaded so far in
 * constructor fields, so the last stage has all three. That stage fills the poster view, measures
 * and lays it out at a fixed 210x168 dp, captures it and passes the bitmap to the callback. A
 * failed load at any stage starts no further loads and reports error code 400 instead.
 */
package com.syvonix.finocustomerservice.poster2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syvonix.finochat.sdk.SimpleCallBack
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.ProductShareTemplate
import com.syvonix.finocustomerservice.util.captureBitmap
import com.makeramen.roundedimageview.RoundedImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import org.jetbrains.anko.dip

/**
 * Template supplies the logo and background URLs plus the poster text, and posterView must already
 * contain every id looked up in the final stage.
 */
class AvatarTarget(private val context: Context, private val template: ProductShareTemplate, private val posterView: View, private val callback: SimpleCallBack<Bitmap>) : SimpleTarget<Bitmap>() {

    /**
     * The avatar is not shown yet; it is only handed to the next stage so it can be drawn together
     * with the other bitmaps.
     */
    override fun onResourceReady(avatar: Bitmap, transition: Transition<in Bitmap>?) {
        val glidea = Glide.with(context).asBitmap()//加载bitmap
        glidea.load(template.companyLogo)
        glidea.into(CompanyLogoTarget(avatar))
    }

    /**
     * Inner class, so it reaches the outer context, template, posterView and callback directly.
     */
    inner class CompanyLogoTarget(private val avatar: Bitmap) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(companyLogo: Bitmap, transition: Transition<in Bitmap>?) {
            val glide = Glide.with(context).asBitmap()//加载bitmap
            glide.load(template.productBg)
            glide.into(ProductCardTarget(companyLogo))
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            // Logo and background failures share this message, while avatar failure uses its own,
            // so the caller can tell only the first stage apart.
            callback.onError(400, "load image failed")
        }

        inner class ProductCardTarget(private val companyLogo: Bitmap) : SimpleTarget<Bitmap>() {
            override fun onResourceReady(productBg: Bitmap, transition: Transition<in Bitmap>?) {
                // Staff posters show avatar, name and time; for others these views are set to
                // GONE, so they take no space in the measured layout.
                if (this@AvatarTarget.template.isStaff) {
                    posterView.findViewById<RoundedImageView>(R.id.avatar).setImageBitmap(this@CompanyLogoTarget.avatar)//员工头像
                    posterView.findViewById<TextView>(R.id.username).text = this@AvatarTarget.template.staffName//每位客服名字
                    posterView.findViewById<TextView>(R.id.date).text = this@AvatarTarget.template.time//时间
                } else {
                    posterView.findViewById<RoundedImageView>(R.id.avatar).visibility = View.GONE
                    posterView.findViewById<TextView>(R.id.username).visibility = View.GONE
                    posterView.findViewById<TextView>(R.id.date).visibility = View.GONE
                }
                val bgBitmap = productBg//背景
                posterView.findViewById<ImageView>(R.id.bg).setImageBitmap(bgBitmap)

                val logoBitmap = companyLogo
                posterView.findViewById<ImageView>(R.id.logo).setImageBitmap(logoBitmap)//会话里的商品链接公司的logo
                posterView.findViewById<TextView>(R.id.title).text = this@AvatarTarget.template.productTitle//商品链接名称
                // A null or empty description hides its view; the text is still assigned on the
                // next statement.
                posterView.findViewById<TextView>(R.id.desc).visibility = if (template.productDesc.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                posterView.findViewById<TextView>(R.id.desc).text = this@AvatarTarget.template.productDesc//商品链接描述
                // The view is measured and laid out by hand so it has a size before capture;
                // EXACTLY forces 210x168 dp, e.g. at density 3 the capture is 630x504 pixels.
                posterView.measure(View.MeasureSpec.makeMeasureSpec(context.dip(210), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(context.dip(168), View.MeasureSpec.EXACTLY))
                posterView.layout(0, 0, posterView.measuredWidth, posterView.measuredHeight)
                val viewConversionBitmap = captureBitmap(posterView)
                callback.onSuccess(viewConversionBitmap)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                callback.onError(400, "load image failed")
            }
        }
    }

    /**
     * Avatar failure ends the chain here; the logo and background are never requested.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        callback.onError(400, "load avatar failed")
    }
}

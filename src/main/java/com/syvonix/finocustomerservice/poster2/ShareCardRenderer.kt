/*
 * Turns server-supplied share templates into bitmaps by filling views offscreen. renderTemplate
 * reads the template name and its "data" object, parses the data with gson into a model, and hands
 * the model to one draw function. Each draw function inflates a layout with no parent and fills it
 * from the model. It then starts a Glide bitmap load of an avatar. Once the avatar is ready, the
 * view is measured to a fixed dp size, laid out and captured, and the bitmap goes to the
 * SimpleCallBack; a failed load reports onError(400, ...). Several functions instead pass the load
 * to separately defined target classes along with the views they need.
 */
@file:JvmName("ShareCardRenderer")

package com.syvonix.finocustomerservice.poster2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.syvonix.finochat.components.text.dateFormat
import com.syvonix.finochat.components.utils.gson.gson
import com.syvonix.finochat.components.view.setContent
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.sdk.SimpleCallBack
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.BusinessCardPosterTemplate
import com.syvonix.finocustomerservice.model.BusinessCardTemplate
import com.syvonix.finocustomerservice.model.ImageVideoTemplate
import com.syvonix.finocustomerservice.model.PlainTemplate
import com.syvonix.finocustomerservice.model.PosterTemplate
import com.syvonix.finocustomerservice.model.ProductDetailTemplate
import com.syvonix.finocustomerservice.model.ProductIncreaseTemplate
import com.syvonix.finocustomerservice.model.ProductShareTemplate
import com.syvonix.finocustomerservice.util.captureBitmap
import com.syvonix.finocustomerservice.widget.RoundCornerImageView
import com.makeramen.roundedimageview.RoundedImageView

import java.text.NumberFormat
import java.util.Date

import org.jetbrains.anko.dip
import org.json.JSONException
import org.json.JSONObject

/**
 * Fills one business-card variant, then loads the avatar and captures cover, which must be the
 * root containing card. Only iv_avatar is set inside the Glide callback, so every text and
 * visibility change made here is already in place when the capture runs. The callback gets exactly
 * one result from this function: onSuccess with the captured bitmap or onError(400, ...) on a
 * failed load.
 */
fun fillBusinessCard(context: Context, cover: View, card: View, template: BusinessCardTemplate, callback: SimpleCallBack<Bitmap>) {
    // The callers hide every card variant first, so this call is what makes the chosen card the
    // only visible one.
    card.visibility = View.VISIBLE
    card.findViewById<TextView>(R.id.tv_name).text = template.name
    card.findViewById<TextView>(R.id.tv_role).setContent(template.roleName)
    card.findViewById<TextView>(R.id.tv_no).setContent(template.practiceNum)
    card.findViewById<TextView>(R.id.tv_department).setContent(template.department)
    card.findViewById<TextView>(R.id.tv_company).setContent(template.companyName)
    // The certificate names are joined with "、", so ["A", "B"] becomes "A、B". A null list passes
    // null on to setContent.
    card.findViewById<TextView>(R.id.tv_cert).setContent(template.certificateBrief?.joinToString("、"))
    // The phone and wechat values only decide whether the icons show; their text is not written
    // anywhere in this function.
    card.findViewById<ImageView>(R.id.iv_phone).visibility = if (!template.phone.isNullOrEmpty()) View.VISIBLE else View.GONE
    card.findViewById<ImageView>(R.id.iv_wechat).visibility = if (!template.wechat.isNullOrEmpty()) View.VISIBLE else View.GONE
    card.findViewById<TextView>(R.id.tv_role).visibility = if (!template.roleName.isNullOrEmpty()) View.VISIBLE else View.GONE
    // The safe call skips this row when the card layout has no ll_business_no, so card layouts
    // without that row still work.
    card.findViewById<LinearLayout>(R.id.ll_business_no)?.isVisible = !template.practiceNum.isNullOrEmpty()
    card.findViewById<TextView>(R.id.tv_no).visibility = if (!template.practiceNum.isNullOrEmpty()) View.VISIBLE else View.GONE
    card.findViewById<LinearLayout>(R.id.ll_department).visibility = if (!template.department.isNullOrEmpty()) View.VISIBLE else View.GONE
    card.findViewById<LinearLayout>(R.id.ll_company).visibility = if (!template.companyName.isNullOrEmpty()) View.VISIBLE else View.GONE
    // The certificate row shows only when certificateBrief is non-null and has at least one entry.
    // An empty list hides it just as null does.
    card.findViewById<LinearLayout>(R.id.ll_cert).visibility = if (template?.certificateBrief != null && !template?.certificateBrief!!.isEmpty()) View.VISIBLE else View.GONE

    // A time-based signature keeps Glide from reusing a cached avatar
    Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext).asBitmap().load(template.avatar)
            .signature(ObjectKey(System.currentTimeMillis().toString()))
            .into(object : SimpleTarget<Bitmap>() {
                // Glide calls this on the main thread once the bitmap has decoded. The avatar is
                // set first so that it appears in the capture.
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    card.findViewById<RoundedImageView>(R.id.iv_avatar).setImageBitmap(resource)
                    // EXACTLY specs force the root to 312 by 250 dp whatever its layout params
                    // are. At a density of 2.0, dip gives 624 by 500 pixels, so the pixel size
                    // grows with the screen density.
                    cover.measure(View.MeasureSpec.makeMeasureSpec(context.dip(312), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(context.dip(250), View.MeasureSpec.EXACTLY))
                    // A view that is never attached to a window gets no layout pass of its own.
                    // Both measure and layout must run before captureBitmap, otherwise the view
                    // stays at 0 by 0.
                    cover.layout(0, 0, cover.measuredWidth, cover.measuredHeight)
                    val bitmap = cover.captureBitmap()
                    callback.onSuccess(bitmap)
                }

                // This is the only error path. The view is left filled but is never captured, and
                // the fixed code 400 is sent whatever made the load fail.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    callback.onError(400, "load avatar failed")
                }
            })
}

/**
 * Builds the full business-card poster. It picks one of four card variants by templateType, then
 * fills the sections shared by all variants: applet name, introduction, certificate grid and QR
 * view. The avatar load and the final capture are left to ClassicCardTarget, so when the callback
 * fires and with what depends on that class.
 */
fun drawBusinessCardPoster(context: Context, template: BusinessCardPosterTemplate, callback: SimpleCallBack<Bitmap>) {
    val inflate = LayoutInflater.from(context).inflate(R.layout.business_card_poster, null, false)
    val cardClasic = inflate.findViewById<FrameLayout>(R.id.card_classic)
    val cardBusiness = inflate.findViewById<FrameLayout>(R.id.card_business)
    // Both avatar views are looked up before the branch because ClassicCardTarget receives both of
    // them whichever variant is shown.
    val ivAvatar = cardClasic.findViewById<RoundedImageView>(R.id.iv_avatar)
    val ivBusinessAvatar = cardBusiness.findViewById<RoundCornerImageView>(R.id.iv_business_avatar)

    val cardClasicV2 = inflate.findViewById<FrameLayout>(R.id.card_classic_v2)
    val cardBusinessV2 = inflate.findViewById<FrameLayout>(R.id.card_business_v2)

    // All four variants start hidden, so after the branches at most one is visible. Any
    // templateType not listed below leaves every card hidden, but the shared sections and the
    // avatar load still run.
    cardBusiness.visibility = View.GONE
    cardClasic.visibility = View.GONE
    cardClasicV2.visibility = View.GONE
    cardBusinessV2.visibility = View.GONE

    // The classic card writes each field through setContent and hides both the text and its icon
    // when the value is null or empty.
    if (template.templateType == "classic") {
        cardClasic.visibility = View.VISIBLE
        cardBusiness.visibility = View.GONE
        val tvName = cardClasic.findViewById<TextView>(R.id.tv_name)
        val tvRole = cardClasic.findViewById<TextView>(R.id.tv_role)
        val tvPhone = cardClasic.findViewById<TextView>(R.id.tv_phone)
        val tvNo = cardClasic.findViewById<TextView>(R.id.tv_no)
        val tvDepartment = cardClasic.findViewById<TextView>(R.id.tv_department)
        val tvCompany = cardClasic.findViewById<TextView>(R.id.tv_company)
        val ivPhone = cardClasic.findViewById<ImageView>(R.id.iv_phone)
        val ivDepartment = cardClasic.findViewById<ImageView>(R.id.iv_department)
        val ivCompany = cardClasic.findViewById<ImageView>(R.id.iv_company)

        tvName.text = template.name
        tvRole.setContent(template.roleName)
        tvPhone.setContent(template.phone)
        tvNo.setContent(template.practiceNum)
        tvDepartment.setContent(template.department)
        tvCompany.setContent(template.companyName)
        tvRole.visibility = if (!template.roleName.isNullOrEmpty()) View.VISIBLE else View.GONE
        tvPhone.visibility = if (!template.phone.isNullOrEmpty()) View.VISIBLE else View.GONE
        ivPhone.visibility = if (!template.phone.isNullOrEmpty()) View.VISIBLE else View.GONE
        tvNo.visibility = if (!template.practiceNum.isNullOrEmpty()) View.VISIBLE else View.GONE
        tvDepartment.visibility = if (!template.department.isNullOrEmpty()) View.VISIBLE else View.GONE
        ivDepartment.visibility = if (!template.department.isNullOrEmpty()) View.VISIBLE else View.GONE
        tvCompany.visibility = if (!template.companyName.isNullOrEmpty()) View.VISIBLE else View.GONE
        ivCompany.visibility = if (!template.companyName.isNullOrEmpty()) View.VISIBLE else View.GONE
    } else if (template.templateType == "business") {
        // The business card uses its own view ids, prefixed tv_business_ and iv_business_, so
        // lookups by the classic ids would not find these views.
        cardClasic.visibility = View.GONE
        cardBusiness.visibility = View.VISIBLE
        val tvName = cardBusiness.findViewById<TextView>(R.id.tv_business_name)
        val tvRole = cardBusiness.findViewById<TextView>(R.id.tv_business_role)
        val tvPhone = cardBusiness.findViewById<TextView>(R.id.tv_business_phone)
        val tvNo = cardBusiness.findViewById<TextView>(R.id.tv_business_no)
        val llNo = cardBusiness.findViewById<LinearLayout>(R.id.ll_business_no)
        val tvDepartment = cardBusiness.findViewById<TextView>(R.id.tv_business_department)
        val tvCompany = cardBusiness.findViewById<TextView>(R.id.tv_business_company)

        val ivPhone = cardBusiness.findViewById<ImageView>(R.id.iv_business_phone)
        val ivDepartment = cardBusiness.findViewById<ImageView>(R.id.iv_business_department)
        val ivCompany = cardBusiness.findViewById<ImageView>(R.id.iv_business_company)

        tvName.text = template.name
        // An empty role gets the placeholder "--" and the view is then hidden, so the placeholder
        // is never seen on this card.
        if (template.roleName.isNullOrEmpty()) {
            tvRole.text = "--"
            tvRole.visibility = View.GONE
        } else {
            tvRole.text = template.roleName
        }
        tvPhone.setContent(template.phone)
        tvNo.setContent(template.practiceNum)
        tvDepartment.setContent(template.department)
        tvCompany.setContent(template.companyName)
        tvPhone.visibility = if (!template.phone.isNullOrEmpty()) View.VISIBLE else View.GONE
        ivPhone.visibility = if (!template.phone.isNullOrEmpty()) View.VISIBLE else View.GONE
        // Here the whole ll_business_no row is toggled, not just tv_business_no, so its label
        // hides together with the number.
        llNo.visibility = if (!template.practiceNum.isNullOrEmpty()) View.VISIBLE else View.GONE
        tvDepartment.visibility = if (!template.department.isNullOrEmpty()) View.VISIBLE else View.GONE
        ivDepartment.visibility = if (!template.department.isNullOrEmpty()) View.VISIBLE else View.GONE
        tvCompany.visibility = if (!template.companyName.isNullOrEmpty()) View.VISIBLE else View.GONE
        ivCompany.visibility = if (!template.companyName.isNullOrEmpty()) View.VISIBLE else View.GONE
    } else if (template.templateType == "classicV2" || template.templateType == "businessV2") {
        // "classicV2" picks cardClasicV2 and "businessV2" picks cardBusinessV2. Both V2 layouts
        // are filled through the same ids, so they must keep the same child ids.
        val cardV2 = if (template.templateType == "classicV2") cardClasicV2 else cardBusinessV2
        cardV2.visibility = View.VISIBLE
        cardV2.findViewById<TextView>(R.id.tv_name).text = template.name
        cardV2.findViewById<TextView>(R.id.tv_role).setContent(template.roleName)
        cardV2.findViewById<TextView>(R.id.tv_no).setContent(template.practiceNum)
        cardV2.findViewById<TextView>(R.id.tv_department).setContent(template.department)
        cardV2.findViewById<TextView>(R.id.tv_company).setContent(template.companyName)
        cardV2.findViewById<TextView>(R.id.tv_cert).setContent(template.certificateBrief?.joinToString("、"))
        cardV2.findViewById<ImageView>(R.id.iv_phone).visibility = if (!template.phone.isNullOrEmpty()) View.VISIBLE else View.GONE
        cardV2.findViewById<ImageView>(R.id.iv_wechat).visibility = if (!template.wechat.isNullOrEmpty()) View.VISIBLE else View.GONE
        cardV2.findViewById<TextView>(R.id.tv_role).visibility = if (!template.roleName.isNullOrEmpty()) View.VISIBLE else View.GONE
        // The same visibility rules as fillBusinessCard, repeated inline because the capture here
        // happens in ClassicCardTarget and not in fillBusinessCard.
        cardV2.findViewById<LinearLayout>(R.id.ll_business_no)?.isVisible = !template.practiceNum.isNullOrEmpty()
        cardV2.findViewById<TextView>(R.id.tv_no).visibility = if (!template.practiceNum.isNullOrEmpty()) View.VISIBLE else View.GONE
        cardV2.findViewById<LinearLayout>(R.id.ll_department).visibility = if (!template.department.isNullOrEmpty()) View.VISIBLE else View.GONE
        cardV2.findViewById<LinearLayout>(R.id.ll_company).visibility = if (!template.companyName.isNullOrEmpty()) View.VISIBLE else View.GONE
        cardV2.findViewById<LinearLayout>(R.id.ll_cert).visibility = if (template?.certificateBrief != null && !template?.certificateBrief!!.isEmpty()) View.VISIBLE else View.GONE
    }


    // These sections belong to the poster root and not to any card, so they are filled for every
    // templateType.
    val ivCert = inflate.findViewById<ImageView>(R.id.iv_cert)
    val rvCert = inflate.findViewById<RecyclerView>(R.id.rv_certs)
    val tvSelfWords = inflate.findViewById<TextView>(R.id.tv_self_words)
    val ivQrcode = inflate.findViewById<ImageView>(R.id.iv_qr_code)
    inflate.findViewById<TextView>(R.id.tv_applet).text = template.appletName
    // An empty introduction is replaced by a fixed default sentence. introduction is read without
    // a null check, so the model must supply a non-null value.
    tvSelfWords.text = if (template.introduction.isEmpty()) "专业品质，为您提供贴心服务。" else template.introduction
    val certAdapter = CertAdapter()
    // A vertical grid with two columns, so five certificates fill three rows and the last row has
    // one cell.
    rvCert.layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
    rvCert.adapter = certAdapter
    // A null or empty certificate list hides both the certificate image and the grid. The adapter
    // is attached either way but only gets items when there are some.
    if (template.certificates.isNullOrEmpty()) {
        ivCert.visibility = View.GONE
        rvCert.visibility = View.GONE
    } else {
        certAdapter.setItems(template.certificates)
    }
    // The time-based signature forces a fresh avatar fetch on every render. All views the final
    // step may touch, plus context and callback, go to ClassicCardTarget.
    Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext).asBitmap()
            .load(template.avatar)
            .signature(ObjectKey(System.currentTimeMillis().toString()))
            .into(ClassicCardTarget(template, ivAvatar, ivBusinessAvatar, cardBusinessV2, cardClasicV2, ivQrcode, inflate, context, callback))

}

/**
 * Renders the smaller card cover for PERSON_CARD. Classic and business are filled and captured
 * here at 210 by 168 dp. The two V2 types go through fillBusinessCard, which captures at 312 by
 * 250 dp, so the output size depends on templateType. Any other templateType starts no load, and
 * callback is never called.
 */
fun drawBusinessCardCover(context: Context, template: BusinessCardTemplate, callback: SimpleCallBack<Bitmap>) {
    val inflate = LayoutInflater.from(context).inflate(R.layout.applet_cover, null, false)
    val cardClasic = inflate.findViewById<FrameLayout>(R.id.card_classic)
    val cardBusiness = inflate.findViewById<FrameLayout>(R.id.card_business)
    val cardClasicV2 = inflate.findViewById<FrameLayout>(R.id.card_classic_v2)
    val cardBusinessV2 = inflate.findViewById<FrameLayout>(R.id.card_business_v2)

    // All four variants start hidden, so only the branch taken below makes one card visible.
    cardClasic.visibility = View.GONE
    cardBusiness.visibility = View.GONE
    cardClasicV2.visibility = View.GONE
    cardBusinessV2.visibility = View.GONE

    // Same field and visibility rules as the classic branch of drawBusinessCardPoster, but the
    // capture happens here in an inline target.
    if (template.templateType == "classic") {
        cardClasic.visibility = View.VISIBLE
        cardBusiness.visibility = View.GONE
        val ivAvatar = cardClasic.findViewById<RoundedImageView>(R.id.iv_avatar)
        val tvName = cardClasic.findViewById<TextView>(R.id.tv_name)
        val tvRole = cardClasic.findViewById<TextView>(R.id.tv_role)
        val tvPhone = cardClasic.findViewById<TextView>(R.id.tv_phone)
        val tvNo = cardClasic.findViewById<TextView>(R.id.tv_no)
        val tvDepartment = cardClasic.findViewById<TextView>(R.id.tv_department)
        val tvCompany = cardClasic.findViewById<TextView>(R.id.tv_company)
        val ivPhone = cardClasic.findViewById<ImageView>(R.id.iv_phone)
        val ivDepartment = cardClasic.findViewById<ImageView>(R.id.iv_department)
        val ivCompany = cardClasic.findViewById<ImageView>(R.id.iv_company)

        tvName.text = template.name
        tvRole.setContent(template.roleName)
        tvPhone.setContent(template.phone)
        tvNo.setContent(template.practiceNum)
        tvDepartment.setContent(template.department)
        tvCompany.setContent(template.companyName)
        tvRole.visibility = if (!template.roleName.isNullOrEmpty()) View.VISIBLE else View.GONE
        tvPhone.visibility = if (!template.phone.isNullOrEmpty()) View.VISIBLE else View.GONE
        ivPhone.visibility = if (!template.phone.isNullOrEmpty()) View.VISIBLE else View.GONE
        tvNo.visibility = if (!template.practiceNum.isNullOrEmpty()) View.VISIBLE else View.GONE
        tvDepartment.visibility = if (!template.department.isNullOrEmpty()) View.VISIBLE else View.GONE
        ivDepartment.visibility = if (!template.department.isNullOrEmpty()) View.VISIBLE else View.GONE
        tvCompany.visibility = if (!template.companyName.isNullOrEmpty()) View.VISIBLE else View.GONE
        ivCompany.visibility = if (!template.companyName.isNullOrEmpty()) View.VISIBLE else View.GONE

        // Only the avatar waits for the network. Every text field is already set, so the capture
        // in onResourceReady sees the full card.
        Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext).asBitmap().load(template.avatar)
                .signature(ObjectKey(System.currentTimeMillis().toString()))
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        ivAvatar.setImageBitmap(resource)
                        // The whole inflated root is captured, not just the card. At a density of
                        // 3.0, 210 by 168 dp is measured as 630 by 504 pixels.
                        inflate.measure(View.MeasureSpec.makeMeasureSpec(context.dip(210), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(context.dip(168), View.MeasureSpec.EXACTLY))
                        inflate.layout(0, 0, inflate.measuredWidth, inflate.measuredHeight)
                        val bitmap = inflate.captureBitmap()
                        callback.onSuccess(bitmap)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        callback.onError(400, "load avatar failed")
                    }
                })
    } else if (template.templateType == "business") {
        // The business variant reads the tv_business_ and iv_business_ ids, and its avatar is a
        // RoundCornerImageView rather than a RoundedImageView.
        cardClasic.visibility = View.GONE
        cardBusiness.visibility = View.VISIBLE
        val ivAvatar = cardBusiness.findViewById<RoundCornerImageView>(R.id.iv_business_avatar)
        val tvName = cardBusiness.findViewById<TextView>(R.id.tv_business_name)
        val tvRole = cardBusiness.findViewById<TextView>(R.id.tv_business_role)
        val tvPhone = cardBusiness.findViewById<TextView>(R.id.tv_business_phone)
        val tvNo = cardBusiness.findViewById<TextView>(R.id.tv_business_no)
        val llNo = cardBusiness.findViewById<LinearLayout>(R.id.ll_business_no)
        val tvDepartment = cardBusiness.findViewById<TextView>(R.id.tv_business_department)
        val tvCompany = cardBusiness.findViewById<TextView>(R.id.tv_business_company)

        val ivPhone = cardBusiness.findViewById<ImageView>(R.id.iv_business_phone)
        val ivDepartment = cardBusiness.findViewById<ImageView>(R.id.iv_business_department)
        val ivCompany = cardBusiness.findViewById<ImageView>(R.id.iv_business_company)
        tvName.text = template.name
        // An empty role is set to "--" and then hidden, which matches the business branch of
        // drawBusinessCardPoster.
        if (template.roleName.isNullOrEmpty()) {
            tvRole.text = "--"
            tvRole.visibility = View.GONE
        } else {
            tvRole.text = template.roleName
        }
        tvPhone.setContent(template.phone)
        tvNo.setContent(template.practiceNum)
        tvDepartment.setContent(template.department)
        tvCompany.setContent(template.companyName)
        tvPhone.visibility = if (!template.phone.isNullOrEmpty()) View.VISIBLE else View.GONE
        ivPhone.visibility = if (!template.phone.isNullOrEmpty()) View.VISIBLE else View.GONE
        llNo.visibility = if (!template.practiceNum.isNullOrEmpty()) View.VISIBLE else View.GONE
        tvDepartment.visibility = if (!template.department.isNullOrEmpty()) View.VISIBLE else View.GONE
        ivDepartment.visibility = if (!template.department.isNullOrEmpty()) View.VISIBLE else View.GONE
        tvCompany.visibility = if (!template.companyName.isNullOrEmpty()) View.VISIBLE else View.GONE
        ivCompany.visibility = if (!template.companyName.isNullOrEmpty()) View.VISIBLE else View.GONE

        // The same load-and-capture sequence as the classic branch. Only the avatar view it writes
        // differs.
        Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext).asBitmap().load(template.avatar)
                .signature(ObjectKey(System.currentTimeMillis().toString()))
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        ivAvatar.setImageBitmap(resource)
                        inflate.measure(View.MeasureSpec.makeMeasureSpec(context.dip(210), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(context.dip(168), View.MeasureSpec.EXACTLY))
                        inflate.layout(0, 0, inflate.measuredWidth, inflate.measuredHeight)
                        val bitmap = inflate.captureBitmap()
                        callback.onSuccess(bitmap)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        callback.onError(400, "load avatar failed")
                    }
                })
    } else if (template.templateType == "classicV2") {
        // Passes inflate as the cover, so the V2 covers are captured at 312 by 250 dp instead of
        // the 210 by 168 dp used by the branches above.
        fillBusinessCard(context, inflate, cardClasicV2, template, callback)
    } else if (template.templateType == "businessV2") {
        fillBusinessCard(context, inflate, cardBusinessV2, template, callback)
    }


}

/**
 * Renders a tweet card that shows either a media block or a link row, never both. Name, time and
 * text are set right away. Only the avatar is requested here; the template and the media or link
 * image view go to ImageVideoTarget or LinkIconTarget, which decide what else loads and when the
 * callback fires.
 */
fun drawRichTweet(context: Context, template: ImageVideoTemplate, callback: SimpleCallBack<Bitmap>) {
    val view = LayoutInflater.from(context).inflate(R.layout.template_rich, null, false)
    val avatar = view.findViewById<RoundedImageView>(R.id.rv_avatar)
    val tvName = view.findViewById<TextView>(R.id.tv_name)
    val tvTime = view.findViewById<TextView>(R.id.tv_time)
    val llLink = view.findViewById<LinearLayout>(R.id.ll_url)
    val tvText = view.findViewById<TextView>(R.id.tv_content)
    val ivUrl = view.findViewById<ImageView>(R.id.iv_url)
    val tvUrlTitle = view.findViewById<TextView>(R.id.tv_url)
    val flRich = view.findViewById<FrameLayout>(R.id.fl_rich)
    val ivRich = view.findViewById<ImageView>(R.id.iv_rich)
    val ivPlay = view.findViewById<ImageView>(R.id.iv_play)
    tvName.text = template.name
    tvTime.text = template.time
    tvText.text = template.text

    // A non-empty imageUrl selects the media layout, and a null or empty one selects the link
    // layout with linkTitle.
    if (!template.imageUrl.isNullOrEmpty()) {
        flRich.visibility = View.VISIBLE
        llLink.visibility = View.GONE
        // The play overlay depends only on isVideo, so a video template still needs an imageUrl to
        // reach this branch.
        ivPlay.visibility = if (template.isVideo) View.VISIBLE else View.GONE
        Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext).asBitmap().load(template.avatar)
                .signature(ObjectKey(System.currentTimeMillis().toString()))
                .into(ImageVideoTarget(avatar, template, ivRich, view, context, callback))
    } else {
        // The link title is set here, and the link icon is left to LinkIconTarget through ivUrl.
        flRich.visibility = View.GONE
        llLink.visibility = View.VISIBLE
        tvUrlTitle.text = template.linkTitle
        Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext).asBitmap().load(template.avatar)
                .signature(ObjectKey(System.currentTimeMillis().toString()))
                .into(LinkIconTarget(avatar, template, ivUrl, view, context, callback))

    }
}

/**
 * Renders a text-only tweet. All text is set before the avatar request, and the inline target
 * captures at 210 by 168 dp once the avatar arrives, or reports onError(400, ...) if it fails.
 */
fun drawPlainTweet(context: Context, template: PlainTemplate, callback: SimpleCallBack<Bitmap>) {
    val view = LayoutInflater.from(context).inflate(R.layout.template_plain, null, false)
    val avatar = view.findViewById<RoundedImageView>(R.id.rv_avatar)
    val tvName = view.findViewById<TextView>(R.id.tv_name)
    val tvText = view.findViewById<TextView>(R.id.tv_content)
    val tvTime = view.findViewById<TextView>(R.id.tv_time)
    val tvApplet = view.findViewById<TextView>(R.id.tv_applet)
    tvName.text = template.name
    tvText.text = template.text
    tvTime.text = template.time
    tvApplet.text = template.appletName
    // A new signature on each call means a changed avatar at the same URL is fetched again rather
    // than read from Glide's cache.
    Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext).asBitmap().load(template.avatar)
            .signature(ObjectKey(System.currentTimeMillis().toString()))
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    avatar.setImageBitmap(resource)
                    // Fixed EXACTLY specs keep every plain tweet the same size however long its
                    // text is. Text that does not fit is clipped by the layout, not wrapped onto a
                    // taller bitmap.
                    view.measure(View.MeasureSpec.makeMeasureSpec(context.dip(210), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(context.dip(168), View.MeasureSpec.EXACTLY))
                    view.layout(0, 0, view.measuredWidth, view.measuredHeight)
                    val bitmap = view.captureBitmap()
                    callback.onSuccess(bitmap)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    callback.onError(400, "load avatar failed")
                }
            })
}

/**
 * Renders the tweet poster. Text sections are set here, then PosterTemplateTarget or
 * IconPosterTarget finish the image work and the capture. The QR view is passed to both targets,
 * so filling it is left to them.
 */
fun drawTweetPoster(context: Context, template: PosterTemplate, share: Boolean, callback: SimpleCallBack<Bitmap>) {
    val view = LayoutInflater.from(context).inflate(R.layout.view_share_poster, null, false)
    val avatar = view.findViewById<RoundedImageView>(R.id.rv_avatar)
    val tvName = view.findViewById<TextView>(R.id.tv_name)
    val tvRole = view.findViewById<TextView>(R.id.tv_role)
    val tvDepartment = view.findViewById<TextView>(R.id.tv_department)
    val tvText = view.findViewById<TextView>(R.id.tv_content)
    val tvTips = view.findViewById<TextView>(R.id.tv_tips)
    val rlText = view.findViewById<RelativeLayout>(R.id.rl_content)
    val rlUrl = view.findViewById<RelativeLayout>(R.id.rl_url)
    val ivUrl = view.findViewById<ImageView>(R.id.iv_url)
    val tvUrl = view.findViewById<TextView>(R.id.tv_url)
    val flRich = view.findViewById<FrameLayout>(R.id.fl_rich)
    val ivRich = view.findViewById<ImageView>(R.id.iv_rich)
    val ivPlay = view.findViewById<ImageView>(R.id.iv_play)
    val ivMask = view.findViewById<ImageView>(R.id.iv_mask)
    val ivQrcode = view.findViewById<ImageView>(R.id.iv_qr_code)
    val tvApplet = view.findViewById<TextView>(R.id.tv_applet)
    tvName.text = template.name
    tvRole.text = template.companyName
    tvDepartment.text = template.department
    tvText.text = template.text
    tvTips.text = template.tips
    tvApplet.text = template.appletName
    // The text, link and media sections are toggled on their own tests. A payload with both a
    // title and an imageUrl shows both the link row and the media block.
    rlText.visibility = if (template.text.isNotEmpty()) View.VISIBLE else View.GONE
    rlUrl.visibility = if (!template.payload.title.isNullOrEmpty()) View.VISIBLE else View.GONE
    flRich.visibility = if (!template.payload.imageUrl.isNullOrEmpty()) View.VISIBLE else View.GONE
    // The media branch is chosen only by imageUrl. payload.type equal to "video" adds the play
    // icon and the mask view is handed to the target.
    if (!template.payload.imageUrl.isNullOrEmpty()) {
        ivPlay.visibility = if (template.payload.type == "video") View.VISIBLE else View.GONE
        Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext).asBitmap().load(template.avatar)
                .signature(ObjectKey(System.currentTimeMillis().toString()))
                .into(PosterTemplateTarget(avatar, template, ivQrcode, ivRich, ivMask, view, context, callback))
    } else {
        // tvUrl gets its text only on this branch, so with an imageUrl present a visible link row
        // keeps the layout's default text.
        tvUrl.text = template.payload.title
        Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext).asBitmap().load(template.avatar)
                .signature(ObjectKey(System.currentTimeMillis().toString()))
                .into(IconPosterTarget(avatar, template, ivQrcode, ivUrl, view, context, callback))
    }
}

/**
 * Renders the product-increase image into the same layout that drawAccountInvitation uses. It
 * loads the current user's avatar through ImageLoaders, and ProductIncreaseTarget fills and
 * captures the view.
 */
fun drawProductIncrease(context: Context, template: ProductIncreaseTemplate, callback: SimpleCallBack<Bitmap>) {
    val view = LayoutInflater.from(context).inflate(R.layout.layout_account_invitation, null, false)

    val target = ProductIncreaseTarget(context, template, view, callback)
    val cache = Glide.with(context).asBitmap()
    // currentSession!! throws a NullPointerException when no session exists. There is no signature
    // here, so Glide may serve a cached avatar.
    cache.load(ImageLoaders.userAvatarLoader().getUrl(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId, 0))
    cache.into(target)
}

/**
 * Works like drawProductIncrease but with layout_product_share and AvatarTarget.
 * Glide.with(context) ties the request to that context's lifecycle rather than to the application
 * context.
 */
fun drawProductShare(context: Context, template: ProductShareTemplate, callback: SimpleCallBack<Bitmap>) {
    val view = LayoutInflater.from(context).inflate(R.layout.layout_product_share, null, false)

    val target = AvatarTarget(context, template, view, callback)
    val cache = Glide.with(context).asBitmap()
    cache.load(ImageLoaders.userAvatarLoader().getUrl(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId, 0))
    cache.into(target)
}

/**
 * Builds an invitation image for username. imageRes must be a drawable resource id for
 * setImageResource. Every field is set inside onResourceReady, so a failed avatar load leaves the
 * view empty and only onError fires.
 */
fun drawAccountInvitation(context: Context, username: String, imageRes: Int, callback: SimpleCallBack<Bitmap>) {

    val view = LayoutInflater.from(context).inflate(R.layout.layout_account_invitation, null, false)

    val target = object : SimpleTarget<Bitmap>() {
        // Fields are filled after the avatar arrives, so the date shown is the time of the
        // callback and not the time of the call.
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            view.findViewById<RoundedImageView>(R.id.avatar).setImageBitmap(resource)
            view.findViewById<TextView>(R.id.username).text = username
            // The pattern gives zero-padded month and day followed by hour:minute on a 24-hour
            // clock.
            view.findViewById<TextView>(R.id.date).text = dateFormat("MM月dd日 HH:mm").format(Date())
            view.findViewById<ImageView>(R.id.image).setImageResource(imageRes)
            view.measure(View.MeasureSpec.makeMeasureSpec(context.dip(210), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(context.dip(168), View.MeasureSpec.EXACTLY))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            val bitmap = view.captureBitmap()
            callback.onSuccess(bitmap)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            callback.onError(400, "load avatar failed")
        }
    }
    // This function needs an active session: currentSession!! throws before any load starts when
    // there is none.
    Glide.with(context).asBitmap().load(ImageLoaders.userAvatarLoader().getUrl(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId, 0)).into(target)

}

/**
 * Renders a product detail image showing the user's display name, the current time, the product
 * name and a signed, coloured percentage. incomeIndex is a fraction; null shows "--".
 */
fun drawProductDetail(context: Context, productName: String, incomeIndex: Double?, incomeType: String, callback: SimpleCallBack<Bitmap>) {
    val view = LayoutInflater.from(context).inflate(R.layout.layout_product_detail, null, false)

    val target = object : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            view.findViewById<RoundedImageView>(R.id.avatar).setImageBitmap(resource)
            view.findViewById<TextView>(R.id.username).text = ServiceFactory.getInstance().sessionManager.currentSession!!.myUser.displayname
            view.findViewById<TextView>(R.id.date).text = dateFormat("MM月dd日 HH:mm").format(Date())
            // setMinimumFractionDigits(2) also raises the maximum to 2, so the percent format
            // always shows two decimals.
            val numberFormat = NumberFormat.getPercentInstance()
            numberFormat.minimumFractionDigits = 2
            view.findViewById<TextView>(R.id.name).text = productName
            // The value is a fraction of 1. 0.05234 gives "+5.23%", -0.012 gives "-1.20%" and 0.0
            // gives "+0.00%", because zero falls on the >= 0 side. The negative sign comes from
            // NumberFormat itself.
            view.findViewById<TextView>(R.id.incomeIndex).text = if (incomeIndex != null) (if (incomeIndex >= 0) "+" else "") + numberFormat.format(incomeIndex) else "--"
            // Negative values take the first colour and positive values the second. Exactly 0.0,
            // like null, takes the neutral "#333333", so a zero change looks the same as having no
            // data.
            val index = if (incomeIndex != null) (if (incomeIndex < 0) Color.parseColor("#5fb35e") else if (incomeIndex != 0.0) (if (incomeIndex > 0) Color.parseColor("#eb5d5d") else 0) else Color.parseColor("#333333")) else Color.parseColor("#333333")
            view.findViewById<TextView>(R.id.incomeIndex).setTextColor(index)
            view.findViewById<TextView>(R.id.incomeType).text = incomeType
            view.measure(View.MeasureSpec.makeMeasureSpec(context.dip(210), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(context.dip(168), View.MeasureSpec.EXACTLY))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            val bitmap = view.captureBitmap()
            callback.onSuccess(bitmap)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            callback.onError(400, "load avatar failed")
        }
    }
    Glide.with(context).asBitmap().load(ImageLoaders.userAvatarLoader().getUrl(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId, 0)).into(target)
}

/**
 * Entry point. Reads the template name and its data object from params and sends the data to the
 * matching draw function. A missing key throws JSONException, and a value of the wrong type throws
 * ClassCastException from the cast. An unknown template name matches no branch, so nothing is
 * drawn and callback is never called.
 */
@Throws(JSONException::class)
fun renderTemplate(context: Context, params: JSONObject, callback: SimpleCallBack<Bitmap>) {
    // params["template"] is JSONObject.get, which throws JSONException for a missing key before
    // the cast runs.
    val template = params["template"] as String
    val data = params["data"] as JSONObject
    // Each branch turns data back into a JSON string and parses it with gson, so field names in
    // data must match the model's properties.
    when (template) {
        "RICH_TWEET" -> {
            val rich = gson.fromJson(data.toString(), ImageVideoTemplate::class.java)
            drawRichTweet(context, rich, callback)
        }
        "TEXT_TWEET" -> {
            val plain = gson.fromJson(data.toString(), PlainTemplate::class.java)
            drawPlainTweet(context, plain, callback)
        }
        "TWEET_POSTER" -> {
            val poster = gson.fromJson(data.toString(), PosterTemplate::class.java)
            // share is always true on this path.
            drawTweetPoster(context, poster, true, callback)
        }
        "PERSON_CARD" -> {
            val businessCard = gson.fromJson(data.toString(), BusinessCardTemplate::class.java)
            drawBusinessCardCover(context, businessCard, callback)
        }
        "PERSON_CARD_POSTER" -> {
            val businessCardPoster = gson.fromJson(data.toString(), BusinessCardPosterTemplate::class.java)
            drawBusinessCardPoster(context, businessCardPoster, callback)
        }
        "PRODUCT_INCREASE" -> {
            val productIncrease = gson.fromJson(data.toString(), ProductIncreaseTemplate::class.java)
            drawProductIncrease(context, productIncrease, callback)
        }
        "PRODUCT_SHARE" -> {
            val productShare = gson.fromJson(data.toString(), ProductShareTemplate::class.java)
            drawProductShare(context, productShare, callback)
        }
        "PRODUCT_DETAIL" -> {
            val productDetail = gson.fromJson(data.toString(), ProductDetailTemplate::class.java)
            // PRODUCT_DETAIL unpacks its model into plain arguments, and incomeIndex keeps its
            // nullable type so that "--" can be shown.
            drawProductDetail(context, productDetail.productName, productDetail.incomeIndex, productDetail.incomeType, callback)
        }
    }
}

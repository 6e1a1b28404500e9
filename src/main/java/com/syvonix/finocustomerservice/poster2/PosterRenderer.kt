/*
 * Builds share images for a staff member's profile by inflating a card layout off-screen, filling
 * it from a PersonalDetail, drawing it into a Bitmap and handing that bitmap to a caller callback.
 * Both entry points pick one of two card templates, "classic" or anything else, show one and hide
 * the other, and show each field row only when its value is non-empty. The poster path first asks
 * the API for a sense id, then loads a QR code and then the avatar through Glide, and only then
 * measures, lays out and captures the view. The cover path makes no API request; it captures a
 * fixed-size view once the avatar load succeeds or fails.
 */
package com.syvonix.finocustomerservice.poster2

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.components.view.getBitmap
import com.syvonix.finochat.components.view.setContent
import com.syvonix.finochat.model.SenseIdReq
import com.syvonix.finochat.model.SenseIdRsp
import com.syvonix.finochat.rest.apiService
import com.syvonix.finochat.sdk.FinoChatOption
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.mine.CertAdapter
import com.syvonix.finocustomerservice.model.PersonalDetail
import com.syvonix.finocustomerservice.widget.RoundCornerImageView
import com.makeramen.roundedimageview.RoundedImageView
import io.reactivex.functions.Consumer
import java.net.URLEncoder
import java.util.UUID
import org.jetbrains.anko.dip

/**
 * Holder for the two rendering functions with no fields; nothing is kept between calls, and each
 * call inflates its own view tree.
 */
object PosterRenderer {

    /**
     * Renders the full share poster and reports it through callback, together with the shareId
     * generated here and the QR link. The callback runs asynchronously. If getWechatSenseId fails,
     * it gets a null link and a poster without QR code or avatar. If the request succeeds, it gets
     * the link once the QR load and then the avatar load have each finished, whether they
     * succeeded or failed. Nothing is returned directly, so callers must wait for the callback.
     */
    @JvmStatic
    @SuppressLint("SetTextI18n")
    fun renderSharePoster(
        context: Context,
        parent: ViewGroup,
        detail: PersonalDetail,
        applet: FinoChatOption.ShareAppletParams,
        callback: (shareId: String, shareLink: String?, bitmap: Bitmap) -> Unit
    ) {
        // Inflated with attachToRoot false, so the poster is never added to parent; parent only
        // supplies layout params. Because the view stays detached, it has no size until the
        // explicit measure and layout calls made before each capture.
        val layout = LayoutInflater.from(context)
            .inflate(R.layout.business_card_poster, parent, false)
        // Both templates live in the same layout, and the branch below shows one and hides the
        // other. The avatar views of both are looked up here so the asynchronous avatar callbacks
        // can reach them.
        val classicCard = layout.findViewById<FrameLayout>(R.id.card_classic)
        val businessCard = layout.findViewById<FrameLayout>(R.id.card_business)
        val classicAvatarIv = classicCard.findViewById<RoundedImageView>(R.id.iv_avatar)
        val businessAvatarIv = businessCard.findViewById<RoundCornerImageView>(R.id.iv_business_avatar)

        val visitingCardDetail = detail.visitingCardDetail
        val roles = detail.roles
        // These flags are computed once and reused for each field's text, icon and row container.
        // A department shows only when it is non-empty and showGroup is true; for example,
        // department "Sales" with showGroup false hides the department row.
        val isPhoneValid = !detail.phone.isNullOrEmpty()
        val isPracticeNumValid = !detail.practiceNum.isNullOrEmpty()
        val isDepartmentValid = !detail.department.isNullOrEmpty() && detail.showGroup
        val isCompanyNameValid = !detail.company?.name.isNullOrEmpty()

        // Any template value other than "classic", including a null visitingCardDetail, falls
        // through to the business card.
        if (visitingCardDetail?.template == "classic") {
            classicCard.visibility = View.VISIBLE
            businessCard.visibility = View.GONE

            val nameTv = classicCard.findViewById<TextView>(R.id.tv_name)
            val roleTv = classicCard.findViewById<TextView>(R.id.tv_role)

            val phoneTv = classicCard.findViewById<TextView>(R.id.tv_phone)
            val practiceNumTv = classicCard.findViewById<TextView>(R.id.tv_no)
            val departmentTv = classicCard.findViewById<TextView>(R.id.tv_department)
            val companyTv = classicCard.findViewById<TextView>(R.id.tv_company)

            val phoneIcon = classicCard.findViewById<ImageView>(R.id.iv_phone)
            val departmentIcon = classicCard.findViewById<ImageView>(R.id.iv_department)
            val companyIcon = classicCard.findViewById<ImageView>(R.id.iv_company)

            val llPhone = classicCard.findViewById<LinearLayout>(R.id.ll_c_phone)
            val llDepartment = classicCard.findViewById<LinearLayout>(R.id.ll_c_department)
            val llCompany = classicCard.findViewById<LinearLayout>(R.id.ll_c_company)

            nameTv.text = detail.name
            // Only the first role is shown. The "--" placeholder is set, but the view is hidden at
            // once, so it never appears. When showJob is false the role stays hidden even if roles
            // exist.
            if (roles.isNullOrEmpty() || !detail.showJob) {
                roleTv.text = "--"
                roleTv.visibility = View.GONE
            } else {
                roleTv.text = roles[0]
            }

            // Text is set for every field even when empty; the visibility lines below decide what
            // is drawn.
            phoneTv.setContent(detail.phone)
            practiceNumTv.setContent(detail.practiceNum)
            departmentTv.setContent(detail.department)
            companyTv.setContent(detail.company?.name)

            // Hiding the row container as well as its text and icon takes the whole row out of the
            // measured height, so the poster shrinks instead of keeping a gap.
            llPhone.visibility = if (isPhoneValid) View.VISIBLE else View.GONE
            phoneTv.visibility = if (isPhoneValid) View.VISIBLE else View.GONE
            phoneIcon.visibility = if (isPhoneValid) View.VISIBLE else View.GONE
            // The practice number has no icon or row container in the classic card, so only its
            // text view is toggled.
            practiceNumTv.visibility = if (isPracticeNumValid) View.VISIBLE else View.GONE
            llDepartment.visibility = if (isDepartmentValid) View.VISIBLE else View.GONE
            departmentTv.visibility = if (isDepartmentValid) View.VISIBLE else View.GONE
            departmentIcon.visibility = if (isDepartmentValid) View.VISIBLE else View.GONE
            llCompany.visibility = if (isCompanyNameValid) View.VISIBLE else View.GONE
            companyTv.visibility = if (isCompanyNameValid) View.VISIBLE else View.GONE
            companyIcon.visibility = if (isCompanyNameValid) View.VISIBLE else View.GONE

        } else {
            classicCard.visibility = View.GONE
            businessCard.visibility = View.VISIBLE

            val nameTv = businessCard.findViewById<TextView>(R.id.tv_business_name)
            val roleTv = businessCard.findViewById<TextView>(R.id.tv_business_role)

            val phoneTv = businessCard.findViewById<TextView>(R.id.tv_business_phone)
            val noTv = businessCard.findViewById<TextView>(R.id.tv_business_no)
            val noLl = businessCard.findViewById<LinearLayout>(R.id.ll_business_no)
            val departmentTv = businessCard.findViewById<TextView>(R.id.tv_business_department)
            val companyTv = businessCard.findViewById<TextView>(R.id.tv_business_company)

            val phoneIcon = businessCard.findViewById<ImageView>(R.id.iv_business_phone)
            val departmentIcon = businessCard.findViewById<ImageView>(R.id.iv_business_department)
            val companyIcon = businessCard.findViewById<ImageView>(R.id.iv_business_company)

            val phoneLl = businessCard.findViewById<LinearLayout>(R.id.ll_phone)
            val departmentLl = businessCard.findViewById<LinearLayout>(R.id.ll_department)
            val companyLl = businessCard.findViewById<LinearLayout>(R.id.ll_company)

            nameTv.text = detail.name
            // Same rule as the classic card, except that the hidden placeholder is an empty
            // string.
            if (roles.isNullOrEmpty() || !detail.showJob) {
                roleTv.text = ""
                roleTv.visibility = View.GONE
            } else {
                roleTv.text = roles[0]
            }

            phoneTv.setContent(detail.phone)
            noTv.setContent(detail.practiceNum)
            departmentTv.setContent(detail.department)
            companyTv.setContent(detail.company?.name)

            phoneLl.visibility = if (isPhoneValid) View.VISIBLE else View.GONE
            phoneTv.visibility = if (isPhoneValid) View.VISIBLE else View.GONE
            phoneIcon.visibility = if (isPhoneValid) View.VISIBLE else View.GONE
            // In the business card the practice number is toggled through its container noLl,
            // which hides noTv along with it.
            noLl.visibility = if (isPracticeNumValid) View.VISIBLE else View.GONE
            departmentLl.visibility = if (isDepartmentValid) View.VISIBLE else View.GONE
            departmentTv.visibility = if (isDepartmentValid) View.VISIBLE else View.GONE
            departmentIcon.visibility = if (isDepartmentValid) View.VISIBLE else View.GONE
            companyLl.visibility = if (isCompanyNameValid) View.VISIBLE else View.GONE
            companyTv.visibility = if (isCompanyNameValid) View.VISIBLE else View.GONE
            companyIcon.visibility = if (isCompanyNameValid) View.VISIBLE else View.GONE
        }

        val certsIv = layout.findViewById<ImageView>(R.id.iv_cert)
        val certsRv = layout.findViewById<RecyclerView>(R.id.rv_certs)
        val selfWordsTv = layout.findViewById<TextView>(R.id.tv_self_words)
        val codeIv = layout.findViewById<ImageView>(R.id.iv_qr_code)
        val appletTitleTv = layout.findViewById<TextView>(R.id.tv_applet)

        // Certificates are shown in a two-column vertical grid.
        val adapter = CertAdapter()
        certsRv.layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        certsRv.adapter = adapter
        // Qualifications are loaded first. If the visiting card has any certificates, the next
        // branch replaces them with the certificate names, so certificates take precedence. For
        // example, qualifications [A, B] with certificates [C] show only C, while an empty
        // certificate list keeps A and B and hides certsIv.
        adapter.setItems(detail.qualifications ?: emptyList())
        val certs = visitingCardDetail?.certificate ?: emptyList()
        if (certs.isEmpty()) {
            certsIv.visibility = View.GONE
        } else {
            adapter.setItems(certs.map { it.name })
            certsIv.visibility = View.VISIBLE
        }

        // A null or empty introduction falls back to a fixed default line.
        selfWordsTv.text = if (detail.introduction.isNullOrEmpty()) {
            "专业品质，为您提供贴心服务。"
        } else {
            detail.introduction
        }
        appletTitleTv.text = applet.title
        // Generated before the request so that the same id goes into the QR query and to the
        // callback, including on the error path.
        val shareId = UUID.randomUUID().toString()
        // The value parameter is a JSON object holding staffId and shareId, URL-encoded as UTF-8;
        // staffId becomes an empty string when no session is active. For example, a value starting
        // {"staffId":"u1" is encoded as %7B%22staffId%22%3A%22u1%22, so the whole JSON travels as
        // one query value.
        val querys = "type=VIEW_STUDIO&value=" + URLEncoder.encode(
            mapOf(
                    "staffId" to (ServiceFactory.getInstance().sessionManager.currentSession?.myUserId
                        ?: ""), "shareId" to shareId
                ).toJson(), "utf-8"
        )
        // applet.path must be a non-null String; the cast throws here, before any request is made,
        // otherwise.
        val path = applet.path as String
        // Only the sense id comes from this request. Every poster image is produced in one of two
        // places: the doOnError fallback, or the Glide chain started in the subscriber.
        apiService.getWechatSenseId(SenseIdReq(querys)).asyncIO()
            .doOnError {
                // Width is fixed to the screen width in pixels and height is unspecified, so the
                // poster grows to fit its content. On a screen 1080 px wide, the bitmap is 1080 px
                // wide and as tall as the shown fields need.
                layout.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        context.resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY
                    ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                );
                // Layout at the origin with the measured size must follow measure; capturing
                // before layout would draw a view that has no bounds.
                layout.layout(0, 0, layout.measuredWidth, layout.measuredHeight);
                layout.getBitmap()!!.apply {
                    callback.invoke(shareId, null, this);
                }
            }
            .subscribe(object : Consumer<SenseIdRsp> {
                override fun accept(it: SenseIdRsp) {
                    // The leading slash is dropped before encoding, so "/pages/home" becomes
                    // "pages%2Fhome" in the link. applet.shareType, cast in the link below, must
                    // also be a String.
                    val encodedPath = URLEncoder.encode(path.removePrefix("/"), "utf-8")
                    // This URL also reaches the callback as the share link, so it carries no
                    // token: Glide's client adds the session's jwt to requests for the API server.
                    val qrLink =
                        ServiceFactory.getInstance().options.apiURLTrimmed + "/api/v1/wechat-service/wxa/qrcode/share?" + "type=" +
                                (applet.shareType as String) + "&senseId=" + it.senseId + "&path=" + encodedPath

                    // The QR and avatar loads are chained: the avatar is requested only from
                    // inside this target's callbacks, so the capture happens only after the QR
                    // outcome is known.
                    val target = object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // Puts the QR code into the poster before the avatar request starts.
                            codeIv.setImageBitmap(resource)

                            // Both QR outcomes build the same avatar target. Each outcome of the
                            // avatar load ends in one capture and one callback call with qrLink.
                            val avatarTarget = object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap>?
                                ) {
                                    // Both avatar views receive the bitmap, but only the visible
                                    // template's view shows in the captured image.
                                    classicAvatarIv.setImageBitmap(resource)
                                    businessAvatarIv.setImageBitmap(resource)
                                    // Measuring again here, after the images are set, makes the
                                    // capture reflect the final content.
                                    layout.measure(
                                        View.MeasureSpec.makeMeasureSpec(
                                            context.resources.displayMetrics.widthPixels,
                                            View.MeasureSpec.EXACTLY
                                        ),
                                        View.MeasureSpec.makeMeasureSpec(
                                            0,
                                            View.MeasureSpec.UNSPECIFIED
                                        )
                                    );
                                    layout.layout(
                                        0, 0, layout.measuredWidth, layout.measuredHeight
                                    );
                                    layout.getBitmap()!!.apply {
                                        callback.invoke(shareId, qrLink, this);
                                    }
                                }

                                // A failed avatar load still produces a poster, captured with
                                // whatever the avatar views already show.
                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    super.onLoadFailed(errorDrawable)
                                    layout.measure(
                                        View.MeasureSpec.makeMeasureSpec(
                                            context.resources.displayMetrics.widthPixels,
                                            View.MeasureSpec.EXACTLY
                                        ),
                                        View.MeasureSpec.makeMeasureSpec(
                                            0,
                                            View.MeasureSpec.UNSPECIFIED
                                        )
                                    );
                                    layout.layout(
                                        0, 0, layout.measuredWidth, layout.measuredHeight
                                    );
                                    layout.getBitmap()!!.apply {
                                        callback.invoke(shareId, qrLink, this);
                                    }
                                }
                            }

                            // Loads through the application context, so the request is not tied to
                            // an activity or fragment lifecycle. A null avatar is passed as an
                            // empty string. The timestamp signature gives each call its own cache
                            // key, so an avatar cached earlier is not reused.
                            Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext)
                                .asBitmap()
                                .load(detail.avatar ?: "")
                                .signature(ObjectKey(System.currentTimeMillis().toString()))
                                .into(avatarTarget)
                        }

                        // Without a QR image the poster is still produced and still reported with
                        // qrLink; codeIv keeps whatever the layout gave it.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            val avatarTarget = object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap>?
                                ) {
                                    classicAvatarIv.setImageBitmap(resource)
                                    businessAvatarIv.setImageBitmap(resource)
                                    layout.measure(
                                        View.MeasureSpec.makeMeasureSpec(
                                            context.resources.displayMetrics.widthPixels,
                                            View.MeasureSpec.EXACTLY
                                        ),
                                        View.MeasureSpec.makeMeasureSpec(
                                            0,
                                            View.MeasureSpec.UNSPECIFIED
                                        )
                                    );
                                    layout.layout(
                                        0, 0, layout.measuredWidth, layout.measuredHeight
                                    );
                                    layout.getBitmap()!!.apply {
                                        callback.invoke(shareId, qrLink, this);
                                    }
                                }

                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    super.onLoadFailed(errorDrawable)
                                    layout.measure(
                                        View.MeasureSpec.makeMeasureSpec(
                                            context.resources.displayMetrics.widthPixels,
                                            View.MeasureSpec.EXACTLY
                                        ),
                                        View.MeasureSpec.makeMeasureSpec(
                                            0,
                                            View.MeasureSpec.UNSPECIFIED
                                        )
                                    );
                                    layout.layout(
                                        0, 0, layout.measuredWidth, layout.measuredHeight
                                    );
                                    layout.getBitmap()!!.apply {
                                        callback.invoke(shareId, qrLink, this);
                                    }
                                }
                            }

                            Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext)
                                .asBitmap()
                                .load(detail.avatar ?: "")
                                .signature(ObjectKey(System.currentTimeMillis().toString()))
                                .into(avatarTarget)
                        }
                    }

                    // The QR request has no signature, so Glide may serve a cached image for the
                    // same URL; the URL itself changes with each senseId.
                    Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext)
                        .asBitmap()
                        .load(qrLink)
                        .into(target)
                }
            }, ErrorIgnorer.NO_OP)
    }

    /**
     * Renders a fixed-size cover image from the same profile fields and passes the bitmap to
     * callback once the avatar load succeeds or fails. Only the avatar is fetched; no API request
     * is made.
     */
    @JvmStatic
    @SuppressLint("SetTextI18n")
    fun renderAppletCover(
        context: Context,
        parent: ViewGroup,
        detail: PersonalDetail,
        title: String,
        callback: (bitmap: Bitmap) -> Unit
    ) {
        // Also inflated detached from parent, so it is sized only by the explicit measure calls
        // below.
        val layout =
            LayoutInflater.from(context).inflate(R.layout.applet_cover, parent, false)
        val classicCard = layout.findViewById<FrameLayout>(R.id.card_classic)
        val businessCard = layout.findViewById<FrameLayout>(R.id.card_business)
        val classicAvatarIv = classicCard.findViewById<RoundedImageView>(R.id.iv_avatar)
        val businessAvatarIv = businessCard.findViewById<RoundCornerImageView>(R.id.iv_business_avatar)

        val visitingCardDetail = detail.visitingCardDetail
        val roles = detail.roles
        val isPhoneValid = !detail.phone.isNullOrEmpty()
        val isPracticeNumValid = !detail.practiceNum.isNullOrEmpty()
        val isDepartmentValid = !detail.department.isNullOrEmpty() && detail.showGroup
        val isCompanyNameValid = !detail.company?.name.isNullOrEmpty()

        if (visitingCardDetail?.template == "classic") {
            classicCard.visibility = View.VISIBLE
            businessCard.visibility = View.GONE

            val nameTv = classicCard.findViewById<TextView>(R.id.tv_name)
            val roleTv = classicCard.findViewById<TextView>(R.id.tv_role)

            val phoneTv = classicCard.findViewById<TextView>(R.id.tv_phone)
            val practiceNumTv = classicCard.findViewById<TextView>(R.id.tv_no)
            val departmentTv = classicCard.findViewById<TextView>(R.id.tv_department)
            val companyTv = classicCard.findViewById<TextView>(R.id.tv_company)

            val phoneIcon = classicCard.findViewById<ImageView>(R.id.iv_phone)
            val departmentIcon = classicCard.findViewById<ImageView>(R.id.iv_department)
            val companyIcon = classicCard.findViewById<ImageView>(R.id.iv_company)

            nameTv.text = detail.name
            if (roles.isNullOrEmpty() || !detail.showJob) {
                roleTv.text = "--"
                roleTv.visibility = View.GONE
            } else {
                roleTv.text = roles[0]
            }

            phoneTv.setContent(detail.phone)
            practiceNumTv.setContent(detail.practiceNum)
            departmentTv.setContent(detail.department)
            companyTv.setContent(detail.company?.name)

            // For the classic template the cover toggles only texts and icons; the row containers
            // stay as the layout defines them.
            phoneTv.visibility = if (isPhoneValid) View.VISIBLE else View.GONE
            phoneIcon.visibility = if (isPhoneValid) View.VISIBLE else View.GONE
            practiceNumTv.visibility = if (isPracticeNumValid) View.VISIBLE else View.GONE
            departmentTv.visibility = if (isDepartmentValid) View.VISIBLE else View.GONE
            departmentIcon.visibility = if (isDepartmentValid) View.VISIBLE else View.GONE
            companyTv.visibility = if (isCompanyNameValid) View.VISIBLE else View.GONE
            companyIcon.visibility = if (isCompanyNameValid) View.VISIBLE else View.GONE

        } else {
            classicCard.visibility = View.GONE
            businessCard.visibility = View.VISIBLE

            val nameTv = businessCard.findViewById<TextView>(R.id.tv_business_name)
            val roleTv = businessCard.findViewById<TextView>(R.id.tv_business_role)

            val phoneTv = businessCard.findViewById<TextView>(R.id.tv_business_phone)
            val noTv = businessCard.findViewById<TextView>(R.id.tv_business_no)
            val noLl = businessCard.findViewById<LinearLayout>(R.id.ll_business_no)
            val departmentTv = businessCard.findViewById<TextView>(R.id.tv_business_department)
            val companyTv = businessCard.findViewById<TextView>(R.id.tv_business_company)

            val phoneIcon = businessCard.findViewById<ImageView>(R.id.iv_business_phone)
            val departmentIcon = businessCard.findViewById<ImageView>(R.id.iv_business_department)
            val companyIcon = businessCard.findViewById<ImageView>(R.id.iv_business_company)

            nameTv.text = detail.name
            if (roles.isNullOrEmpty() || !detail.showJob) {
                roleTv.text = "--"
                roleTv.visibility = View.GONE
            } else {
                roleTv.text = roles[0]
            }

            phoneTv.setContent(detail.phone)
            noTv.setContent(detail.practiceNum)
            departmentTv.setContent(detail.department)
            companyTv.setContent(detail.company?.name)

            phoneTv.visibility = if (isPhoneValid) View.VISIBLE else View.GONE
            phoneIcon.visibility = if (isPhoneValid) View.VISIBLE else View.GONE
            // As in the poster, the business card's practice number is hidden through its
            // container.
            noLl.visibility = if (isPracticeNumValid) View.VISIBLE else View.GONE
            departmentTv.visibility = if (isDepartmentValid) View.VISIBLE else View.GONE
            departmentIcon.visibility = if (isDepartmentValid) View.VISIBLE else View.GONE
            companyTv.visibility = if (isCompanyNameValid) View.VISIBLE else View.GONE
            companyIcon.visibility = if (isCompanyNameValid) View.VISIBLE else View.GONE
        }

        // One target serves both outcomes, and each ends in one capture and one callback call.
        val avatarTarget = object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // Only the visible template's avatar view is set, chosen by the same condition as
                // the branch above.
                if (visitingCardDetail?.template == "classic") {
                    classicAvatarIv.setImageBitmap(resource)
                } else {
                    businessAvatarIv.setImageBitmap(resource)
                }
                // The cover size is fixed in density-independent pixels, whatever the content. At
                // density 2.0 the bitmap is 420 by 336 px; at 3.0 it is 630 by 504 px.
                layout.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        context.dip(210),
                        View.MeasureSpec.EXACTLY
                    ),
                    View.MeasureSpec.makeMeasureSpec(
                        context.dip(168),
                        View.MeasureSpec.EXACTLY
                    )
                );
                layout.layout(
                    0, 0, layout.measuredWidth, layout.measuredHeight
                );
                // ARGB_8888 keeps alpha and full colour for the cover; the poster path uses
                // getBitmap's default config.
                layout.getBitmap(bitmapConfig = Bitmap.Config.ARGB_8888)!!.apply {
                    callback.invoke(this);
                }
            }

            // A failed avatar load still yields a cover, drawn with the avatar views' existing
            // content.
            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                layout.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        context.dip(210),
                        View.MeasureSpec.EXACTLY
                    ),
                    View.MeasureSpec.makeMeasureSpec(
                        context.dip(168),
                        View.MeasureSpec.EXACTLY
                    )
                );
                layout.layout(
                    0, 0, layout.measuredWidth, layout.measuredHeight
                );
                layout.getBitmap(bitmapConfig = Bitmap.Config.ARGB_8888)!!.apply {
                    callback.invoke(this);
                }
            }
        }

        // Unlike the poster, detail.avatar is passed as is, even when null. The timestamp
        // signature forces a fresh load on each call instead of returning a cached result.
        Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext)
            .asBitmap()
            .load(detail.avatar)
            .signature(ObjectKey(System.currentTimeMillis().toString()))
            .into(avatarTarget)
    }

    /**
     * Error consumer that discards every Throwable. Passed as onError to subscribe, it keeps
     * RxJava from treating the error as unhandled once doOnError has rendered the fallback poster.
     */
    private class ErrorIgnorer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            // ignore
        }

        companion object {
            /**
             * The consumer holds no state, so this single instance serves every subscription.
             */
            val NO_OP = ErrorIgnorer()
        }

    }
}

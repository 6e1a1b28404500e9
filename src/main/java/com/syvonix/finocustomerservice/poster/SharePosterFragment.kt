/*
 * Builds a shareable poster image off screen from the fragment arguments and shows a scaled
 * preview of it. The raw_poster layout is inflated without being attached to the window.
 * renderCardContent, renderBasicInfo and renderReferralWord fill it in according to the template's
 * posterTypeId and the product type, and then it is measured and laid out by hand at a fixed 360dp
 * width. Images arrive through a chain of Glide loads: the background first, then the logo when
 * the template has one, then the QR code. Only after the QR step does renderPoster capture the
 * view into posterBitmap and put a copy sized for the screen into iv_raw. A loading dialog stays
 * up for the whole chain and is hidden on its last step or when the background or logo fails.
 */
package com.syvonix.finocustomerservice.poster

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.syvonix.finocustomerservice.util.formatAmount
import com.syvonix.finocustomerservice.util.formatYearMonth
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.ActivityDetail
import com.syvonix.finocustomerservice.model.Financial
import com.syvonix.finocustomerservice.model.Fund
import com.syvonix.finocustomerservice.model.Product
import com.syvonix.finocustomerservice.model.Template
import com.syvonix.finocustomerservice.model.TemplateTypeId
import com.syvonix.finochat.components.content.actionBarSize
import com.syvonix.finochat.components.content.statusBarHeight
import com.syvonix.finochat.components.view.getBitmap
import com.syvonix.finochat.components.view.setContent
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.modules.custom.loadingDialog
import com.syvonix.finochat.modules.custom.toggleVisibility
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import kotlinx.android.synthetic.main.fragment_share_poster.*
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import org.jetbrains.anko.dip
import java.math.BigDecimal
import java.util.Locale

class SharePosterFragment : BaseFragment() {

    /**
     * Argument keys under which callers put values in the fragment's arguments Bundle. The group
     * flag is read under the literal key showGroup instead.
     */
    companion object {
        const val EXTRA_TEMPLATE = "EXTRA_TEMPLATE"
        const val EXTRA_PRODUCT = "EXTRA_PRODUCT"
        const val EXTRA_ACTIVITY = "EXTRA_ACTIVITY"
        const val EXTRA_PHONE = "EXTRA_PHONE"
        const val EXTRA_CODE = "EXTRA_CODE"
        const val EXTRA_REASON = "EXTRA_REASON"
        const val EXTRA_WORD = "EXTRA_WORD"
        const val EXTRA_NAME = "EXTRA_NAME"
        const val EXTRA_ROLE = "EXTRA_ROLE"
        const val EXTRA_COMPANY = "EXTRA_COMPANY"
        const val EXTRA_DEPARTMENT = "EXTRA_DEPARTMENT"
        const val EXTRA_URL = "EXTRA_URL"
    }

    /**
     * template uses a nullable cast, so without one posterTypeId matches nothing and
     * renderCardContent and renderReferralWord take their else branches.
     */
    private val template by lazy { arguments?.get(EXTRA_TEMPLATE) as Template? }
    /**
     * product, activity, reason, word, name and url are cast with as to non-null types, so each
     * must be in the arguments when first read. product is read only on product posters, activity
     * only on activity posters, reason on both of those, word on all other posters, and name and
     * url on every poster.
     */
    private val product by lazy { arguments?.get(EXTRA_PRODUCT) as Product }
    private val activity by lazy { arguments?.get(EXTRA_ACTIVITY) as ActivityDetail }
    /**
     * code, company, department and phone use as?, so an absent or wrong-typed value becomes null
     * and the view that uses it is hidden.
     */
    private val code by lazy { arguments?.get(EXTRA_CODE) as? String }
    private val reason by lazy { arguments?.get(EXTRA_REASON) as String }
    private val word by lazy { arguments?.get(EXTRA_WORD) as String }
    private val name by lazy { arguments?.get(EXTRA_NAME) as String }
    private val role by lazy { arguments?.get(EXTRA_ROLE) as String }
    private val company by lazy { arguments?.get(EXTRA_COMPANY) as? String }
    private val department by lazy { arguments?.get(EXTRA_DEPARTMENT) as? String }
    private val url by lazy { arguments?.get(EXTRA_URL) as String }
    private val phone by lazy { arguments?.get(EXTRA_PHONE) as? String }
    /**
     * ll_make_poster is passed only for layout params. attachToRoot is false, so the poster never
     * joins the window and must be measured and laid out by hand before it can be drawn. Its first
     * read needs the fragment view, since ll_make_poster comes from it.
     */
    val rawPoster by lazy { LayoutInflater.from(context).inflate(R.layout.raw_poster, ll_make_poster, false) }
    /**
     * Needs an attached context. The dialog is shown at the start of onActivityCreated and hidden
     * by whichever Glide callback ends the chain.
     */
    private val loading by lazy { context!!.loadingDialog() }
    /**
     * Null and false both hide the department line; only true shows it.
     */
    private val showGroup by lazy { arguments?.get("showGroup") as? Boolean }

    val introduction: TextView by lazy {
        rawPoster.findViewById<TextView>(R.id.introduction)
    }

    val tvReferralWord: TextView by lazy { rawPoster.findViewById<TextView>(R.id.tv_word) }

    /**
     * Written only by renderPoster with the capture of rawPoster. Other code can read it. It stays
     * null until the QR step of the load chain has finished.
     */
    var posterBitmap: Bitmap? = null
        private set

    /**
     * Each view field from here on looks up its id in rawPoster, so it refers to the off-screen
     * poster, not to the visible fragment layout.
     */
    val flContainer: FrameLayout by lazy { rawPoster.findViewById<FrameLayout>(R.id.fl_container) }
    val rlCard: RelativeLayout by lazy { rawPoster.findViewById<RelativeLayout>(R.id.rl_card) }
    val rlProductCard: RelativeLayout by lazy { rawPoster.findViewById<RelativeLayout>(R.id.rl_product_card) }
    val rlActivityCard: RelativeLayout by lazy { rawPoster.findViewById<RelativeLayout>(R.id.rl_activity_card) }
    val ivBackground: ImageView by lazy { rawPoster.findViewById<ImageView>(R.id.iv_background) }
    val ivLogo: ImageView by lazy { rawPoster.findViewById<ImageView>(R.id.iv_logo) }
    val tvProductIncome: TextView by lazy { rawPoster.findViewById<TextView>(R.id.tv_product_income) }
    val tvProductName: TextView by lazy { rawPoster.findViewById<TextView>(R.id.tv_product_name) }
    val tvAnnualIncome: TextView by lazy { rawPoster.findViewById<TextView>(R.id.tv_annual_income) }
    val ivReason: ImageView by lazy { rawPoster.findViewById<ImageView>(R.id.iv_reason) }
    val tvReferralReason: TextView by lazy { rawPoster.findViewById<TextView>(R.id.tv_referral_reason) }
    val tvProductCode: TextView by lazy { rawPoster.findViewById<TextView>(R.id.tv_product_code) }
    val tvTermTitle: TextView by lazy { rawPoster.findViewById<TextView>(R.id.tv_term_title) }
    val tvTerm: TextView by lazy { rawPoster.findViewById<TextView>(R.id.tv_term) }
    val tvAmountTitle: TextView by lazy { rawPoster.findViewById<TextView>(R.id.tv_amount_title) }
    val tvAmount: TextView by lazy { rawPoster.findViewById<TextView>(R.id.tv_amount) }

    val rlBaseProduct: RelativeLayout by lazy { rawPoster.findViewById<RelativeLayout>(R.id.rl_base_product) }
    val rlDepositLoan: RelativeLayout by lazy { rawPoster.findViewById<RelativeLayout>(R.id.rl_deposit_loan) }
    val llBankProduct: LinearLayout by lazy { rawPoster.findViewById<LinearLayout>(R.id.ll_bank_product) }
    val tvCondition: TextView by lazy { rawPoster.findViewById<TextView>(R.id.tv_condition) }
    val tvAdvantage: TextView by lazy { rawPoster.findViewById<TextView>(R.id.tv_advantage) }
    val tvStart: TextView by lazy { rawPoster.findViewById<TextView>(R.id.tv_start) }
    val llInsuranceProduct: LinearLayout by lazy { rawPoster.findViewById<LinearLayout>(R.id.ll_insurance_product) }

    val tvActivityTitle: TextView by lazy { rawPoster.findViewById<TextView>(R.id.tv_activity_title) }
    val tvActivityTime: TextView by lazy { rawPoster.findViewById<TextView>(R.id.tv_activity_time) }
    val tvActivityLocationDetail: TextView by lazy { rawPoster.findViewById<TextView>(R.id.tv_activity_location_detail) }
    val ivActivityReason: ImageView by lazy { rawPoster.findViewById<ImageView>(R.id.iv_activity_reason) }
    val tvActivityReferralReason: TextView by lazy { rawPoster.findViewById<TextView>(R.id.tv_activity_referral_reason) }

    val tvName: TextView by lazy { rawPoster.findViewById<TextView>(R.id.tv_name) }
    val tvRole: TextView by lazy { rawPoster.findViewById<TextView>(R.id.tv_role) }
    val tvDepartment: TextView by lazy { rawPoster.findViewById<TextView>(R.id.tv_department) }
    val tvReferralCode: TextView by lazy { rawPoster.findViewById<TextView>(R.id.tv_referral_code) }
    val ivQrCode: ImageView by lazy { rawPoster.findViewById<ImageView>(R.id.iv_qr_code) }


    /**
     * Fills in the text parts first so the measure pass at the fixed width sees the final content.
     * It then starts the image chain, whose callbacks finish the poster.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loading.toggleVisibility(true)
        renderCardContent()
        renderBasicInfo()
        renderReferralWord()
        // apply on the application context supplies the receiver for dip, so dip(360) converts
        // using that context's display density.
        ServiceFactory.getInstance().sessionManager.applicationContext.apply {
            val posterWidth = dip(360)
            // Width is forced to exactly 360dp and height is left unspecified, so the poster grows
            // to fit its content. The Glide callbacks later read the resulting measuredWidth and
            // rlCard.top.
            rawPoster.measure(View.MeasureSpec.makeMeasureSpec(posterWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            rawPoster.layout(0, 0, rawPoster.measuredWidth, rawPoster.measuredHeight)
            // A phone number, when passed, takes the referral code's place on the same view. A
            // non-null but empty phone hides the view instead of falling back to the code.
            if (phone != null) {
                tvReferralCode.text = phone
                tvReferralCode.visibility = if (phone.isNullOrEmpty()) View.GONE else View.VISIBLE
            } else {
                // The view is hidden when code is null or empty, so the label prefix never appears
                // on its own.
                tvReferralCode.text = "推荐码：$code"
                tvReferralCode.visibility = if (code.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            // Without a media cache, bg becomes the empty string.
            val cache = ServiceFactory.getInstance().sessionManager.getMediaCache()
            var bg: String = cache?.downloadableUrl(template?.background, -1, -1) ?: ""
            // Cuts from the first ?jwt onward, so img.png?jwt=abc becomes img.png. A URL without
            // ?jwt is left whole.
            bg = bg.substringBefore("?jwt")
            val logoUrl = template?.logo
            // Only the view is hidden here. The same check at the builder.into call picks the
            // target that skips loading a logo.
            if (logoUrl.isNullOrEmpty()) {
                ivLogo.visibility = View.GONE
            }
            // The Glide requests are tied to the fragment's lifecycle. Callbacks can still arrive
            // after the view is gone and before the fragment is destroyed, which is why iv_raw is
            // accessed with ?.
            val builder = Glide.with(this@SharePosterFragment).asBitmap().load(bg)
            // Used when the template has no logo. The order is background, then QR code, then
            // capture.
            val targetLogoEmpty = object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // Scales to the poster's measured width and keeps the aspect ratio. For
                    // example, a 720x1280 image on a 1080px-wide poster gets height 1280*1080/720
                    // = 1920. The height is computed in floats and then truncated by toInt.
                    val new = Bitmap.createScaledBitmap(resource, rawPoster.measuredWidth,
                            (resource.height.toFloat() * rawPoster.measuredWidth.toFloat() / resource.width.toFloat()).toInt(), false)
                    //posterTypeId 小于 2 时背景裁剪到卡片顶部
                    if (template?.posterTypeId!! >= 2) {
                        ivBackground.setImageBitmap(new)
                    } else {
                        // For posterTypeId below 2, the background is cut at the card's top so it
                        // fills only the area above the card. With rlCard.top = 900 and a
                        // 1920px-high image, bgHeight is 900. If top is 0 or the image is already
                        // shorter, the full height is kept.
                        val bgHeight = if (rlCard.top > 0 && new.height > rlCard.top)
                            rlCard.top else new.height
                        // createBitmap can return its source when the region covers the whole
                        // bitmap. So the scaled copy is recycled only when a new bitmap was made,
                        // because recycling the bitmap the ImageView is showing would break it.
                        ivBackground.setImageBitmap(Bitmap.createBitmap(new, 0, 0, new.width, bgHeight).also {
                            if (it != new) {
                                new.recycle()
                            }
                        })
                    }
                    // The QR request starts only after the background is set, so the capture
                    // includes the background. This URL is cut at &jwt rather than ?jwt, so the
                    // part of the query before it stays.
                    Glide.with(this@SharePosterFragment).asBitmap().load(url.substringBefore("&jwt")).into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            ivQrCode.setImageBitmap(resource)
                            val bitmap = renderPoster()
                            iv_raw?.setImageBitmap(bitmap)
                            loading.toggleVisibility(false)
                        }

                        // The poster is also rendered when the QR load fails, so it comes out
                        // without a QR image instead of not at all.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            val bitmap = renderPoster()
                            iv_raw?.setImageBitmap(bitmap)
                            loading.toggleVisibility(false)
                        }
                    })
                }

                // A failed background ends the chain. The dialog is hidden but nothing is
                // captured, posterBitmap stays null and iv_raw keeps whatever it showed.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    loading.toggleVisibility(false)
                }
            }

            // Used when the template names a logo. The order is background, logo, QR code, then
            // capture.
            val targetLogoNotEmpty = object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val new = Bitmap.createScaledBitmap(resource, rawPoster.measuredWidth,
                            (resource.height.toFloat() * rawPoster.measuredWidth.toFloat() / resource.width.toFloat()).toInt(), false)
                    //posterTypeId 小于 2 时背景裁剪到卡片顶部
                    if (template?.posterTypeId!! >= 2) {
                        ivBackground.setImageBitmap(new)
                    } else {
                        val bgHeight = if (rlCard.top > 0 && new.height > rlCard.top)
                            rlCard.top else new.height
                        ivBackground.setImageBitmap(Bitmap.createBitmap(new, 0, 0, new.width, bgHeight).also {
                            if (it != new) {
                                new.recycle()
                            }
                        })
                    }

                    // The logo URL is resolved and trimmed the same way as the background URL.
                    var logo = ServiceFactory.getInstance().sessionManager.getMediaCache()
                            ?.downloadableUrl(template?.logo ?: "", -1, -1) ?: ""
                    logo = logo.substringBefore("?jwt")
                    Glide.with(this@SharePosterFragment).asBitmap().load(logo).into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // The logo is widened to the full poster width like the background,
                            // then cut to at most 83dp from the top. At density 3 that cap is
                            // 249px, so a logo scaled to 300px keeps only its top 249px.
                            val newLogo = Bitmap.createScaledBitmap(resource, rawPoster.measuredWidth,
                                    (resource.height.toFloat() * rawPoster.measuredWidth.toFloat() / resource.width.toFloat()).toInt(), false)
                            val logoHeight = if (newLogo.height > dip(83)) dip(83) else newLogo.height
                            val final = Bitmap.createBitmap(newLogo, 0, 0, newLogo.width, logoHeight).also {
                                if (it != newLogo) {
                                    newLogo.recycle()
                                }
                            }
                            ivLogo.setImageBitmap(final)

                            // The QR load and capture are the same as on the no-logo path, but
                            // here they run only after the logo is set.
                            Glide.with(this@SharePosterFragment).asBitmap().load(url.substringBefore("&jwt")).into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    ivQrCode.setImageBitmap(resource)
                                    val bitmap = renderPoster()
                                    iv_raw?.setImageBitmap(bitmap)
                                    loading.toggleVisibility(false)
                                }

                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    super.onLoadFailed(errorDrawable)
                                    val bitmap = renderPoster()
                                    iv_raw?.setImageBitmap(bitmap)
                                    loading.toggleVisibility(false)
                                }
                            })
                        }

                        // A failed logo stops the chain the same way: the QR code is not loaded
                        // and no capture is made.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            loading.toggleVisibility(false)
                        }
                    })
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    loading.toggleVisibility(false)
                }
            }
            // Starts the chain. The background request is the same for both targets.
            builder.into(if (logoUrl.isNullOrEmpty()) targetLogoEmpty else targetLogoNotEmpty)
        }
    }

    /**
     * This layout holds ll_make_poster, which gives rawPoster its layout params, and iv_raw, which
     * shows the preview.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_share_poster, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Measures again, because the image views were filled after the first pass and may change the
     * height. It then captures the poster and returns a copy sized to fit the screen.
     */
    private fun renderPoster(): Bitmap {
        rawPoster.apply {
            val posterWidth = ServiceFactory.getInstance().sessionManager.getApplicationContext().dip(360)
            rawPoster.measure(View.MeasureSpec.makeMeasureSpec(posterWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            rawPoster.layout(0, 0, rawPoster.measuredWidth, rawPoster.measuredHeight)
            var max = Runtime.getRuntime().maxMemory().toInt()
            Log.e("SharePosterFragment", max.toString())
            // The capture from getBitmap(0.5F) is stored in posterBitmap. The bitmap returned is a
            // separate scaled copy for display.
            val temp = rawPoster.getBitmap(0.5F)
            val bitmap = temp
            posterBitmap = bitmap

            // The preview width is the screen width minus 130dp, and the height keeps the poster's
            // ratio. On a 1080px screen at density 3, W = 1080 - 390 = 690, and a 1080x2400 poster
            // gives H = 690*2400/1080 = 1533 with integer division.
            var W = ServiceFactory.getInstance().sessionManager.getApplicationContext().resources.displayMetrics.widthPixels - ServiceFactory.getInstance().sessionManager.getApplicationContext().dip(130)
            var H = W * rawPoster.height / rawPoster.measuredWidth
            // The room left for the preview is the screen height minus the action bar, the status
            // bar and 168dp in total.
            val screenH =
                    ServiceFactory.getInstance().sessionManager.getApplicationContext().resources.displayMetrics.heightPixels -
                            ServiceFactory.getInstance().sessionManager.getApplicationContext().actionBarSize -
                            ServiceFactory.getInstance().sessionManager.getApplicationContext().statusBarHeight -
                            ServiceFactory.getInstance().sessionManager.getApplicationContext().dip(100) -
                            ServiceFactory.getInstance().sessionManager.getApplicationContext().dip(68)

            // When the preview would be taller than that room, the height is capped and the width
            // is recomputed from the ratio, so screenH = 1400 gives W = 1400*1080/2400 = 630.
            // height and measuredHeight agree here, because the layout call above just used the
            // measured size.
            return if (H > screenH) {
                W = screenH * rawPoster.measuredWidth / rawPoster.measuredHeight
                H = screenH
                Bitmap.createScaledBitmap(bitmap!!, W, H, false)
            } else {
                Bitmap.createScaledBitmap(bitmap!!, W, H, false)
            }

        }
    }

    /**
     * Chooses the card by template type. Product posters fill rl_product_card according to the
     * product type. Activity posters swap it for rl_activity_card. Any other type hides
     * fl_container, so no card appears.
     */
    private fun renderCardContent() {
        when (template?.posterTypeId) {
            TemplateTypeId.PRODUCT.value -> {
                product.apply {
                    tvProductName.text = name
                    tvProductCode.text = "产品代码：$code"
                    when (type) {
                        "deposit" -> {
                            // The rate is treated as a fraction and multiplied by 100, with null
                            // counted as 0. The number of decimals depends on how many characters
                            // come before the point. 0.0175 becomes about 1.75, with one
                            // character, so %.2f gives 1.75%. 123.4567 has three characters and
                            // uses %.3f. Four or more characters mean the value is truncated to 4
                            // places and shown with %.4f. A minus sign counts as one of the
                            // characters.
                            val value = product.financial!!.depositInterestRate.let { (it ?: 0.0) * 10 * 10 }
                                    .run {
                                        val fraction = this.toString().substringBefore(".").length
                                        when {
                                            fraction == 3 -> String.format(Locale.SIMPLIFIED_CHINESE, "%.3f%%", this)
                                            fraction in 0..2 -> String.format(Locale.SIMPLIFIED_CHINESE, "%.2f%%", this)
                                            else -> String.format(Locale.SIMPLIFIED_CHINESE, "%.4f%%", this.roundTo(4))
                                        }
                                    }
                            tvProductIncome.text = value
                            // Positive rates get one color, and zero and negative rates share the
                            // other. Null again counts as zero.
                            tvProductIncome.setTextColor(if ((product.financial!!.depositInterestRate ?: 0.0) > 0.0)
                                Color.parseColor("#ea4335") else Color.parseColor("#019900"))
                            tvAnnualIncome.text = "年利率"

                            tvTermTitle.text = "存期："
                            tvAmountTitle.text = "起存金额："
                            // formatYearMonth receives the term's min and max, and both are null
                            // when depositTerm is null.
                            tvTerm.text = formatYearMonth(
                                    financial!!.depositTerm?.min, financial.depositTerm?.max)
                            val amount = formatAmount(product.purchaseAmount)
                            tvAmount.text = "${amount}元"
                        }

                        "loan" -> {
                            // Uses the same percent formatting as the deposit rate, applied to
                            // loanRates.
                            val value = product.financial!!.loanRates.let { (it ?: 0.0) * 10 * 10 }
                                    .run {
                                        val fraction = this.toString().substringBefore(".").length
                                        when {
                                            fraction == 3 -> String.format(Locale.SIMPLIFIED_CHINESE, "%.3f%%", this)
                                            fraction in 0..2 -> String.format(Locale.SIMPLIFIED_CHINESE, "%.2f%%", this)
                                            else -> String.format(Locale.SIMPLIFIED_CHINESE, "%.4f%%", this.roundTo(4))
                                        }
                                    }
                            tvProductIncome.text = value
                            tvProductIncome.setTextColor(if ((product.financial!!.loanRates ?: 0.0) > 0.0)
                                Color.parseColor("#ea4335") else Color.parseColor("#019900"))
                            // tvStart is shown only for loans and takes the rate's color.
                            tvStart.setTextColor(if ((product.financial!!.loanRates ?: 0.0) > 0.0)
                                Color.parseColor("#ea4335") else Color.parseColor("#019900"))
                            tvStart.visibility = View.VISIBLE
                            tvAnnualIncome.text = "年利率"

                            tvTermTitle.text = "贷款期限："
                            tvAmountTitle.text = "最高可借："
                            tvTerm.text = formatYearMonth(
                                    financial!!.loanTerm?.min, financial.loanTerm?.max)
                            // A missing loanAmount leaves the amount empty instead of showing the
                            // unit on its own.
                            val amount = product.financial!!.loanAmount?.let { formatAmount(it) }
                            tvAmount.text = amount?.let { "${it}元" } ?: ""
                        }

                        "regular", "current" -> {
                            rlDepositLoan.visibility = View.GONE
                            // The label comes from Financial.incomeTypeMap keyed by incomeType.
                            // setContent receives whatever the map yields, including null for a
                            // key the map lacks.
                            tvAnnualIncome.setContent(Financial.incomeTypeMap[product.financial!!.incomeType])
                            // newestNetWorth is shown as a plain value with 4 decimals and no
                            // percent sign. Every other income type goes through the percent
                            // formatting used for deposits.
                            val value =
                                    if (product.financial!!.incomeType == "newestNetWorth")
                                        String.format(Locale.SIMPLIFIED_CHINESE, "%.4f", (product.financial!!.incomeIndex))
                                    else
                                        product.financial!!.incomeIndex.let { it * 10 * 10 }
                                                .run {
                                                    val fraction = this.toString().substringBefore(".").length
                                                    when {
                                                        fraction == 3 -> String.format(Locale.SIMPLIFIED_CHINESE, "%.3f%%", this)
                                                        fraction in 0..2 -> String.format(Locale.SIMPLIFIED_CHINESE, "%.2f%%", this)
                                                        else -> String.format(Locale.SIMPLIFIED_CHINESE, "%.4f%%", this.roundTo(4))
                                                    }
                                                }
                            tvProductIncome.text = value
                            // Unlike deposits and loans, a zero income gets black, so there are
                            // three colors: one for positive, one for zero and one for negative.
                            tvProductIncome.setTextColor(
                                    when {
                                        product.financial!!.incomeIndex > 0 -> Color.parseColor("#ea4335")
                                        product.financial!!.incomeIndex == 0.0 -> Color.BLACK
                                        else -> Color.parseColor("#019900")
                                    }
                            )
                        }

                        "groupInsurance", "singleInsurance" -> {
                            // Insurance hides both rate rows. The insurance section is shown only
                            // when briefInfo is non-null and non-empty; otherwise it keeps the
                            // visibility the layout gives it.
                            rlBaseProduct.visibility = View.GONE
                            rlDepositLoan.visibility = View.GONE
                            product.insurance?.briefInfo?.let {
                                if (it.isNotEmpty()) {
                                    llInsuranceProduct.visibility = View.VISIBLE
                                    introduction.text = it
                                }
                            }
                        }

                        "internetBank" -> {
                            // Bank products replace the rate row with condition and advantage
                            // text, and null fields become empty strings.
                            llBankProduct.visibility = View.VISIBLE
                            rlBaseProduct.visibility = View.GONE
                            tvCondition.text = financial!!.condition ?: ""
                            tvAdvantage.text = financial.advantage ?: ""
                        }

                        else -> {
                            // Any other product type is treated as a fund, so product.fund must be
                            // set.
                            rlDepositLoan.visibility = View.GONE
                            tvAnnualIncome.setContent(Fund.fundIncomingTypeMap[product.fund!!.fundIncomingType])
                            // expRateSevenDay keeps 4 decimals and other types keep 2. Truncating
                            // first leaves %.2f nothing to round up, so an index of 0.02349 gives
                            // 2.349, is cut to 2.34 and is shown as 2.34%, not 2.35%.
                            val percent = if (product.fund!!.fundIncomingType == "expRateSevenDay") {
                                String.format(Locale.SIMPLIFIED_CHINESE, "%.4f%%", (product.fund!!.fundIncomingIndex * 100).roundTo(4))
                            } else {
                                String.format(Locale.SIMPLIFIED_CHINESE, "%.2f%%", (product.fund!!.fundIncomingIndex * 100).roundTo(2))
                            }
                            tvProductIncome.setContent(percent)
                            tvProductIncome.setTextColor(
                                    when {
                                        product.fund!!.fundIncomingIndex > 0 -> Color.parseColor("#ea4335")
                                        product.fund!!.fundIncomingIndex == 0.0 -> Color.BLACK
                                        else -> Color.parseColor("#019900")
                                    }
                            )
                        }
                    }
                }
            }
            TemplateTypeId.ACTIVITY.value -> {
                rlProductCard.visibility = View.GONE
                rlActivityCard.visibility = View.VISIBLE
                activity.apply {
                    tvActivityTitle.text = topic ?: ""
                    // The start date and the period bounds are joined as date, a space, then
                    // start-end.
                    tvActivityTime.text = "$startDate $periodStart-$periodEnd"
                    tvActivityLocationDetail.text = addr
                }
            }
            else -> {
                flContainer.visibility = View.GONE
            }
        }
    }

    /**
     * The role line shows company, not role, and is hidden when company is null or empty. The
     * department line needs both the showGroup flag and a non-empty department.
     */
    private fun renderBasicInfo() {
        tvName.text = name
        tvRole.text = company ?: ""
        tvRole.visibility = if (company.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvDepartment.text = department
        tvDepartment.visibility = if (showGroup == true && !department.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Product and activity posters show reason next to its icon and hide the referral word. Other
     * posters show word instead. Icon and text both follow reason's emptiness, so neither appears
     * alone.
     */
    private fun renderReferralWord() {
        when (template?.posterTypeId) {
            TemplateTypeId.PRODUCT.value -> {
                tvReferralWord.visibility = View.GONE
                ivReason.visibility = if (reason.isEmpty()) View.GONE else View.VISIBLE
                tvReferralReason.text = reason
                tvReferralReason.visibility = if (reason.isEmpty()) View.GONE else View.VISIBLE
            }
            TemplateTypeId.ACTIVITY.value -> {
                tvReferralWord.visibility = View.GONE
                ivActivityReason.visibility = if (reason.isEmpty()) View.GONE else View.VISIBLE
                tvActivityReferralReason.visibility = if (reason.isEmpty()) View.GONE else View.VISIBLE
                tvActivityReferralReason.text = reason
            }
            else -> {
                tvReferralWord.visibility = View.VISIBLE
                // This assignment decides the final visibility, so an empty word stays hidden.
                tvReferralWord.visibility = if (word.isEmpty()) View.GONE else View.VISIBLE
                val target = word
                tvReferralWord.text = target
            }
        }
    }

    /**
     * Truncates toward zero to n decimals, so 2.34567 with n = 4 gives 2.3456. It works on the
     * double's printed form, not its exact binary value.
     */
    fun Double.roundTo(n: Int): Double {
        return BigDecimal.valueOf(this).setScale(n, BigDecimal.ROUND_DOWN).toDouble()
    }
}

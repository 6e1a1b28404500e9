/*
 * Binds a list of products to a RecyclerView and returns the row the user taps to the calling
 * activity as its result. Each product's type string is mapped to a view-type constant, and that
 * constant picks both the layout and the holder subclass, so onCreateViewHolder and
 * onBindViewHolder must agree on the mapping. Every holder extends ProductViewHolder, whose base
 * bind installs the click handler that finishes the activity. The subclasses then format rates,
 * terms and amounts into display strings, mostly with the truncating round helper. The rate and
 * amount formatting use a fixed locale so the output does not change with the device locale.
 */
package com.syvonix.finocustomerservice.poster

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syvonix.finochat.components.view.setContent
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.Financial
import com.syvonix.finocustomerservice.model.Fund
import com.syvonix.finocustomerservice.model.Product
import com.syvonix.finocustomerservice.util.formatYearMonth
import kotlinx.android.synthetic.main.item_deposit.view.*
import kotlinx.android.synthetic.main.item_digit_bank.view.*
import kotlinx.android.synthetic.main.item_insurance.view.*
import kotlinx.android.synthetic.main.item_loan.view.*
import kotlinx.android.synthetic.main.item_product_new.view.*
import org.jetbrains.anko.dip
import java.math.BigDecimal
import java.util.Locale

/**
 * The six constants are only compared with one another, so their values matter only in being
 * distinct; type 1 is never produced.
 */
class ProductAdapter(val activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val depositType = 2
    private val loanType = 3
    private val internetBankType = 4
    private val otherType = 5
    private val insuranceType = 6
    private val fundType = 7

    // Cuts the value down to the given number of decimal places
    fun round(value: Double, places: Int) = BigDecimal.valueOf(value).setScale(places, BigDecimal.ROUND_DOWN).toDouble()

    private var products: ArrayList<Product> = ArrayList()

    /**
     * Keeps the caller's list itself rather than a copy, so a later addProducts appends to that
     * same list; notifyDataSetChanged rebinds every visible row.
     */
    fun setProducts(list: ArrayList<Product>) {
        products = list
        notifyDataSetChanged()
    }

    fun addProducts(list: List<Product>) {
        products.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = products.size

    /**
     * Both insurance type strings share one layout, and InsuranceViewHolder tells them apart by
     * showing the group badge. Any unrecognised type, including null, falls to otherType.
     */
    override fun getItemViewType(position: Int): Int {
        return when (products[position].type) {
            "deposit" -> depositType
            "loan" -> loanType
            "internetBank" -> internetBankType
            "groupInsurance", "singleInsurance" -> insuranceType
            "regular", "current" -> fundType
            else -> otherType
        }
    }

    /**
     * The casts rely on onCreateViewHolder having built the matching holder class for each view
     * type. The else branch is unreachable, because getItemViewType returns only the six
     * constants.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            depositType -> (holder as DepositViewHolder).bind(products[position])
            loanType -> (holder as LoanViewHolder).bind(products[position])
            internetBankType -> (holder as DigitBankViewHolder).bind(products[position])
            insuranceType -> (holder as InsuranceViewHolder).bind(products[position])
            fundType -> (holder as FinancialViewHolder).bind(products[position])
            otherType -> (holder as FundViewHolder).bind(products[position])
            else -> {
            }
        }
    }

    /**
     * Rows of fundType and of otherType inflate the same item_product_new layout but bind through
     * different holders.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        depositType -> {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_deposit, parent, false)
            DepositViewHolder(view)
        }
        loanType -> {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_loan, parent, false)
            LoanViewHolder(view)
        }
        internetBankType -> {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_digit_bank, parent, false)
            DigitBankViewHolder(view)
        }
        insuranceType -> {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_insurance, parent, false)
            InsuranceViewHolder(view)
        }
        fundType -> {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_product_new, parent, false)
            FinancialViewHolder(view)
        }
        else -> {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_product_new, parent, false)
            FundViewHolder(view)
        }
    }

    /**
     * Each subclass calls super.bind first so the row is clickable. A tap puts the product into a
     * result intent under EXTRA_PRODUCT, sets RESULT_OK and closes the activity.
     */
    abstract inner class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open fun bind(product: Product) {
            itemView.setOnClickListener {
                val intent = Intent()
                intent.putExtra("EXTRA_PRODUCT", product)
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
        }
    }

    inner class InsuranceViewHolder(itemView: View) : ProductViewHolder(itemView) {
        override fun bind(product: Product) {
            super.bind(product)
            val image = itemView.findViewById<ImageView>(R.id.image)
            // The `!!` makes the bind fail if no session is active.
            val cm = ServiceFactory.getInstance().sessionManager.currentSession!!.contentManager
            // The `let` is not null-safe, so it always runs; a missing logo reaches
            // getDownloadableUrl as an empty string.
            val imageUrl = product.insurance?.logo.let { cm.getDownloadableUrl(it ?: "", false)!! }
            val placeHolder = R.drawable.list_insurance_default_img
            // One drawable covers loading, failed loads and null URLs. Glide's override(70) sets
            // the requested size to 70 pixels for both width and height.
            val options = RequestOptions().placeholder(placeHolder).error(placeHolder).fallback(placeHolder).override(70)
                    .autoClone()
            Glide.with(image).load(imageUrl).apply(options).into(image)
            itemView.title.text = product.name
            // Caps the title at the screen width minus 180dp, so long names wrap instead of
            // pushing into the space beside them.
            itemView.title.maxWidth = itemView.context.resources.displayMetrics.widthPixels - itemView.context.dip(180)
            // lineCount is known only after layout, so the posted block reads it later. A one-line
            // title gives the description three lines; otherwise it gets two.
            itemView.title.post {
                itemView.desc.maxLines = if (itemView.title.lineCount < 2) 3 else 2
            }
            itemView.desc.text = product.insurance?.briefInfo
            itemView.group.visibility = if (product.type == "groupInsurance") View.VISIBLE else View.GONE
        }
    }



    inner class DigitBankViewHolder(itemView: View) : ProductViewHolder(itemView) {

        override fun bind(product: Product) {
            super.bind(product)
            itemView.tv_bank_self_create.visibility = if (product.from == "staff") View.VISIBLE else View.GONE
            itemView.tv_bank_name.text = product.name
            itemView.tv_bank_code.text = product.code
            // Requires financial to be non-null for internet-bank products. Missing condition or
            // advantage text shows as empty.
            itemView.tv_condition.text = product.financial!!.condition ?: ""
            itemView.tv_advantage.text = product.financial!!.advantage ?: ""
        }
    }

    inner class LoanViewHolder(itemView: View) : ProductViewHolder(itemView) {

        override fun bind(product: Product) {
            super.bind(product)
            itemView.tv_loan_self_create.visibility = if (product.from == "staff") View.VISIBLE else View.GONE
            itemView.tv_loan_code.text = product.code
            itemView.tv_loan_name.text = product.name
            // Multiplying by 100 turns the stored fraction into a percentage, e.g. 0.05 becomes
            // 5.0.
            val loanRate = (product.financial!!.loanRates ?: 0.0) * 10 * 10
            // Counts the digits after the point in Double.toString: 5.0 gives "0", length 1, and
            // so "5.00%". A value printing as 4.125 gives length 3 and shows "4.125%". Four or
            // more digits are truncated to four places.
            val loanRateTail = loanRate.toString().substringAfter(".").length
            if (loanRateTail in 0..2) {
                itemView.tv_loan_rate.text = String.format(Locale.SIMPLIFIED_CHINESE, "%.2f%%", loanRate)
            } else if (loanRateTail == 3) {
                itemView.tv_loan_rate.text = String.format(Locale.SIMPLIFIED_CHINESE, "%.3f%%", loanRate)
            } else {
                itemView.tv_loan_rate.text = String.format(Locale.SIMPLIFIED_CHINESE, "%.4f%%", round(loanRate, 4))
            }
            itemView.tv_loan_rate.setTextColor(when {
                // A missing loanRates takes the 0.0 fallback above as well. Positive rates show
                // red, zero shows black, and negatives show green.
                (product.financial!!.loanRates ?: 0.0) > 0 -> Color.parseColor("#ea4335")
                (product.financial!!.loanRates ?: 0.0) == 0.0 -> Color.BLACK
                else -> Color.parseColor("#019900")
            })
            itemView.tv_loan_term.text = formatYearMonth(product.financial!!.loanTerm?.min, product.financial!!.loanTerm?.max)
            // For amounts, a string ending in ".0" marks a whole number: 1000.0 shows as "1000"
            // plus the currency suffix. Otherwise ×100, toInt and ÷100.0 truncate to two decimals,
            // so 12.345 shows as 12.34. A null amount shows "--".
            val loanAmount = product.financial!!.loanAmount
            itemView.tv_loan_amount.text = if (loanAmount != null) {
                if (loanAmount.toString().substringAfter(".") == "0") {
                    "${loanAmount.toInt()}元"
                } else {
                    "${(loanAmount * 10 * 10).toInt() / 100.0}元"
                }
            } else {
                "--"
            }
        }
    }

    inner class DepositViewHolder(itemView: View) : ProductViewHolder(itemView) {


        override fun bind(product: Product) {
            super.bind(product)
            itemView.tv_deposit_self_create.visibility = if (product.from == "staff") View.VISIBLE else View.GONE
            itemView.tv_deposit_code.text = product.code
            itemView.tv_deposit_name.text = product.name
            // Uses the same percentage scaling and digit-count rule as the loan rate. A null rate
            // becomes 0.0 for both the text and the colour.
            val depositRate = (product.financial!!.depositInterestRate ?: 0.0) * 10 * 10
            val depositRateTail = depositRate.toString().substringAfter(".").length
            if (depositRateTail in 0..2) {
                itemView.tv_deposit_rate.text = String.format(Locale.SIMPLIFIED_CHINESE, "%.2f%%", depositRate)
            } else if (depositRateTail == 3) {
                itemView.tv_deposit_rate.text = String.format(Locale.SIMPLIFIED_CHINESE, "%.3f%%", depositRate)
            } else {
                itemView.tv_deposit_rate.text = String.format(Locale.SIMPLIFIED_CHINESE, "%.4f%%", round(depositRate, 4))
            }
            itemView.tv_deposit_rate.setTextColor(when {
                (product.financial!!.depositInterestRate ?: 0.0) > 0 -> Color.parseColor("#ea4335")
                (product.financial!!.depositInterestRate ?: 0.0) == 0.0 -> Color.BLACK
                else -> Color.parseColor("#019900")
            })
            // formatYearMonth receives null bounds when depositTerm is missing.
            itemView.tv_deposit_term.text = formatYearMonth(product.financial!!.depositTerm?.min, product.financial!!.depositTerm?.max)
            // purchaseAmount is a non-null Double here, so it uses the same whole-number check and
            // two-decimal truncation as the loan amount, with no "--" case.
            itemView.tv_deposit_amount.text = if (product.purchaseAmount.toString().substringAfter(".") == "0") {
                "${product.purchaseAmount.toInt()}元"
            } else {
                "${(product.purchaseAmount * 10 * 10).toInt() / 100.0}元"
            }
        }
    }

    inner class FinancialViewHolder(itemView: View) : ProductViewHolder(itemView) {

        override fun bind(product: Product) {
            super.bind(product)
            itemView.tv_self_create.visibility = if (product.from == "staff") View.VISIBLE else View.GONE
            itemView.tv_pro_name.text = product.name
            itemView.tv_pro_code.text = product.code
            // The label comes from incomeTypeMap; a type missing from the map sets null text,
            // which leaves the label empty.
            itemView.tv_product_rate_title.text = Financial.incomeTypeMap[product.financial!!.incomeType]
            // "newestNetWorth" shows the index itself truncated to four decimals with no percent
            // sign. Every other income type shows index×100 truncated to two decimals with a
            // percent sign, e.g. 0.05 gives "5.00%".
            if (product.financial!!.incomeType == "newestNetWorth") {
                itemView.tv_product_rate.text = String.format(Locale.SIMPLIFIED_CHINESE, "%.4f", round(product.financial!!.incomeIndex, 4))
            } else {
                itemView.tv_product_rate.text = String.format(Locale.SIMPLIFIED_CHINESE, "%.2f%%", round(product.financial!!.incomeIndex * 100, 2))
            }
            // Colours the index with the same positive/zero/negative rule as the loan rate.
            itemView.tv_product_rate.setTextColor(when {
                product.financial!!.incomeIndex > 0 -> Color.parseColor("#ea4335")
                product.financial!!.incomeIndex == 0.0 -> Color.BLACK
                else -> Color.parseColor("#019900")
            })
            // "current" products always show the fixed no-term string. For other types, a null
            // productTerm leaves the term view untouched.
            if (product.type == "current") {
                itemView.tv_product_term.text = itemView.context.getString(R.string.swan_no_fixed)
            } else {
                product.financial!!.productTerm?.let {
                    itemView.tv_product_term.setContent(formatYearMonth(it.min, it.max))
                }
            }
            itemView.tv_product_amount.text = if (product.purchaseAmount.toString().substringAfter(".") == "0") {
                "${product.purchaseAmount.toInt()}元"
            } else {
                "${(product.purchaseAmount * 10 * 10).toInt() / 100.0}元"
            }
            // Stops RecyclerView from reusing this holder for other positions, so each row of this
            // type keeps its own views.
            setIsRecyclable(false)
        }
    }

    inner class FundViewHolder(itemView: View) : ProductViewHolder(itemView) {

        override fun bind(product: Product) {
            super.bind(product)
            // The sell-type label is hidden when sellType is null or empty. When it is shown,
            // "direct" gets one label and every other value gets the other.
            val sellType = product.fund?.sellType
            itemView.tv_sell_type.visibility = if (sellType.isNullOrEmpty()) View.GONE else View.VISIBLE
            itemView.tv_sell_type.text = if (product.fund?.sellType == "direct") {
                "直销"
            } else {
                "代销"
            }
            itemView.tv_self_create.visibility = if (product.from == "staff") View.VISIBLE else View.GONE
            itemView.tv_pro_name.text = product.name
            itemView.tv_pro_code.text = product.code
            // Requires fund to be non-null, though getItemViewType sends every unrecognised
            // product type here.
            itemView.tv_product_rate_title.text = Fund.fundIncomingTypeMap[product.fund!!.fundIncomingType]
            // A seven-day rate keeps four decimals after ×100 truncation; other income types keep
            // two. Both get a percent sign.
            if (product.fund!!.fundIncomingType == "expRateSevenDay") {
                itemView.tv_product_rate.setContent(String.format(Locale.SIMPLIFIED_CHINESE, "%.4f%%", round(product.fund!!.fundIncomingIndex * 100, 4)))
            } else {
                itemView.tv_product_rate.setContent(String.format(Locale.SIMPLIFIED_CHINESE, "%.2f%%", round(product.fund!!.fundIncomingIndex * 100, 2)))
            }
            itemView.tv_product_rate.setTextColor(when {
                product.fund!!.fundIncomingIndex > 0 -> Color.parseColor("#ea4335")
                product.fund!!.fundIncomingIndex == 0.0 -> Color.BLACK
                else -> Color.parseColor("#019900")
            })
            itemView.tv_product_term_title.text = Fund.fundValTypeMap[product.fund!!.fundValType]
            // The valuation index is shown as-is, truncated to four decimals with no percent
            // scaling.
            itemView.tv_product_term.setContent(String.format(Locale.SIMPLIFIED_CHINESE, "%.4f", round(product.fund!!.fundValIndex, 4)))
            // Uses the fund's own currency as the suffix and falls back to the same suffix as the
            // other holders when it is null.
            itemView.tv_product_amount.text = if (product.purchaseAmount.toString().substringAfter(".") == "0") {
                "${product.purchaseAmount.toInt()}${product.fund!!.currency ?: "元"}"
            } else {
                "${(product.purchaseAmount * 10 * 10).toInt() / 100.0}${product.fund!!.currency ?: "元"}"
            }
            setIsRecyclable(false)
        }
    }
}

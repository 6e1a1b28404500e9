/*
 * Custom FrameLayout that shows a customer's avatar and visiting card and, when tapped, opens a
 * visitor-detail applet page for that customer. Assigning retailRsp does all the binding, and that
 * binding reads userId.
 */
package com.syvonix.finocustomerservice.card

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.syvonix.finochat.components.view.noMoreClick
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.startApplet
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.RetailResp
import kotlinx.android.synthetic.main.view_customer_card.view.*
import java.net.URLEncoder

class CustomerCardView(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Every assignment, null included, re-runs setRetail, so the card and the tap handler follow
     * the latest response.
     */
    var retailRsp: RetailResp? = null
        set(value) {
            field = value
            setRetail(value)
        }
    /**
     * Must be set before retailRsp, or setRetail throws UninitializedPropertyAccessException.
     */
    lateinit var userId: String

    init {
        inflate(context, R.layout.view_customer_card, this)
    }

    @SuppressLint("SetTextI18n")
    private fun setRetail(resp: RetailResp?) {
        iv_avatar.let {
            ImageLoaders.userAvatarLoader().loadByUserId(it.context, userId, it)
        }
        card_customer.data = resp?.visitingCard

        noMoreClick()
            .subscribe {
                ServiceFactory.getInstance().options.swan.let {
                    // Nothing happens on tap when the customer-card option is disabled; otherwise
                    // id, name and avatar URL are joined into one query string, URL-encoded as
                    // UTF-8, passed to the applet, and the click is logged.
                    if (!it.isDisableCustomerCard) {
                        val encoded = URLEncoder.encode("fcid=$userId&name=${resp?.name}&avatar=${ImageLoaders.userAvatarLoader().getUrl(userId)}", "utf-8")
                        context.startApplet("adviser_zone", "/pages/visitor/visitor-detail", encoded)
                        StatisticsManager.onEvent("click", "msg_list_retailprofile", "id" to userId)
                    }
                }
            }
    }
}

/*
 * Shows a staff member whether they may take orders and lets them switch between accepting and
 * refusing orders. Two flags come from the launching intent: power decides which views show and
 * which texts are set, and online decides which row starts with the check mark. Tapping a row
 * moves the check mark at once, then sends the choice to the server. When the request completes,
 * an OnlineEvent is posted on RxBus; a failure is only logged.
 */
package com.syvonix.finocustomerservice.mine

import com.syvonix.finocustomerservice.api.CustomerServiceApi
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.utils.Log
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.providePosterApi
import com.syvonix.finocustomerservice.model.OnlineEvent
import com.syvonix.finocustomerservice.model.OnlineReq
import com.syvonix.finocustomerservice.util.tintDrawable
import com.syvonix.utility.utils.attrColor
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class EmployeeStatusActivity : BaseActivity() {

    /**
     * lazy delays reading the extras until first use in onCreate, because a property initializer
     * would run before the activity has its intent. A missing extra counts as true.
     */
    private val powerLazy = lazy { intent.getBooleanExtra("EXTRA_POWER", true) }
    private val onlineLazy = lazy { intent.getBooleanExtra("EXTRA_ONLINE", true) }

    private val power by powerLazy
    private val online by onlineLazy

    companion object {

        /**
         * Both flags default to true, so a caller that passes nothing opens the screen with
         * permission and with "accept" checked.
         */
        fun start(context: Context, power: Boolean = true, online: Boolean = true) {
            val intent = Intent(context, EmployeeStatusActivity::class.java)
            intent.putExtra("EXTRA_POWER", power)
            intent.putExtra("EXTRA_ONLINE", online)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_employe_status)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)

        bindListeners()
    }

    /**
     * Visibility is set from power first. Only a powered user sees the two rows, so only then is a
     * check mark drawn.
     */
    private fun bindListeners() {
        updateViewsByPower(hasPower())
        if (hasPower()) {
            updateDrawables(isOnline())
        }

        findViewById<View>(R.id.ll_accept_order).setOnClickListener {
            sendOnlineStatus(true)
        }

        findViewById<View>(R.id.ll_reject_order).setOnClickListener {
            sendOnlineStatus(false)
        }
    }

    private fun isOnline() = online

    private fun hasPower() = power

    /**
     * Exactly one row gets the tinted icon at its end, and the other row is cleared with null. For
     * example, online = false puts the icon on the reject row and removes it from the accept row.
     */
    private fun updateDrawables(online: Boolean) {
        val selectIcon = tintDrawable(resources.getDrawable(R.drawable.turkey_mine_select),
                attrColor(R.attr.TP_color_normal))
        var acceptDrawable: Drawable? = null
        var refuseDrawable: Drawable? = null
        if (online) {
            acceptDrawable = selectIcon
        } else {
            refuseDrawable = selectIcon
        }
        findViewById<TextView>(R.id.tv_accept_order).setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, null, acceptDrawable, null)
        findViewById<TextView>(R.id.tv_reject_order).setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, null, refuseDrawable, null)
    }

    /**
     * The icon moves before the server answers, so the screen shows the tapped choice even while
     * the request is still running.
     */
    private fun sendOnlineStatus(online: Boolean) {
        updateDrawables(online)
        // The subscription goes to onDestroyDisposer, so it is tied to the activity's destruction
        // rather than left running on its own.
        CustomerServiceApi.OrderApi.updateOnline(providePosterApi(), null, OnlineReq(online), 1, null).asyncIO()
                .subscribe(PostOnlineEventAction(online), LogErrorHandler)
                .let { onDestroyDisposer.add(it) }
    }

    /**
     * With power false, the accept row, reject row, divider and reject tip are GONE, and both
     * texts switch to the "cannot accept" wording.
     */
    private fun updateViewsByPower(power: Boolean) {
        val views = mutableListOf<View>()
        views.add(findViewById(R.id.ll_accept_order))
        views.add(findViewById(R.id.ll_reject_order))
        views.add(findViewById(R.id.divider))
        views.add(findViewById(R.id.tv_order_reject_tip))
        views.forEach {
            it.visibility = if (power) View.VISIBLE else View.GONE
        }

        findViewById<TextView>(R.id.tv_permission).text =
                getString(if (power) R.string.can_accept_order else R.string.can_not_accept_order)
        findViewById<TextView>(R.id.tv_tip).text =
                getString(if (power) R.string.modify_status_tip else R.string.forbid_order_accept_tip)
    }

    /**
     * Runs only when the request completes and carries the tapped value, so listeners hear the
     * status the server accepted.
     */
    private class PostOnlineEventAction(val online: Boolean) : Action {
        override fun run() {
            RxBus.post(OnlineEvent(online))
        }

    }

    /**
     * Stateless and shared by every request. A throwable with no localized message is logged as an
     * empty string.
     */
    private object LogErrorHandler : Consumer<Throwable> {

        override fun accept(t: Throwable) {
            Log.e("EmployeeStatusActivity", t.localizedMessage ?: "")
        }
    }

}

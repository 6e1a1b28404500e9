/*
 * Shows one leave-message work order, taken from the intent extra "order", and lets the agent
 * write and post a reply. Text typed in the answer field is debounced and trimmed. It is saved as
 * a draft keyed by the order id, and it enables or disables the reply menu item. Posting goes
 * through the poster API, which reports loading state to a LiveData that shows or hides a dialog.
 * Orders whose status is ended show their stored answer read-only and hide the menu.
 */
package com.syvonix.finocustomerservice.orders.leavemessage

import android.annotation.SuppressLint
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.onLoading
import com.syvonix.finochat.components.view.items
import com.syvonix.finochat.components.view.noMoreClick
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.providePosterApi
import com.syvonix.finocustomerservice.model.ReplyLeaveMsgReq
import com.syvonix.finocustomerservice.model.WorkOrder
import com.syvonix.finocustomerservice.model.WorkOrderEvent
import com.syvonix.utility.utils.showSoftInput
import com.syvonix.utility.views.LoadingDialog
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_reply_leave_message.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.appcompat
import org.gallarel.androidsdk.util.Log
import java.util.concurrent.TimeUnit

class ReplyMessageActivity : BaseActivity() {
    /**
     * Read from the intent on first use and then cached for the rest of the activity's life.
     */
    private val orderDelegate = lazy { intent.getParcelableExtra<WorkOrder>("order") }
    private val order by orderDelegate

    /**
     * Set only by the debounced text subscription, so it stays uninitialized until that
     * subscription first emits; onDestroy checks for this.
     */
    private lateinit var answer: String
    /**
     * Null until onCreateOptionsMenu runs, so the text listener uses safe calls on it.
     */
    private var replyMenuItem: MenuItem? = null

    /**
     * onLoading may report from a background thread, so values are posted rather than set.
     */
    private val loadingLiveData = MutableLiveData<Boolean>()
    private val loadingViewDelegate = lazy { LoadingDialog(this, getString(R.string.replying)) }
    private val loadingView by loadingViewDelegate

    private val draftPrefDelegate =
        lazy { PreferenceManager.getDefaultSharedPreferences(applicationContext) }
    private val draftPref by draftPrefDelegate

    /**
     * Drafts are keyed by order id, so each order keeps its own draft; apply writes in the
     * background.
     */
    private fun putDraft(key: String, value: String) {
        draftPref.edit().putString(key, value).apply()
    }

    private fun sendReply() {
        val provider = providePosterApi()

        // Throws if there is no current session.
        val userId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
        // The disposable goes into onDestroyDisposer, so leaving the screen mid-request drops
        // these callbacks.
        val replyDisposable = provider
            .replyMessage(ReplyLeaveMsgReq(userId, order.orderId, et_answer.text.toString()), order.orderId)
            .onLoading { loadingLiveData.postValue(it) }
            .asyncIO()
            .subscribe({
                // Only the exact result "success" counts; any other result shows the failure toast
                // and keeps the screen open for another try.
                if (it.result == "success") {
                    Toast.makeText(
                        this@ReplyMessageActivity, getString(R.string.reply_succeed), Toast.LENGTH_SHORT
                    ).show()
                    // Subscribers to WorkOrderEvent hear about the replied order before this
                    // screen finishes.
                    RxBus.post(WorkOrderEvent(order))
                    finish()
                } else {
                    Toast.makeText(
                        this@ReplyMessageActivity, getString(R.string.reply_failed), Toast.LENGTH_SHORT
                    ).show()
                }
            }, {
                // Request errors are logged and show the failure toast.
                Log.e("ReplyMessageActivity", it.localizedMessage)
                Toast.makeText(
                    this@ReplyMessageActivity, getString(R.string.reply_failed), Toast.LENGTH_SHORT
                ).show()
            })

        onDestroyDisposer.add(replyDisposable)
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_reply_leave_message)

        setSupportActionBar(tb_reply)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Orders from the "ETC" channel get a multi-line hint listing reply templates instead of
        // the layout's hint.
        if (order.channelName == "ETC") {
            et_answer.hint = "请对您的回访情况进行记录并提交：\n" +
                    "模板1：已联系客户，客户将重新申请\n" +
                    "模板2：客户已经成功办理ETC\n" +
                    "模板3：客户决定放弃办理ETC\n" +
                    "模板4：客户电话暂无法接通\n" +
                    "模板5：客户因xxx原因，导致办理失败"
        }

        tv_topic.visibility = if (order.topic.isNullOrEmpty()) View.GONE else View.VISIBLE
        tv_topic.text = order.topic
        et_question.setText(order.question)

        // Open orders are editable and restore their saved draft; ended orders swap the editor for
        // a read-only view of the stored answer.
        if (!order.status.isEnded()) {
            // Restore the saved draft for this order
            val draft = draftPref.getString(
                order.orderId,
                ""
            )
            et_answer.setText(draft)
            // Places the cursor at the end; a null draft gives position 0.
            et_answer.setSelection(draft?.length ?: 0)

            showSoftInput(et_answer)
        } else {
            et_answer.visibility = View.GONE
            tv_answer.visibility = View.VISIBLE
            tv_answer.text = order.answer
        }

        // Typing "ok " quickly gives one emission, "ok", 200 ms after the pause. Because of the
        // trim, input of only spaces keeps reply disabled and saves an empty draft.
        onDestroyDisposer.add(RxTextView.textChanges(et_answer)
            .debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .map { it.trim() }
            .subscribe {
                answer = it.toString()
                replyMenuItem?.isEnabled = answer.isNotEmpty()
                putDraft(order.orderId, answer)
            })

        observe(loadingLiveData) {
            if (it) {
                loadingView.show()
            } else {
                loadingView.dismiss()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_reply, menu)

        replyMenuItem = menu.findItem(R.id.reply)
        // Starts disabled until the text listener sees a non-blank answer.
        replyMenuItem?.isEnabled = false

        // Every item is hidden when the order has ended; only the reply id triggers sendReply.
        menu.items.forEach { item ->
            item.isVisible = !order.status.isEnded()
            item.noMoreClick().subscribe {
                when (item.itemId) {
                    R.id.reply -> sendReply()
                    else -> Unit
                }
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onBackPressed() {
        // For open orders, back asks for confirmation; quitting saves the current answer as the
        // draft before finishing.
        if (!order.status.isEnded()) {
            alert(appcompat) {
                titleResource = R.string.quit_edit
                messageResource = R.string.quit_edit_message
                negativeButton(R.string.continue_edit) {}
                positiveButton(R.string.quit) {
                    putDraft(order.orderId, answer)
                    finish()
                }
            }.show()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Saves the latest answer once more on teardown, unless no text change was ever emitted.
        if (::answer.isInitialized) putDraft(order.orderId, answer)
    }
}

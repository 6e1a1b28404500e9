/*
 * Lets a user answer a work order's question as knowledge, pick a group and an optional validity
 * window, and submit it. The order, audit status and flags come from intent extras. A draft of the
 * answer, group name and times is kept in default SharedPreferences under keys made of orderId
 * plus a suffix: setupViews reads it, and saveDraft writes it on back, on destroy and after a
 * successful submit. Title, answer and group are edited in child activities whose results come
 * back through onActivityResult. startTime and endTime are shared by the picker, the checkbox
 * subscription, validateTime and the submit request.
 */
package com.syvonix.finocustomerservice.orders.knowledge

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import com.bigkoo.pickerview.TimePickerView
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.onError
import com.syvonix.finochat.components.view.noMoreClick
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.model.Group
import com.syvonix.finocustomerservice.model.ReplyKnowledgeReq
import com.syvonix.finocustomerservice.model.Similarity
import com.syvonix.finocustomerservice.model.WorkOrder
import com.syvonix.finocustomerservice.model.WorkOrderEvent
import com.jakewharton.rxbinding2.widget.checkedChanges
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_answer.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class AnswerActivity : BaseActivity() {
    /**
     * Lazy because the intent and application context can only be used after the activity is
     * attached; the first read happens in setupViews, called from onCreate.
     */
    private val orderLazy = lazy { intent.getParcelableExtra<WorkOrder>("order") }
    private val auditStatusLazy = lazy { intent.getStringExtra("auditStatus") }
    private val isFromRecordLazy = lazy { intent.getBooleanExtra("isFromRecord", false) }
    private val draftPrefLazy = lazy { PreferenceManager.getDefaultSharedPreferences(applicationContext) }
    private var group: Group? = null
    /**
     * Assigned only when loadSimilarities gets a response with total above zero, which is also
     * when the reference link is enabled.
     */
    private lateinit var similarities: List<Similarity>
    /**
     * Epoch milliseconds of the validity window; 0 means unset, both in memory and in the stored
     * draft.
     */
    private var startTime = 0L
    private var endTime = 0L

    private lateinit var timePicker: TimePickerView

    /**
     * Builds a new picker on each call; the chosen date goes into either the start or the end
     * field, and then validateTime updates the hint.
     */
    private fun showTimePicker(isStart: Boolean) {
        val builder = TimePickerView.Builder(this@AnswerActivity,
                TimePickerView.OnTimeSelectListener { date, _ ->
                    if (isStart) {
                        startTime = date.time
                        ci_start_time.setContent(formatDate(date))
                    } else {
                        ci_due_time.setContent(formatDate(date))
                        endTime = date.time
                    }
                    validateTime()
                })
                .setTitleText(getString(if (isStart) R.string.start_time else R.string.end_time))
                .setRangDate(Calendar.getInstance(), null)
                // year, month, day and hour only
                .setType(booleanArrayOf(true, true, true, true, false, false))

        timePicker = builder.build()
        timePicker.show()
    }

    /**
     * Calendar.MONTH is zero-based, so 1 is added. Minutes are dropped, so 9:45 shows as "9:00".
     */
    private fun formatDate(date: Date): String {
        return Calendar.getInstance().apply {
            time = date
        }.let {
            "${it.get(Calendar.YEAR)}年${it.get(Calendar.MONTH) + 1}月${it.get(Calendar.DATE)}日 ${it.get(Calendar.HOUR_OF_DAY)}:00"
        }
    }

    /**
     * Getters over the lazies, so each extra is read from the intent only once.
     */
    private val order: WorkOrder
        get() = orderLazy.value

    private val auditStatus: String?
        get() = auditStatusLazy.value

    private val draftPref: SharedPreferences
        get() = draftPrefLazy.value

    private val isFromRecord: Boolean
        get() = isFromRecordLazy.value

    @SuppressLint("CheckResult")
    private fun setupViews() {
        setSupportActionBar(tb_answer)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        loadSimilarities()

        ci_group.setContent(getString(R.string.unset))
        // A key is orderId followed by a suffix; the default 0 leaves the field blank.
        startTime = draftPref.getLong(order.orderId + "startTime", 0)
        if (startTime != 0L) {
            ci_start_time.setContent(formatDate(Date(startTime)))
        }
        endTime = draftPref.getLong(order.orderId + "endTime", 0)
        if (endTime != 0L) {
            ci_due_time.setContent(formatDate(Date(endTime)))
        }

        // skipInitialValue ignores the state at subscribe time. Setting isChecked below then fires
        // this handler only if the draft value differs from the layout's state. Unchecking clears
        // both times, so they are neither submitted nor saved.
        valid_time.checkedChanges()
                .skipInitialValue()
                .subscribe {
                    ci_start_time.visibility = if (it) View.VISIBLE else View.GONE
                    ci_due_time.visibility = if (it) View.VISIBLE else View.GONE
                    if (!it) {
                        startTime = 0L
                        endTime = 0L
                    }
                    validateTime()
                }
        // The checkbox is checked when the draft holds either time.
        valid_time.isChecked = startTime > 0 || endTime > 0

        ll_hint.visibility = View.GONE

        // An audit status means the answer was already submitted, so it is shown read-only
        if (!auditStatus.isNullOrEmpty()) {
            bt_submit_review.visibility = View.GONE
            rl_question_title.isEnabled = false
            iv_title.visibility = View.GONE

            rl_answer.isEnabled = false
            iv_answer.visibility = View.GONE

            ci_group.isEnabled = false
            ci_group.setShowArrow(false)

            ci_valid_time.visibility = View.GONE
            ci_start_time.visibility = View.GONE
            ci_due_time.visibility = View.GONE
            rl_valid_time.visibility = View.VISIBLE
            // A set window reads "start至end"; if neither time is set, it reads as valid forever
            // and the end view is hidden.
            if (startTime > 0 || endTime > 0) {
                tv_start_time.text = formatDate(Date(startTime)) + "至"
                tv_due_time.text = formatDate(Date(endTime))
            } else {
                tv_start_time.text = getString(R.string.valid_forever)
                tv_due_time.visibility = View.GONE
            }
        }

        // The prompt string is the default, so an answer equal to the prompt counts as empty and
        // keeps submit disabled.
        val answer = draftPref.getString(order.orderId + "answer", getString(R.string.input_your_answer))!!
        tv_answer.text = answer
        if (answer.isNotEmpty() && answer != getString(R.string.input_your_answer)) {
            tv_answer.setTextColor(Color.parseColor("#333333"))
            bt_submit_review.isEnabled = true
        } else {
            tv_answer.setTextColor(Color.parseColor("#9b9b9b"))
            bt_submit_review.isEnabled = false
        }


        // Only the displayed name is restored. The group field stays null until a group is picked
        // again, so a submit before that sends a null group id.
        val savedGroup = draftPref.getString(order.orderId + "group", "未设置")
        ci_group.setContent(savedGroup)

        tv_question_title.text = order.question
        ci_group.setOnClickListener {
            // Request code 2; onActivityResult reads the chosen Group from "EXTRA_GROUP".
            startActivityForResult<GroupActivity>(2, "EXTRA_GROUP" to ci_group.content!!)
        }

        ci_start_time.setOnClickListener {
            showTimePicker(true)
        }

        ci_due_time.setOnClickListener {
            showTimePicker(false)
        }

        rl_question_title.setOnClickListener {
            // Request code 4, title limited to 1–200 characters; the result replaces the shown
            // title.
            startActivityForResult<EditActivity>(4,
                    "text" to tv_question_title.text, "title" to getString(R.string.question_title),
                    "inputContentEmptyHint" to getString(R.string.question_title_empty_hint),
                    "EXTRA_MAX_LENGTH" to 200, "EXTRA_MIN_LENGTH" to 1)
        }

        rl_answer.setOnClickListener {
            // Request code 3. The prompt is swapped for an empty string so the editor does not
            // start with it; the answer is limited to 10–1000 characters.
            startActivityForResult<EditActivity>(3,
                    "text" to if (tv_answer.text == getString(R.string.input_your_answer)) "" else tv_answer.text, "title" to getString(R.string.answer),
                    "inputContentEmptyHint" to getString(R.string.question_title_empty_hint),
                    "hint" to getString(R.string.input_your_answer),
                    "EXTRA_MAX_LENGTH" to 1000, "EXTRA_MIN_LENGTH" to 10)
        }

        bt_submit_review.noMoreClick().subscribe {
            submitAnswer()
        }

        tv_similarity_reference.setOnClickListener {
            startActivity<MergeKnowledgeActivity>("order" to order, "similarities" to similarities)
        }
    }

    private fun loadSimilarities() {
        // The filter drops responses with total 0, so the link text and enabled state change only
        // when results exist; errors are only logged.
        onDestroyDisposer.add(
                orderApi
                        .fetchSimilarities(order.question!!, 5)
                        .asyncIO()
                        .filter(HasResultsPredicate)
                        .subscribe({
                            similarities = it.result
                            tv_similarity_reference.text = "相似问题参考(${it.result.size})"
                            tv_similarity_reference.isEnabled = true
                        }, LogErrorConsumer))
    }

    private fun submitAnswer() {
        val networkManager = FinoChatClient.getInstance().networkManager()
        if (!networkManager.isNetworkConnected) {
            toast(getString(R.string.network_disconnected_hint))
        }
        // A failed check leaves the hint shown by validateTime and sends nothing.
        if (!validateTime()) {
            return
        }
        // Times are sent only while the checkbox is checked, otherwise as 0; the title and answer
        // are taken from the views, not from the order.
        onDestroyDisposer.add(
                orderApi
                        .replyKnowledge(
                                ReplyKnowledgeReq(
                                        tv_question_title.text.toString(), order.orderId,
                                        tv_answer.text.toString(),
                                        ServiceFactory.getInstance().sessionManager.currentSession?.myUserId!!, group?.id, emptyList(),
                                        if (valid_time.isChecked) startTime else 0, if (valid_time.isChecked) endTime else 0), order.orderId)
                        .asyncIO()
                        .onError {
                            toast(it.error)
                        }
                        .subscribe({

                            // On success, other screens get a WorkOrderEvent, the draft is kept,
                            // the confirmation screen opens with the same order and flag, and this
                            // screen closes.
                            RxBus.post(WorkOrderEvent(order))
                            saveDraft()
                            startActivity<CommitOkActivity>("order" to order, "isFromRecord" to isFromRecord)
                            finish()
                        }, ReplyErrorConsumer))
    }

    /**
     * apply() writes in the background. Unedited fields are stored as shown, so the prompt or
     * placeholder text can be saved as the answer or group.
     */
    private fun saveDraft() {
        draftPref.edit()
                .putString(order.orderId + "answer", tv_answer.text.toString())
                .putString(order.orderId + "group", ci_group.content)
                .putLong(order.orderId + "startTime", startTime)
                .putLong(order.orderId + "endTime", endTime)
                .apply()
    }

    /**
     * Returns true when no window is required. Otherwise it needs both times, with start before
     * end, and shows the matching hint. The text comparison also rejects times in the same hour:
     * 9:10 and 9:50 both display "9:00".
     */
    private fun validateTime(): Boolean {
        if (!valid_time.isChecked) {
            ll_hint.visibility = View.GONE
            return true
        }

        if (startTime == 0L) {
            ll_hint.visibility = View.VISIBLE
            tv_time_hint.text = getString(R.string.input_start_time)
            return false
        } else {
            ll_hint.visibility = View.GONE
        }

        if (endTime == 0L) {
            ll_hint.visibility = View.VISIBLE
            tv_time_hint.text = getString(R.string.input_end_time)
            return false
        } else {
            ll_hint.visibility = View.GONE
        }

        if ((startTime >= endTime || ci_start_time.content == ci_due_time.content)) {
            ll_hint.visibility = View.VISIBLE
            tv_time_hint.text = getString(R.string.start_later_than_end)
            return false
        } else {
            if (startTime != 0L && endTime != 0L && startTime < endTime) {
                ll_hint.visibility = View.GONE
            }
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed child results leave all fields unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                2 -> {
                    group = data?.getParcelableExtra("EXTRA_GROUP")
                    group?.let {
                        ci_group.setContent(it.name)
                        // Submit needs an answer other than the prompt and a picked group.
                        bt_submit_review.isEnabled = tv_answer.text != getString(R.string.input_your_answer) && group != null
                    }
                }
                3 -> {
                    tv_answer.text = data?.getStringExtra("text")
                    // Here the group check uses the displayed text against the placeholder, not
                    // the group field.
                    bt_submit_review.isEnabled = tv_answer.text != getString(R.string.input_your_answer) && ci_group.content != "未设置"
                    if (tv_answer.text.isNotEmpty() && tv_answer.text != getString(R.string.input_your_answer)) {
                        tv_answer.setTextColor(Color.parseColor("#333333"))
                    }
                }
                4 -> {
                    // Only the displayed title changes; it is sent on submit and is not part of
                    // the draft.
                    tv_question_title.text = data?.getStringExtra("text")
                }
            }
        }
    }

    override fun onBackPressed() {
        // The draft is saved before any dialog, so it is kept whether the user leaves or continues
        // editing.
        saveDraft()
        if (intent.getBooleanExtra("showAlert", false)) {
            alert(Appcompat) {
                titleResource = R.string.quit_edit
                messageResource = R.string.quit_edit_message
                // Continuing does nothing, so the activity stays open.
                negativeButton(R.string.continue_edit, NoOpDialogHandler)
                positiveButton(R.string.quit) {
                    // Calls the superclass directly so this override, and its save, does not run
                    // again.
                    super@AnswerActivity.onBackPressed()
                }
            }.show()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer)
        setupViews()
    }

    override fun onDestroy() {
        saveDraft()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Recomputes the submit state each time the screen returns to the foreground, using the
        // same text checks as the answer result.
        bt_submit_review.isEnabled = tv_answer.text != getString(R.string.input_your_answer) && ci_group.content != "未设置"
    }

    companion object
}

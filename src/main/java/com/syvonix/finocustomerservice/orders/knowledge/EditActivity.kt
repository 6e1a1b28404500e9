/*
 * Provides a single-field text editor whose settings, such as title, prior text, hint, length
 * limits and editability, come from Intent extras, and which returns the trimmed text as its
 * result. onCreate fills the field and sets up the character counter. Each text change invalidates
 * the options menu, so onPrepareOptionsMenu re-evaluates the save item. Tapping save checks the
 * text against the minimum length. It then either posts the text as a new quick reply to the
 * server and announces it on RxBus, or simply hands it back to the caller.
 */
package com.syvonix.finocustomerservice.orders.knowledge

import com.alibaba.android.arouter.facade.annotation.Route
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.syvonix.finochat.components.text.MaxLengthFilter
import com.syvonix.finochat.components.text.isBlank
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.onError
import com.syvonix.finochat.components.view.items
import com.syvonix.finochat.components.view.noMoreClick
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.NetWorkUtils
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.providePosterApi
import com.syvonix.finocustomerservice.model.AddReplyReq
import com.syvonix.finocustomerservice.model.Reply
import com.syvonix.utility.utils.hideSoftInput
import com.jakewharton.rxbinding2.widget.RxTextView
import kotlinx.android.synthetic.main.activity_edit_answer.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.appcompat
import org.jetbrains.anko.toast

@Route(path = "/finocustomerservice/editorActivity")
class EditActivity : BaseActivity() {
    /**
     * Each extra is read from the launching Intent on first access, so these keys and defaults
     * form the contract that callers must follow.
     */
    private val pageTitle by lazy { intent.getStringExtra("title") }
    private val prevText by lazy { intent.getStringExtra("text") }
    private val hint by lazy { intent.getStringExtra("hint") }
    /**
     * Falls back to a string resource when the extra is missing, empty or whitespace-only.
     */
    private val inputContentEmptyHint: String by lazy {
        val stringExtra = intent.getStringExtra("inputContentEmptyHint")
        if (stringExtra.isNullOrBlank()) {
            getString(R.string.input_content_empty_hint)
        } else stringExtra
    }
    private val allowKeycodeEnter by lazy { intent.getBooleanExtra("allowKeycodeEnter", false) }
    /**
     * Defaults to 30 characters. A minimum of 0 leaves the save item's enabled state untouched in
     * onPrepareOptionsMenu.
     */
    private val max by lazy { intent.getIntExtra("EXTRA_MAX_LENGTH", 30) }
    private val min by lazy { intent.getIntExtra("EXTRA_MIN_LENGTH", 0) }
    /**
     * Back confirmation is shown only when this flag and editable are both true.
     */
    private val isConfirm by lazy { intent.getBooleanExtra("EXTRA_BACK_CONFIRM", true) }
    private val editable by lazy { intent.getBooleanExtra("EXTRA_EDITABLE", true) }

    companion object {}

    // DPAD center is always swallowed; Enter only when not allowed.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return if (event?.keyCode == KeyEvent.KEYCODE_DPAD_CENTER
            || (event?.keyCode == KeyEvent.KEYCODE_ENTER && !allowKeycodeEnter)
        ) true else super.dispatchKeyEvent(event)
    }

    /**
     * Quitting through the dialog or directly never calls setResult, so the caller gets the
     * default cancelled result. Choosing continue just dismisses the dialog.
     */
    override fun onBackPressed() {
        if (isConfirm && editable) {
            alert(appcompat) {
                titleResource = R.string.quit_edit
                negativeButton(R.string.continue_edit) { }
                positiveButton(R.string.quit) {
                    this@EditActivity.hideSoftInput()
                    finish()
                }
            }.show()
        } else {
            hideSoftInput()
            finish()
        }
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_answer)
        setSupportActionBar(tb_edit_answer as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = pageTitle
        // Prior text takes the place of the hint, and the cursor is placed after its last
        // character.
        if (prevText.isNullOrEmpty()) {
            et_edit_answer.hint = hint
        } else {
            et_edit_answer.setText(prevText)
            et_edit_answer.setSelection(prevText!!.length)
        }
        // Assigning a new array replaces any filters already on the field, so input is capped at
        // max characters.
        et_edit_answer.filters = arrayOf(MaxLengthFilter(max))
        // Invalidating the menu makes the system call onPrepareOptionsMenu again, which refreshes
        // the save item's enabled state.
        RxTextView.textChangeEvents(et_edit_answer).subscribe { invalidateOptionsMenu() }
        RxTextView.textChanges(et_edit_answer)
            .asyncIO()
            .subscribe {
                // With max 30 and 30 characters typed, this shows "(30/30)" in red. Any shorter
                // text shows in dark grey.
                tv_number.text = "(${it.length}/$max)"
                tv_number.setTextColor(if (it.length == max) Color.RED else Color.parseColor("#333333"))
            }
        // Read-only mode disables the field and hides the counter. onPrepareOptionsMenu also hides
        // the save item.
        if (!editable) {
            et_edit_answer.isEnabled = false
            et_edit_answer.isFocusable = false
            et_edit_answer.isFocusableInTouchMode = false
            tv_number.visibility = View.GONE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        // Every inflated item gets a click subscription, but only the save item does anything.
        menu.items.forEach { mItem ->
            mItem.noMoreClick().subscribe {
                if (mItem.itemId == R.id.save) {
                    // The text is trimmed before checking. With min 5, "ab " trims to length 2 and
                    // shows the minimum-length message, while "   " is blank and shows
                    // inputContentEmptyHint instead.
                    val newContent = et_edit_answer.text.toString().trim()
                    if (newContent.length < min) {
                        toast(if (newContent.isBlank()) inputContentEmptyHint else {
                            "字数不能少于$min"
                        })
                    } else if (pageTitle == getString(R.string.add_quick_reply)) {
                        // Without a network connection, the click is dropped after a toast and no
                        // request is sent.
                        if (!NetWorkUtils.isNetworkConnected(this)) {
                            toast(getString(R.string.disconnected_hint))
                            return@subscribe
                        }
                        val posterApi = providePosterApi()
                        val session = ServiceFactory.getInstance().sessionManager.currentSession
                        // On success, the text is returned as the result and a Reply carrying the
                        // server's rid is posted on RxBus before finishing. On error, the error
                        // message is shown as a toast.
                        posterApi.addReply(
                            session!!.myUserId,
                            AddReplyReq(newContent)
                        ).asyncIO().onError {
                            toast(it.error)
                        }.subscribe({
                            this@EditActivity.hideSoftInput()
                            setResult(Activity.RESULT_OK, Intent().apply {
                                putExtra("text", newContent)
                            })
                            RxBus.post(
                                Reply(
                                    newContent,
                                    it.rid,
                                    false
                                )
                            )
                            finish()
                        }, EditActivityErrorConsumer.INSTANCE)
                    } else {
                        // For any other title the text is only passed back to the caller, and
                        // nothing is sent to the server.
                        this@EditActivity.hideSoftInput()
                        setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra("text", newContent)
                        })
                        finish()
                    }
                }
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.save)?.let {
            it.isVisible = editable
            if (min > 0) {
                // This check uses the untrimmed text, so whitespace alone enables save even though
                // the click handler may then reject it.
                it.isEnabled = et_edit_answer.text.isNotEmpty()
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // The keyboard is reopened on every resume, but only while editing is allowed.
        if (editable) {
            sj.keyboard.utils.EmoticonsKeyboardUtils.openSoftKeyboard(et_edit_answer)
        }
    }
}

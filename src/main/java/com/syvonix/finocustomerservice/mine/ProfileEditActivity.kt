/*
 * Edits a single customer-service profile field in one text box. The caller supplies a title, the
 * current value and an action key as intent extras. onCreate sets the box's initial text, length
 * limit and input type for that action, and a text-change subscription enables or disables the
 * save button. Saving sends a Profile with only that action's field filled through updateProfile.
 * On success the activity returns the trimmed text with RESULT_OK, finishes and records a
 * statistics event. Both subscriptions are added to onDestroyDisposer.
 */
package com.syvonix.finocustomerservice.mine

import com.syvonix.finocustomerservice.api.CustomerServiceApi
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.syvonix.finochat.components.text.MaxLengthFilter
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.onError
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.utils.Log
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.model.Profile
import com.syvonix.finocustomerservice.util.isPhone
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_phone_set.*

class ProfileEditActivity : BaseActivity() {

    // Read lazily on first use; getStringExtra gives null if the caller did not put the extra.
    private val actionTitle by lazy {
        intent.getStringExtra(EXTRA_TITLE)
    }

    // Current value of the field as the caller displays it, where placeholder strings or "--" mean
    // there is no value yet and the box should start empty.
    private val content by lazy {
        intent.getStringExtra(EXTRA_CONTENT)
    }

    // One of the ACTION_ constants below, selecting which field every when block in this class
    // handles.
    private val action by lazy {
        intent.getStringExtra(EXTRA_ACTION)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_phone_set)
        initToolBar(tb_phone)
        setTitle(actionTitle)

        // The name, job, number and hotline actions need non-empty text. Phone accepts either
        // empty text, so the number can be cleared, or text for which isPhone is true, so a
        // partially typed number keeps save disabled. Wechat and department match no branch here,
        // so their button state never changes with the text.
        onDestroyDisposer += RxTextView.textChanges(et_content).asyncIO().subscribe {
            when (action) {
                ACTION_JOB, ACTION_NO, ACTION_NAME -> {
                    bt_save.isEnabled = it.isNotEmpty()
                }

                ACTION_HOTLINE -> {
                    bt_save.isEnabled = it.isNotEmpty()
                }

                ACTION_PHONE -> {
                    bt_save.isEnabled = it.isPhone() || it.isEmpty()
                }
            }
        }
        // The hint uses the caller's title, while phone and wechat then replace the toolbar title
        // with fixed text.
        et_content.hint = "请输入$actionTitle"
        when (action) {
            ACTION_PHONE -> {
                et_content.apply {
                    // Only a real value is prefilled, with the cursor placed after its last
                    // character; the placeholder or "--" leaves the box empty.
                    if (content != getString(R.string.unset) && content != "--") {
                        setText(content)
                        setSelection(content!!.length)
                    }
                    // Eleven characters at most, together with the phone keyboard set on the next
                    // line.
                    filters = arrayOf(MaxLengthFilter(11))
                    inputType = android.text.InputType.TYPE_CLASS_PHONE
                }
                setTitle("设置手机号")
            }
            ACTION_NAME -> {
                et_content.apply {
                    // When the name is still a placeholder, the box starts empty and save starts
                    // disabled.
                    if (content == getString(R.string.empty_name_hint) || content == "--") {
                        bt_save.isEnabled = false
                    } else {
                        setText(content)
                        setSelection(content!!.length)
                    }
                    filters = arrayOf(MaxLengthFilter(16))
                }
            }
            ACTION_WECHAT -> {
                et_content.apply {
                    if (content != getString(R.string.unset) && content != "--") {
                        setText(content)
                        setSelection(content!!.length)
                    }
                    filters = arrayOf(MaxLengthFilter(30))
                }
                // The wechat image is shown only for this action.
                iv_wechat.visibility = View.VISIBLE
                setTitle("设置微信号")
            }
            ACTION_JOB -> {
                et_content.apply {
                    if (content == getString(R.string.empty_job_hint) || content == "--") {
                        bt_save.isEnabled = false
                    } else {
                        setText(content)
                        setSelection(content!!.length)
                    }
                    //限制10个字符
                    filters = arrayOf(MaxLengthFilter(10))
                }
            }
            ACTION_NO -> {
                et_content.apply {
                    if (content == getString(R.string.unset) || content == "--") {
                        bt_save.isEnabled = false
                    } else {
                        setText(content)
                        setSelection(content!!.length)
                    }
                    filters = arrayOf(MaxLengthFilter(20))
                }
            }
            ACTION_DEPARTMENT -> {
                et_content.apply {
                    if (content != getString(R.string.unset) && content != "--") {
                        setText(content)
                        setSelection(content!!.length)
                    }
                    filters = arrayOf(MaxLengthFilter(20))
                }
            }
            ACTION_HOTLINE -> {
                et_content.apply {
                    if (content == getString(R.string.unset) || content == "--") {
                        bt_save.isEnabled = false
                    } else {
                        setText(content)
                        setSelection(content!!.length)
                    }
                    filters = arrayOf(MaxLengthFilter(16))
                }
            }
        }

        bt_save.setOnClickListener {
            // Surrounding spaces are dropped before saving, so "  abc " is saved and returned as
            // "abc".
            val str = et_content.text.toString().trim()
            when (action) {
                ACTION_NAME -> {
                    saveProfile(Profile(name = str), str)
                }
                ACTION_PHONE -> {
                    saveProfile(Profile(phone = str), str)
                }
                ACTION_JOB -> {
                    saveProfile(Profile(position = str), str)
                }
                ACTION_NO -> {
                    saveProfile(Profile(employeeID = str), str)
                }
                ACTION_WECHAT -> {
                    saveProfile(Profile(wechat = str), str)
                }
                ACTION_DEPARTMENT -> {
                    saveProfile(Profile(section = str), str)
                }
                ACTION_HOTLINE -> {
                    saveProfile(Profile(hotline = str), str)
                }
            }
        }
    }

    // Sends the single-field profile to the server; content is the trimmed text that is returned
    // to the caller and recorded in statistics.
    private fun saveProfile(profile: Profile, content: String) {
        onDestroyDisposer += CustomerServiceApi.OrderApi.updateProfile(orderApi, null, profile, 1, null)
                .asyncIO()
                .onError { Toast.makeText(this, it.error, Toast.LENGTH_SHORT).show() }
                .subscribe({
                    // finish only schedules closing the activity, so the statistics code below
                    // still runs.
                    finishWithContent(content)
                    // Checks the fields in the order name, wechat, phone, position, section,
                    // hotline and logs only the first non-null one. There is no employeeID branch,
                    // so saving ACTION_NO records no event. Status is "Y" for non-empty text and
                    // "N" for empty text, for example a cleared phone number.
                    when {
                        profile.name != null -> {
                            StatisticsManager.onEvent("field", "me_studio_vc_name", "name" to content, "status" to if (content.isEmpty()) "N" else "Y")
                        }
                        profile.wechat != null -> {
                            StatisticsManager.onEvent("field", "me_studio_vc_wechat", "wechat" to content, "status" to if (content.isEmpty()) "N" else "Y")
                        }
                        profile.phone != null -> {
                            StatisticsManager.onEvent("field", "me_studio_vc_mobile", "phone" to content, "status" to if (content.isEmpty()) "N" else "Y")
                        }
                        profile.position != null -> {
                            StatisticsManager.onEvent("field", "me_studio_vc_job", "position" to content, "status" to if (content.isEmpty()) "N" else "Y")
                        }
                        profile.section != null -> {
                            StatisticsManager.onEvent("field", "me_studio_vc_group", "department" to content, "status" to if (content.isEmpty()) "N" else "Y")
                        }
                        profile.hotline != null -> {
                            StatisticsManager.onEvent("field", "me_studio_vc_phone", "hotline" to content, "status" to if (content.isEmpty()) "N" else "Y")
                        }
                    }
                }, ErrorLogger)
    }

    // Returns the saved text under EXTRA_CONTENT, the same key the caller used to pass the old
    // value in.
    private fun finishWithContent(content: String) {
        val intent = Intent()
        intent.putExtra(EXTRA_CONTENT, content)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    // Passed to subscribe as its error handler, so a failed update that reaches the subscriber is
    // logged instead of going unhandled.
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Log.e("ProfileEditActivity", "updateSmartCard", throwable)
        }
    }

    // Callers put EXTRA_TITLE, EXTRA_CONTENT and EXTRA_ACTION, with one of the ACTION_ values,
    // into the launching intent and read EXTRA_CONTENT back from the result.
    companion object {
        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val EXTRA_CONTENT = "EXTRA_CONTENT"
        const val EXTRA_ACTION = "EXTRA_ACTION"

        const val ACTION_JOB = "ACTION_JOB"
        const val ACTION_NO = "ACTION_NO"
        const val ACTION_WECHAT = "ACTION_WECHAT"
        const val ACTION_NAME = "ACTION_NAME"
        const val ACTION_DEPARTMENT = "ACTION_DEPARTMENT"
        const val ACTION_PHONE = "ACTION_PHONE"
        const val ACTION_HOTLINE = "ACTION_HOTLINE"
    }
}

/*
 * Drives one native EditText laid over a web page as its text input. showKeyboard builds and
 * styles a fresh EditText from JSON options, puts it in inputLayout and opens the soft keyboard;
 * updateInput restyles that same EditText later. Height reports from KeyboardHeightPopupWindow
 * reach onKeyboardHeightChanged, which turns the pending input id into the active one when the
 * keyboard opens and reports completion when it closes; a global focus listener also reports
 * completion when focus leaves the input. Every show, height, edit, confirm and completion is
 * turned into JSON and passed to page.subscribeWebHandler under a custom event name.
 */
package com.syvonix.lib.applet.page.input

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.display.NumberUtils
import com.syvonix.lib.applet.model.ShowKeyboardParams
import com.syvonix.lib.applet.model.UpdateInputParams
import com.syvonix.lib.applet.page.InputEventListener
import com.syvonix.lib.applet.page.KeyboardHeightPopupWindow
import com.syvonix.lib.applet.page.PageView
import com.syvonix.lib.applet.utils.ColorUtils
import com.syvonix.lib.applet.utils.hideKeyboard
import com.syvonix.lib.applet.utils.showKeyboard
import com.google.gson.Gson
import org.jetbrains.anko.dip
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the InputEventListener of its own KeyboardHeightPopupWindow, which is started in init
 * and stopped only by release.
 */
class KeyboardInputController(
        private val activity: Activity,
        private val page: PageView,
        private val inputLayout: FrameLayout
) : InputEventListener {

    /**
     * Event names passed to page.subscribeWebHandler; every payload sent under them carries the
     * inputId it concerns.
     */
    companion object {
        private const val CUSTOM_EVENT_ONKEYBOARDCOMPLETE = "custom_event_onKeyboardComplete"

        private const val CUSTOM_EVENT_ONKEYBOARDSHOW = "custom_event_onKeyboardShow"

        private const val CUSTOM_EVENT_SETKEYBOARDVALUE = "custom_event_setKeyboardValue"

        private const val CUSTOM_EVENT_ONKEYBOARDCONFIRM = "custom_event_onKeyboardConfirm"

        private const val CUSTOM_EVENT_ONKEYBOARDHEIGHTCHANGE = "custom_event_onkeyboardheightchange"

        private const val TAG = "Input"
    }

    /**
     * Shown at construction, so height reports begin as soon as the controller exists.
     */
    private val keyboardHelper = KeyboardHeightPopupWindow(activity)

    private val window: Window by lazy { activity.window }

    /**
     * Last height given to onKeyboardHeightChanged, reused by the focus listener, which reports
     * completion without a fresh height.
     */
    private var keyboardHeight = 0

    /**
     * Holds the confirmHold option of the input whose confirm action fired last, or the value set
     * by updateInput; when false, confirm hides the keyboard.
     */
    private var confirmHold = false

    /**
     * Input that became active at the last keyboard show; its text and selection are read when
     * completion is reported. Both fields start as detached EditText instances so they are never
     * null.
     */
    private var focusedInput: EditText = EditText(activity)
    /**
     * Input built by the latest showKeyboard call and edited by updateInput; it becomes
     * focusedInput once the keyboard opens for it.
     */
    private var inputView: EditText = EditText(activity)

    /**
     * -1 means no input. pendingInputId is the id from the latest showKeyboard call; activeInputId
     * is the id whose keyboard has been shown.
     */
    private var activeInputId = -1L
    private var pendingInputId = -1L

    private val gsonDelegate: Gson by lazy { Gson() }

    init {
        keyboardHelper.setListener(this)
        keyboardHelper.show()
        // Runs on any focus move in the view tree, and reports completion only when an input is
        // active and none of inputLayout, inputView or focusedInput still holds focus.
        inputLayout.viewTreeObserver.addOnGlobalFocusChangeListener { _, _ ->
            if (activeInputId == -1L) {
                return@addOnGlobalFocusChangeListener
            }

            if (hasInputFocus()) {
                return@addOnGlobalFocusChangeListener
            }

            // The selection start travels as the Int argument and the text as the String;
            // sendEvent writes them under the cursor and value keys.
            val value = focusedInput.selectionStart
            val cursor = focusedInput.text?.toString() ?: ""
            notifyKeyboardComplete(activeInputId, keyboardHeight, value, cursor)
        }
    }

    private fun hasInputFocus(): Boolean {
        return inputLayout.hasFocus() || inputView.hasFocus() || focusedInput.hasFocus()
    }

    /**
     * Height 0 means the keyboard closed, so the active input gets a height change and then a
     * completion event. A non-zero height for a pending input that still has focus sends height
     * change and show, then makes that input active. keyboardHeight is stored in every case except
     * the early return when focus is gone.
     */
    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        if (height == 0) {
            if (activeInputId != -1L) {
                val value = focusedInput.selectionStart
                val cursor = focusedInput.text?.toString() ?: ""
                notifyKeyboardHeightChange(activeInputId, height, value, cursor)
                notifyKeyboardComplete(activeInputId, height, value, cursor)
            }
        } else {
            // pendingInputId is not cleared here, so further non-zero heights for the same input
            // send height change and show again.
            if (pendingInputId != -1L) {
                if (!hasInputFocus()) {
                    return
                }
                val start = inputView.selectionStart
                val cursor = inputView.text?.toString() ?: ""
                notifyKeyboardHeightChange(pendingInputId, height, start, cursor)
                notifyKeyboardShow(pendingInputId, height)
                // Promotion comes after both events are sent; both carry the pending id.
                focusedInput = inputView
                activeInputId = pendingInputId
            }
        }

        keyboardHeight = height
    }

    fun release() {
        keyboardHelper.release()
    }

    /**
     * Parses ShowKeyboardParams, builds a new EditText, wires its confirm and text listeners,
     * swaps it into inputLayout, focuses it and opens the keyboard after 200 ms. Null or empty
     * param returns early, and unparsable param returns with no result handed to page.logError.
     */
    fun showKeyboard(param: String?, callbackId: String?) {

        FinAppTrace.d(TAG, "showKeyBoard $param, $callbackId")

        if (param.isNullOrEmpty()) {
            return
        }

        // The millisecond time becomes the id. It is set as pending before parsing, and the
        // listeners below capture it, so their events name this input even after a later call
        // changes pendingInputId.
        val nextInputId = System.currentTimeMillis()
        pendingInputId = nextInputId

        FinAppTrace.d(TAG, "onKeyboardHeightChanged showKeyBoard : $activeInputId & $pendingInputId")

        val keyboardOptions = try {
            gsonDelegate.fromJson(param, ShowKeyboardParams::class.java)
        } catch (ignored: Exception) {
            null
        }

        if (keyboardOptions != null) {
            val inputStyle = keyboardOptions.style

            // adjustPosition true pans the window to keep the input in view; false leaves the
            // window as it is when the keyboard opens.
            val softInputMode = if (keyboardOptions.adjustPosition) {
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
            } else {
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
            }

            window.setSoftInputMode(softInputMode)

            val inputView = EditText(activity)

            val password = keyboardOptions.password
            val inputType = keyboardOptions.type
            applyInputType(inputView, password, inputType)

            val confirmType = keyboardOptions.confirmType
            applyImeOptions(inputView, confirmType)

            val confirmHold = keyboardOptions.confirmHold

            // Confirm sends this input's id, text and cursor, then stores this input's confirmHold
            // in the field. Returning true marks the editor action as handled.
            inputView.setOnEditorActionListener { v, actionId, event ->
                val value = JSONObject()
                try {
                    val cursor = inputView.text.toString()
                    value.put("inputId", nextInputId)
                    value.put("value", cursor)
                    value.put("cursor", inputView.selectionStart)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                sendEvent(CUSTOM_EVENT_ONKEYBOARDCONFIRM, value.toString())

                // The left side is the field; the right side is the local holding this input's
                // option.
                this.confirmHold = confirmHold
                if (!this.confirmHold) {
                    hideKeyboard(activity)
                }
                return@setOnEditorActionListener true
            }

            val maxLength = keyboardOptions.maxLength
            // Zero or a negative maxLength leaves the length unlimited.
            if (maxLength > 0) {
                inputView.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            }

            val placeholder: CharSequence = keyboardOptions.placeholder
            // An empty placeholder becomes a single-space hint.
            inputView.hint = if (placeholder.isEmpty()) " " else placeholder
            val preferredColor = ColorUtils.parseColor(keyboardOptions.placeholderStyle.color)
            inputView.setHintTextColor(preferredColor)

            val defaultValue = keyboardOptions.defaultValue
            inputView.setText(defaultValue)
            // A negative cursor is clamped to 0 before applySelection sees it.
            val value = Math.max(keyboardOptions.cursor, 0)
            val selectionStart = keyboardOptions.selectionStart
            val selectionEnd = keyboardOptions.selectionEnd
            // For defaultValue "hello" (length 5), selectionStart 1 and selectionEnd 3 select
            // "el". selectionStart -1 with cursor 2 puts the caret after "he".
            applySelection(inputView, defaultValue.length, selectionStart, selectionEnd, value)

            var inputWidth = inputStyle.width
            var inputHeight = inputStyle.height

            // Size and position go on inputLayout itself, converted from dp to pixels; the
            // EditText fills it through MATCH_PARENT below.
            val layoutParams = inputLayout.layoutParams as FrameLayout.LayoutParams
            layoutParams.width = activity.dip(inputWidth)
            layoutParams.height = activity.dip(inputHeight)

            layoutParams.leftMargin = activity.dip(inputStyle.left)
            layoutParams.topMargin = activity.dip(inputStyle.top)
            layoutParams.bottomMargin = activity.dip(inputStyle.marginBottom)

            val preferredTextColor = ColorUtils.parseColor(inputStyle.color)
            inputView.setTextColor(preferredTextColor)
            applyBoxStyle(inputView, inputStyle.backgroundColor, NumberUtils.orZero(inputStyle.borderTopLeftRadius).toFloat(), NumberUtils.orZero(inputStyle.borderTopRightRadius).toFloat(), NumberUtils.orZero(inputStyle.borderBottomRightRadius).toFloat(), NumberUtils.orZero(inputStyle.borderBottomLeftRadius).toFloat())

            applyTextAlign(inputView, inputStyle.textAlign)

            inputView.setTextSize(inputStyle.fontSize)

            inputView.setPadding(0, 0, 0, 0)

            // The watcher is added after setText(defaultValue), so the default text sends no
            // event. Later setText calls from updateInput do send one, as does every user edit.
            inputView.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    val value = JSONObject()
                    try {
                        value.put("inputId", nextInputId)
                        value.put("value", s.toString())
                        value.put("cursor", inputView.selectionStart)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    sendEvent(CUSTOM_EVENT_SETKEYBOARDVALUE, value.toString())
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })

            // The old input is removed before the new one is stored and added, so inputLayout
            // holds a single child.
            inputLayout.removeAllViews()
            this.inputView = inputView
            inputLayout.addView(inputView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            inputView.isFocusable = true
            inputView.isFocusableInTouchMode = true

            // Focus is taken now, but the keyboard opens only after 200 ms, on a Handler bound to
            // the calling thread's Looper.
            inputView.requestFocus()

            Handler().postDelayed({
                showKeyboard(inputView)
            }, 200)

            val result = JSONObject()
            try {
                result.put("inputId", nextInputId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // callbackId and a result holding the new inputId go to page.logError. updateInput
            // only accepts this id while it is still pendingInputId.
            page.logError(callbackId, result.toString())

            return
        }
    }

    /**
     * Synchronized on this controller. param is parsed twice: as a JSONObject to see which keys
     * are present, and through Gson for their values. Null fields leave the current setting
     * untouched. An id other than pendingInputId, or unparsable param, returns with nothing sent.
     */
    @Synchronized
    fun updateInput(param: String?, callbackId: String) {

        FinAppTrace.d(TAG, "updateInput $param, $callbackId")

        if (param.isNullOrEmpty()) {
            return
        }

        val json = try {
            JSONObject(param)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        if (json != null) {

            val keyboardOptions = try {
                gsonDelegate.fromJson(param, UpdateInputParams::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            if (keyboardOptions != null) {

                val inputId = keyboardOptions.inputId
                // Only the input opened last may be updated
                if (pendingInputId != inputId) {
                    return
                }

                val adjustPosition = keyboardOptions.adjustPosition
                if (adjustPosition != null) {
                    if (adjustPosition) {
                        val softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                        window.setSoftInputMode(softInputMode)
                    } else {
                        val softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                        window.setSoftInputMode(softInputMode)
                    }
                }

                val placeholderStyle = keyboardOptions.placeholderStyle
                val type = keyboardOptions.type
                val confirmHold = keyboardOptions.confirmHold
                val password = keyboardOptions.password
                val confirmType = keyboardOptions.confirmType

                if (placeholderStyle != null) {
                    val color = placeholderStyle.color
                    val preferredColor = ColorUtils.parseColor(color)
                    inputView.setHintTextColor(preferredColor)
                }

                // A value key present with null clears the text. The caret moves to the end, and
                // the text watcher then sends setKeyboardValue.
                if (json.has("value")) {
                    val value = keyboardOptions.value ?: ""
                    inputView.setText(value)
                    inputView.setSelection(value.length)
                }
                if (confirmHold != null) {
                    this.confirmHold = confirmHold
                }
                // If only type is given, password is null and the type applies; password true
                // overrides any type.
                if (password != null || type != null) {
                    applyInputType(inputView, password, type)
                }
                if (confirmType != null) {
                    applyImeOptions(inputView, confirmType)
                }

                // Style changes apply only when the key is present and parses to a non-null
                // object. requestLayout then makes the new inputLayout margins and size take
                // effect.
                if (json.has("style")) {
                    val inputStyle = keyboardOptions.style

                    if (inputStyle != null) {
                        val layoutParams = inputLayout.layoutParams as FrameLayout.LayoutParams
                        layoutParams.width = activity.dip(inputStyle.width)
                        layoutParams.height = activity.dip(inputStyle.height)

                        layoutParams.leftMargin = activity.dip(inputStyle.left)
                        layoutParams.topMargin = activity.dip(inputStyle.top)
                        layoutParams.bottomMargin = activity.dip(inputStyle.marginBottom)

                        val preferredTextColor = ColorUtils.parseColor(inputStyle.color)

                        inputView.setTextColor(preferredTextColor)
                        applyBoxStyle(inputView, inputStyle.backgroundColor, NumberUtils.orZero(inputStyle.borderTopLeftRadius).toFloat(), NumberUtils.orZero(inputStyle.borderTopRightRadius).toFloat(), NumberUtils.orZero(inputStyle.borderBottomRightRadius).toFloat(), NumberUtils.orZero(inputStyle.borderBottomLeftRadius).toFloat())
                        applyTextAlign(inputView, inputStyle.textAlign)

                        inputView.setTextSize(inputStyle.fontSize)
                        inputView.requestLayout()
                    }
                }

                val result = JSONObject()
                try {
                    result.put("inputId", inputId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                page.logError(callbackId, result.toString())

                return
            }
        }
    }

    /**
     * Makes inputLayout visible before sending; the show payload has no cursor or value.
     */
    private fun notifyKeyboardShow(inputId: Long, keyboardHeight: Int) {

        inputLayout.visibility = View.VISIBLE

        sendEvent(CUSTOM_EVENT_ONKEYBOARDSHOW, inputId, keyboardHeight, null, null)
    }

    private fun notifyKeyboardHeightChange(inputId: Long, keyboardHeight: Int, value: Int, cursor: String) {
        sendEvent(CUSTOM_EVENT_ONKEYBOARDHEIGHTCHANGE, inputId, keyboardHeight, value, cursor)
    }

    /**
     * Hides inputLayout before sending; activeInputId stays set.
     */
    private fun notifyKeyboardComplete(inputId: Long, keyboardHeight: Int, value: Int, cursor: String) {

        inputLayout.visibility = View.GONE

        sendEvent(CUSTOM_EVENT_ONKEYBOARDCOMPLETE, inputId, keyboardHeight, value, cursor)
    }

    /**
     * For inputId 42, height 800, value 3 and cursor "abc", the payload holds inputId 42, height
     * 800, cursor 3 and value "abc". The Int goes under cursor and the String under value, and a
     * null argument leaves its key out.
     */
    private fun sendEvent(eventName: String, inputId: Long, keyboardHeight: Int, value: Int?, cursor: String?) {
        val json = JSONObject()
        try {
            json.put("inputId", inputId)
            json.put("height", keyboardHeight)
            if (value != null) json.putOpt("cursor", value)
            if (cursor != null) json.putOpt("value", cursor)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val param = json.toString()
        FinAppTrace.d(TAG, "$eventName : $param")
        sendEvent(eventName, param)
    }

    /**
     * Every event reaches the page through subscribeWebHandler as a name plus a JSON string.
     */
    private fun sendEvent(event: String, param: String?) {
        page.subscribeWebHandler(event, param)
    }

    /**
     * Sets a caret or range from selectionStart, selectionEnd and cursor, limited by length. A
     * start of exactly -1 defers to cursor. A start below -1 or past length makes a valid end the
     * caret. A valid start selects up to a valid end, or to length when the end is -1 or past
     * length; an end below -1 puts the caret at length. For length 5: start 2 with end 9 selects 2
     * to 5, and start 7 with end 3 puts the caret at 3.
     */
    private fun applySelection(inputView: EditText, length: Int, selectionStart: Int, selectionEnd: Int, cursor: Int) {
        when {
            selectionStart < -1 -> when {
                selectionEnd < -1 -> inputView.setSelection(length)
                selectionEnd < 0 -> inputView.setSelection(length)
                selectionEnd > length -> inputView.setSelection(length)
                else -> inputView.setSelection(selectionEnd)
            }
            selectionStart < 0 -> when {
                cursor < -1 -> inputView.setSelection(length)
                cursor < 0 -> inputView.setSelection(length)
                // A cursor past the end puts the caret at 0. The call is posted to the view's
                // message queue, so it runs after the current work.
                cursor > length -> inputView.post { inputView.setSelection(0) }
                else -> inputView.setSelection(cursor)
            }
            selectionStart > length -> when {
                selectionEnd < -1 -> inputView.setSelection(length)
                selectionEnd < 0 -> inputView.setSelection(length)
                selectionEnd > length -> inputView.setSelection(length)
                else -> inputView.setSelection(selectionEnd)
            }
            else -> when {
                selectionEnd < -1 -> inputView.setSelection(length)
                selectionEnd < 0 -> inputView.setSelection(selectionStart, length)
                selectionEnd > length -> inputView.setSelection(selectionStart, length)
                else -> inputView.setSelection(selectionStart, selectionEnd)
            }
        }
    }

    /**
     * password true takes precedence over inputType. "number" and "digit" each get their own
     * value, and any other type, null included, gets the default.
     */
    private fun applyInputType(inputView: EditText, password: Boolean?, inputType: String?) {
        when {
            password == true -> {
                inputView.inputType = 129
            }
            inputType == "number" -> {
                inputView.inputType = 2
            }
            inputType == "digit" -> {
                inputView.inputType = 8194
            }
            else -> {
                inputView.inputType = 1
            }
        }
    }

    /**
     * A null or unknown confirmType gets IME_ACTION_DONE, the same as "done".
     */
    private fun applyImeOptions(inputView: EditText, confirmType: String?) {
        when (confirmType) {
            "search" -> {
                inputView.imeOptions = EditorInfo.IME_ACTION_SEARCH
            }
            "send" -> {
                inputView.imeOptions = EditorInfo.IME_ACTION_SEND
            }
            "go" -> {
                inputView.imeOptions = EditorInfo.IME_ACTION_GO
            }
            "next" -> {
                inputView.imeOptions = EditorInfo.IME_ACTION_NEXT
            }
            "done" -> {
                inputView.imeOptions = EditorInfo.IME_ACTION_DONE
            }
            else -> {
                inputView.imeOptions = EditorInfo.IME_ACTION_DONE
            }
        }
    }

    /**
     * "left" and any unknown or missing value align to the start, vertically centred.
     */
    private fun applyTextAlign(inputView: EditText, textAlign: String?) {
        when (textAlign) {
            "left" -> {
                inputView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            }
            "right" -> {
                inputView.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            }
            "center" -> {
                inputView.gravity = Gravity.CENTER
            }
            else -> {
                inputView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            }
        }
    }

    /**
     * Builds a filled rounded-rectangle background with a transparent 4 dp stroke. Each corner
     * radius is taken from dp to whole pixels: 8 dp at density 2.0 becomes 16 px.
     */
    private fun applyBoxStyle(inputView: EditText, background: String?, topLeft: Float?, topRight: Float?, bottomRight: Float?, bottomLeft: Float?) {
        val color = ColorUtils.parseColor(background)

        val topLeftValue = activity.dip(NumberUtils.orZero(topLeft).toFloat()).toFloat()
        val topRightValue = activity.dip(NumberUtils.orZero(topRight).toFloat()).toFloat()
        val bottomRightValue = activity.dip(NumberUtils.orZero(bottomRight).toFloat()).toFloat()
        val bottomLeftValue = activity.dip(NumberUtils.orZero(bottomLeft).toFloat()).toFloat()

        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        gradientDrawable.setStroke(activity.dip(4), ContextCompat.getColor(activity, android.R.color.transparent))
        // cornerRadii takes x and y radius pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so each corner's value is written twice.
        gradientDrawable.cornerRadii = floatArrayOf(topLeftValue, topLeftValue, topRightValue, topRightValue, bottomRightValue, bottomRightValue, bottomLeftValue, bottomLeftValue)
        gradientDrawable.setColor(color)
        inputView.background = gradientDrawable
    }
}

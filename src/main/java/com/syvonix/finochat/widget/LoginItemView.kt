/*
 * Builds a login form row from view_login_item: an optional title icon, a ClearableEditText for
 * input and a TimingTextView action. Each property setter pushes its value into the matching child
 * view, found by ID. For that reason the layout is inflated first, and init then assigns the XML
 * attributes through those setters. Callers read the trimmed text, observe changes through
 * RxBinding and drive the action view's text, colour, enabled state and timing listener.
 */
package com.syvonix.finochat.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.syvonix.finochat.components.text.MaxLengthFilter
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.utility.views.ClearableEditText
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable

class LoginItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Setting true switches the field to digit input; setting false afterwards leaves the input
     * type unchanged.
     */
    var isNumber: Boolean = false
        set(value) {
            field = value
            if (value) {
                findViewById<ClearableEditText>(R.id.et_content).inputType = InputType.TYPE_CLASS_NUMBER
            }
        }

    var title: String? = null
        set(value) {
            field = value
            findViewById<TimingTextView>(R.id.tv_action).text = value
        }

    /**
     * Each assignment replaces every existing input filter on the field with a single length
     * filter.
     */
    var maxLen: Int = Integer.MAX_VALUE
        set(value) {
            field = value
            findViewById<ClearableEditText>(R.id.et_content).filters = arrayOf(MaxLengthFilter(value))
        }

    var titleDrawable: Drawable? = null
        set(value) {
            field = value
            findViewById<ImageView>(R.id.iv_title).setImageDrawable(value)
            // Null collapses the icon with GONE, so it takes no space in the row.
            findViewById<ImageView>(R.id.iv_title).visibility = if (value == null) View.GONE else View.VISIBLE
        }

    var textDrawable: Drawable? = null
        set(value) {
            field = value
            findViewById<TimingTextView>(R.id.tv_action).setBackgroundDrawable(value)
        }

    /**
     * Private and set only from the XML attribute; it only shows or hides the action view.
     */
    private var isShowText: Boolean = false
        set(value) {
            field = value
            findViewById<TimingTextView>(R.id.tv_action).visibility = if (value) View.VISIBLE else View.GONE
        }

    var hint: String? = null
        set(value) {
            field = value
            findViewById<ClearableEditText>(R.id.et_content).hint = value
        }

    /**
     * Inflation must come before the assignments, because every setter looks its view up by ID;
     * the array is recycled once all attributes are read.
     */
    init {
        View.inflate(context, R.layout.view_login_item, this)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoginItemView)
        titleDrawable = typedArray.getDrawable(R.styleable.LoginItemView_titleDrawable)
        textDrawable = typedArray.getDrawable(R.styleable.LoginItemView_textDrawable)
        isShowText = typedArray.getBoolean(R.styleable.LoginItemView_isShowText, false)
        hint = typedArray.getString(R.styleable.LoginItemView_liv_hint)
        title = typedArray.getString(R.styleable.LoginItemView_actionText)
        // With no attribute the limit stays at Integer.MAX_VALUE, so in practice there is no
        // length limit.
        maxLen = typedArray.getInteger(R.styleable.LoginItemView_liv_maxLen, Integer.MAX_VALUE)
        isNumber = typedArray.getBoolean(R.styleable.LoginItemView_liv_number, false)
        typedArray.recycle()
    }

    /**
     * The text is trimmed, so "  138 " is returned as "138".
     */
    fun getText(): String = findViewById<ClearableEditText>(R.id.et_content).text.toString().trim()

    fun setActionText(message: String) {
        findViewById<TextView>(R.id.tv_action).text = message
    }

    fun setActionTextColor(color: Int) {
        findViewById<TimingTextView>(R.id.tv_action).setTextColor(color)
    }

    /**
     * Empty content leaves the current text untouched; otherwise the cursor is put at the end,
     * e.g. "abc" puts it at index 3.
     */
    fun setContent(content: String, isReset: Boolean = false) {
        if (content.isNotEmpty()) {
            findViewById<ClearableEditText>(R.id.et_content).setText(content)
            findViewById<ClearableEditText>(R.id.et_content).setSelection(content.length)
        }
    }

    var listener: TimingTextView.OnTimingListener? = null
        set(value) {
            field = value
            findViewById<TimingTextView>(R.id.tv_action).setOnTimingListener(value)
        }

    fun setActionEnable(isEnable: Boolean) {
        findViewById<TextView>(R.id.tv_action).isEnabled = isEnable
    }

    fun textChangeEvents(): Observable<CharSequence> {
        // skipInitialValue means subscribers get only later edits, not the text present when they
        // subscribe.
        return RxTextView.textChanges(findViewById<ClearableEditText>(R.id.et_content)).skipInitialValue()
    }

    fun setImeOptions(imeOptions: Int) {
        findViewById<EditText>(R.id.et_content).imeOptions = imeOptions
    }
}
